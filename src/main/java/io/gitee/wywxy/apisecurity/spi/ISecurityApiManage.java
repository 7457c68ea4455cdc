/*
 * Contract for the component that encrypts outgoing bodies and decrypts incoming messages, each
 * returning a Status.
 */
package io.gitee.wywxy.apisecurity.spi;

import java.io.Serializable;
import java.lang.reflect.Type;

import org.springframework.core.MethodParameter;
import org.springframework.http.HttpInputMessage;
import org.springframework.http.MediaType;
import org.springframework.http.converter.HttpMessageConverter;
import org.springframework.http.server.ServerHttpRequest;
import org.springframework.http.server.ServerHttpResponse;

/**
 * 获取安全请求的数据
 **/
public interface ISecurityApiManage {


    /**
     * Parameters mirror Spring's ResponseBodyAdvice.beforeBodyWrite, and those of decrypt mirror
     * RequestBodyAdvice.beforeBodyRead, so implementations can be called straight from such
     * advice.
     */
    Status encrypt(Object body, MethodParameter returnParameter,
                MediaType selectedContentType,
                Class<? extends HttpMessageConverter<?>> selectedConverterType,
                ServerHttpRequest request, ServerHttpResponse response);

    // 解密操作
    Status decrypt(HttpInputMessage inputMessage,
                              MethodParameter parameter,
                              Type targetType,
                              Class<? extends HttpMessageConverter<?>> converterType);


    class Status implements Serializable {
        /**
         * Only success is volatile, so only writes to it are guaranteed visible across threads
         * without further synchronization; body and result are plain fields.
         */
        public volatile boolean success;
        public String body;
        public Object result;
    }
}
