/*
 * Does the work behind the MVC advice. encrypt turns a controller result into plain text, lets the
 * enhancer add appId and token, checks the client IP, encrypts with the handler named by
 * @EncryptApi.type, and wraps or reinserts the result. decrypt reads the raw request, lets the
 * enhancer parse it, checks appId and IP, and decrypts with the handler named by @DecryptApi.type.
 * Both paths read the client address from the current servlet request, so they work only inside a
 * request thread.
 */
package io.gitee.wywxy.apisecurity.web;

import cn.hutool.core.bean.BeanUtil;
import cn.hutool.core.io.IoUtil;
import cn.hutool.core.util.StrUtil;

import com.fasterxml.jackson.core.JsonProcessingException;

import io.gitee.wywxy.apisecurity.annotation.DecryptApi;
import io.gitee.wywxy.apisecurity.annotation.EncryptApi;
import io.gitee.wywxy.apisecurity.bean.ApiSecurityBody;
import io.gitee.wywxy.apisecurity.bean.ApiSecurityDecryptVo;
import io.gitee.wywxy.apisecurity.bean.ApiSecurityEncryptVo;
import io.gitee.wywxy.apisecurity.exception.ApiSecurityDecodeException;
import io.gitee.wywxy.apisecurity.exception.ApiSecurityEncryptException;
import io.gitee.wywxy.apisecurity.exception.ApiSecurityErrorCode;
import io.gitee.wywxy.apisecurity.spi.IApiSecurityEnhancer;
import io.gitee.wywxy.apisecurity.spi.ISecurityApiManage;
import io.gitee.wywxy.apisecurity.spi.SecurityApiConfig;

import java.io.IOException;
import java.lang.annotation.Annotation;
import java.lang.reflect.Type;
import java.nio.charset.StandardCharsets;
import java.util.ArrayList;
import java.util.Collections;
import java.util.List;
import java.util.Map;

import org.springframework.core.MethodParameter;
import org.springframework.core.annotation.AnnotationUtils;
import org.springframework.http.HttpInputMessage;
import org.springframework.http.MediaType;
import org.springframework.http.converter.HttpMessageConverter;
import org.springframework.http.converter.StringHttpMessageConverter;
import org.springframework.http.server.ServerHttpRequest;
import org.springframework.http.server.ServerHttpResponse;
import org.springframework.web.context.request.RequestContextHolder;
import org.springframework.web.context.request.ServletRequestAttributes;

/**
 * 按 @EncryptApi / @DecryptApi 对 Spring MVC 的响应加密、请求解密
 */
public class SecurityApiManage implements ISecurityApiManage {
    private final IApiSecurityEnhancer enhancer;

    public SecurityApiManage(IApiSecurityEnhancer enhancer) {
        this.enhancer = enhancer;
    }

    /** 方法上的注解，没有则取类上的 */
    static <A extends Annotation> A find(MethodParameter parameter, Class<A> type) {
        A annotation = parameter.getMethodAnnotation(type);
        // AnnotationUtils.findAnnotation also searches superclasses, interfaces and
        // meta-annotations, so a parent's class-level annotation applies too. An annotation on the
        // method itself is checked first and wins.
        return annotation != null ? annotation : AnnotationUtils.findAnnotation(parameter.getContainingClass(), type);
    }

