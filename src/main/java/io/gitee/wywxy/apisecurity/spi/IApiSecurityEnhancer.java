/*
 * Extension hooks with default behavior: parsing a JSON body into an ApiSecurityBody, passing
 * results and value objects through unchanged, supplying an empty IP list, and shaping the final
 * response. Implementations override only the hooks they need.
 */
package io.gitee.wywxy.apisecurity.spi;

import cn.hutool.core.util.StrUtil;

import com.fasterxml.jackson.databind.ObjectMapper;

import io.gitee.wywxy.apisecurity.bean.ApiSecurityBody;
import io.gitee.wywxy.apisecurity.bean.ApiSecurityDecryptVo;
import io.gitee.wywxy.apisecurity.bean.ApiSecurityEncryptVo;

import java.io.IOException;
import java.util.ArrayList;
import java.util.HashMap;
import java.util.List;
import java.util.Map;

public interface IApiSecurityEnhancer {
    /**
     * Interface fields are implicitly public static final, so this one mapper is shared by every
     * implementation.
     */
    ObjectMapper objectMapper = new ObjectMapper();

    default ApiSecurityBody handlerBody(String body) {
        try {
            return objectMapper.readValue(body, ApiSecurityBody.class);
        } catch (IOException e) {
           // Malformed JSON, which Jackson reports as an IOException subtype, yields null rather
           // than an exception, so callers must check for null.
           return null;
        }
    }

    default Object handlerResult(Object result) {
        return result;
    }

    default List<String> handlerIps(String appId, boolean isEncrypt) {
        return new ArrayList<>();
    }

    default ApiSecurityEncryptVo enhance(ApiSecurityEncryptVo encryptVo) {
        return encryptVo;
    }

    default ApiSecurityDecryptVo enhance(ApiSecurityDecryptVo decryptVo) {
        return decryptVo;
    }

    default Object result(ApiSecurityBody securityBody, boolean wrapper) {
        if (!wrapper) {
            // Without wrapping, only the data is returned, with no code, message, time or sign.
            return securityBody.getData();
        }

        Map<String, Object> result = new HashMap<>();
        result.put("code", securityBody.getCode());
        result.put("msg", securityBody.getMsg());
        if (securityBody.getReqtime() != null) {
            result.put("reqtime", securityBody.getReqtime());
        } else {
            // A missing request time falls back to the current epoch milliseconds as a string.
            result.put("reqtime", System.currentTimeMillis() + "");
        }

        if (StrUtil.isNotBlank(securityBody.getIv())) {
            // The IV is exposed under the key token, and only when it is not blank.
            result.put("token", securityBody.getIv());
        }

        result.put("sign", securityBody.getSign());
        result.put("data", securityBody.getData());
        return result;
    }
}
