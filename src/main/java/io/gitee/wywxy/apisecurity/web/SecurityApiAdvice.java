/*
 * Hooks the security manager into Spring MVC in both directions. On requests, supports selects
 * @RequestBody reads whose method or class carries @DecryptApi, and beforeBodyRead swaps the
 * encrypted stream for decrypted plain text before the converter parses it. On responses, supports
 * selects methods or classes with @EncryptApi, and beforeBodyWrite replaces the return value with
 * the encrypted result. Security exceptions from either path go to the application's IErrorHandler
 * when one exists.
 */
package io.gitee.wywxy.apisecurity.web;

import io.gitee.wywxy.apisecurity.annotation.DecryptApi;
import io.gitee.wywxy.apisecurity.annotation.EncryptApi;
import io.gitee.wywxy.apisecurity.exception.ApiSecurityDecodeException;
import io.gitee.wywxy.apisecurity.exception.ApiSecurityEncryptException;
import io.gitee.wywxy.apisecurity.spi.IErrorHandler;
import io.gitee.wywxy.apisecurity.spi.ISecurityApiManage;

import java.io.ByteArrayInputStream;
import java.lang.reflect.Type;
import java.nio.charset.StandardCharsets;

import org.springframework.core.MethodParameter;
import org.springframework.http.HttpInputMessage;
import org.springframework.http.MediaType;
import org.springframework.http.converter.HttpMessageConverter;
import org.springframework.http.converter.json.MappingJacksonInputMessage;
import org.springframework.http.server.ServerHttpRequest;
import org.springframework.http.server.ServerHttpResponse;
import org.springframework.web.bind.annotation.ExceptionHandler;
import org.springframework.web.bind.annotation.RestControllerAdvice;
import org.springframework.web.servlet.mvc.method.annotation.RequestBodyAdviceAdapter;
import org.springframework.web.servlet.mvc.method.annotation.ResponseBodyAdvice;

/**
 * 把 ISecurityApiManage 接入 Spring MVC：解密 @DecryptApi 的请求体，加密 @EncryptApi 的返回值
 */
@RestControllerAdvice
public class SecurityApiAdvice extends RequestBodyAdviceAdapter implements ResponseBodyAdvice<Object> {
    private final ISecurityApiManage securityApiManage;
    /** 应用给出的错误处理，没有时异常交回 Spring */
    private final IErrorHandler<?> errorHandler;

    public SecurityApiAdvice(ISecurityApiManage securityApiManage, IErrorHandler<?> errorHandler) {
        this.securityApiManage = securityApiManage;
        this.errorHandler = errorHandler;
    }

    /**
     * Rethrowing lets Spring's normal exception handling build the response. Otherwise the
     * handler's return value becomes the body, for example {code:10003, msg:...} in
     * ExampleApplication.
     */
    @ExceptionHandler({ApiSecurityEncryptException.class, ApiSecurityDecodeException.class})
    public Object handler(RuntimeException e) {
        if (errorHandler == null) {
            throw e;
        }
        // The cast in the other branch holds because only the two exception types listed above
        // reach this method.
        return e instanceof ApiSecurityEncryptException encryptException ? errorHandler.handler(encryptException)
                : errorHandler.handler((ApiSecurityDecodeException) e);
    }

    @Override
    public boolean supports(MethodParameter methodParameter, Type targetType,
                            Class<? extends HttpMessageConverter<?>> converterType) {
        return SecurityApiManage.find(methodParameter, DecryptApi.class) != null;
    }

    @Override
    public HttpInputMessage beforeBodyRead(HttpInputMessage inputMessage, MethodParameter parameter, Type targetType,
                                           Class<? extends HttpMessageConverter<?>> converterType) {
        // The plain text is re-encoded as UTF-8 and served as a new message with the original
        // headers, so the converter parses it as if it had arrived unencrypted. Decryption
        // failures surface here as ApiSecurityDecodeException.
        String body = securityApiManage.decrypt(inputMessage, parameter, targetType, converterType).body;
        return new MappingJacksonInputMessage(new ByteArrayInputStream(body.getBytes(StandardCharsets.UTF_8)),
                inputMessage.getHeaders());
    }

    @Override
    public boolean supports(MethodParameter returnType, Class<? extends HttpMessageConverter<?>> converterType) {
        return SecurityApiManage.find(returnType, EncryptApi.class) != null;
    }

    @Override
    public Object beforeBodyWrite(Object body, MethodParameter returnType, MediaType selectedContentType,
                                  Class<? extends HttpMessageConverter<?>> selectedConverterType,
                                  ServerHttpRequest request, ServerHttpResponse response) {
        // The converter Spring has already selected writes whatever encrypt returns. This is why
        // encrypt turns non-String results into JSON when that converter is the String one.
        return securityApiManage.encrypt(body, returnType, selectedContentType, selectedConverterType,
                request, response).result;
    }
}