    @Override
    public Status encrypt(Object body, MethodParameter returnParameter,
                          MediaType selectedContentType,
                          Class<? extends HttpMessageConverter<?>> selectedConverterType,
                          ServerHttpRequest request, ServerHttpResponse response) {
        // The advice calls this only after supports found the annotation, so encryptApi is not
        // null on that path.
        EncryptApi encryptApi = find(returnParameter, EncryptApi.class);
        Object value = enhancer.handlerResult(body);
        Map<String, Object> map = null;
        // With a dataPath, only the nested value is encrypted. For example, the result
        // {data:{inner:{x:1},other:kept}} with path data.inner becomes a Map, {x:1} is taken out
        // for encryption, and the Map is kept so the ciphertext can be put back.
        if (StrUtil.isNotBlank(encryptApi.dataPath())) {
            map = IApiSecurityEnhancer.objectMapper.convertValue(value, Map.class);
            value = BeanUtil.getProperty(map, encryptApi.dataPath());
        }

        ApiSecurityEncryptVo encryptVo = new ApiSecurityEncryptVo();
        // A String result is encrypted as is, so "hi" is not quoted as JSON first.
        encryptVo.setBody(value instanceof String ? (String) value : toJson(value));
        encryptVo.setEncryptApi(encryptApi);
        encryptVo = enhancer.enhance(encryptVo);
        // The IP check runs after enhance so that an appId set by the enhancer can select its
        // extra whitelist. The true flag marks the response side; decrypt passes false.
        if (refused(encryptApi.ips(), enhancer.handlerIps(encryptVo.getAppId(), true))) {
            throw new ApiSecurityEncryptException(ApiSecurityErrorCode.IP_NOT_ALLOWED);
        }
        ApiSecurityBody securityBody = SecurityApiConfig.get(encryptApi.type()).encrypt(encryptVo);

        // The wrapper flag decides how much of the ApiSecurityBody is returned. The web test shows
        // that wrapper=false yields the bare ciphertext.
        Object encrypted = enhancer.result(securityBody, encryptApi.wrapper());
        // Puts the encrypted value back at the same path, so sibling fields such as other stay
        // plain.
        if (map != null) {
            BeanUtil.setProperty(map, encryptApi.dataPath(), encrypted);
            encrypted = map;
        }
        // StringHttpMessageConverter 只能写字符串
        if (StringHttpMessageConverter.class.isAssignableFrom(selectedConverterType) && !(encrypted instanceof String)) {
            encrypted = toJson(encrypted);
        }
        Status status = new Status();
        status.success = true;
        status.result = encrypted;
        return status;
    }

    @Override
    public Status decrypt(HttpInputMessage inputMessage, MethodParameter parameter, Type targetType,
                          Class<? extends HttpMessageConverter<?>> converterType) {
        DecryptApi decryptApi = find(parameter, DecryptApi.class);
        ApiSecurityBody securityBody;
        try {
            // handlerBody is the enhancer's parser for the raw UTF-8 text. A null result is
            // refused in the same way as an unreadable stream.
            securityBody = enhancer.handlerBody(IoUtil.read(inputMessage.getBody(), StandardCharsets.UTF_8));
        } catch (IOException e) {
            throw new ApiSecurityDecodeException(ApiSecurityErrorCode.DECRYPT_ERROR);
        }
        if (securityBody == null) {
            throw new ApiSecurityDecodeException(ApiSecurityErrorCode.DECRYPT_ERROR);
        }
        // The appId check comes before the IP check, so a blank appId is reported as APPID_EMPTY
        // whatever the client address.
        if (decryptApi.varifyAppId() && StrUtil.isBlank(securityBody.getAppId())) {
            throw new ApiSecurityDecodeException(ApiSecurityErrorCode.APPID_EMPTY);
        }
        if (refused(decryptApi.ips(), enhancer.handlerIps(securityBody.getAppId(), false))) {
            throw new ApiSecurityDecodeException(ApiSecurityErrorCode.IP_NOT_ALLOWED);
        }

        ApiSecurityDecryptVo decryptVo = new ApiSecurityDecryptVo();
        decryptVo.setApiSecurityBody(securityBody);
        decryptVo.setDecryptApi(decryptApi);
        decryptVo = enhancer.enhance(decryptVo);
        Status status = new Status();
        status.success = true;
        // The handler returns the plain body text, which the advice passes back to Spring's
        // converter.
        status.body = SecurityApiConfig.get(decryptApi.type()).decrypt(decryptVo);
        return status;
    }

    /** 白名单不为空且不含客户端地址 */
    private boolean refused(String[] ips, List<String> enhancerIps) {
        List<String> allowed = new ArrayList<>(enhancerIps);
        Collections.addAll(allowed, ips);
        // currentRequestAttributes throws when no request is bound to the thread, so this check
        // needs a live servlet request.
        String ip = ((ServletRequestAttributes) RequestContextHolder.currentRequestAttributes()).getRequest()
                .getRemoteAddr();
        return !allowed.isEmpty() && !allowed.contains(ip);
    }

    /**
     * Used only on the encrypt path, so a serialization failure maps to ENCRYPT_ERROR.
     */
    private String toJson(Object value) {
        try {
            return IApiSecurityEnhancer.objectMapper.writeValueAsString(value);
        } catch (JsonProcessingException e) {
            throw new ApiSecurityEncryptException(ApiSecurityErrorCode.ENCRYPT_ERROR);
        }
    }
}
