/*
 * Runs a small Spring Boot app with one encrypted GET and one decrypting POST. The class is itself
 * the IErrorHandler, so the advice turns each security exception into a {code, msg} map. The web
 * tests load this class and call these endpoints with the same key and salt.
 */
package io.gitee.wywxy.apisecurity.example;

import io.gitee.wywxy.apisecurity.annotation.DecryptApi;
import io.gitee.wywxy.apisecurity.annotation.EncryptApi;
import io.gitee.wywxy.apisecurity.exception.ApiSecurityDecodeException;
import io.gitee.wywxy.apisecurity.exception.ApiSecurityEncryptException;
import io.gitee.wywxy.apisecurity.spi.IErrorHandler;

import java.util.Map;

import org.springframework.boot.SpringApplication;
import org.springframework.boot.autoconfigure.SpringBootApplication;
import org.springframework.web.bind.annotation.GetMapping;
import org.springframework.web.bind.annotation.PostMapping;
import org.springframework.web.bind.annotation.RequestBody;
import org.springframework.web.bind.annotation.RestController;

/**
 * 示例应用（也是它的 IErrorHandler）：mvn spring-boot:test-run
 */
@SpringBootApplication
@RestController
public class ExampleApplication implements IErrorHandler<Map<String, Object>> {

    public static void main(String[] args) {
        SpringApplication.run(ExampleApplication.class, args);
    }

    /** 加解密失败时返回 {code, msg} */
    @Override
    public Map<String, Object> handler(ApiSecurityEncryptException e) {
        // getMessage equals the code's msg because the exceptions pass msg to super, and the tests
        // compare against exactly that.
        return Map.of("code", e.getErrorCode().getCode(), "msg", e.getMessage());
    }

    @Override
    public Map<String, Object> handler(ApiSecurityDecodeException e) {
        return Map.of("code", e.getErrorCode().getCode(), "msg", e.getMessage());
    }

    @EncryptApi(key = "example-key", salt = "example-salt")
    @GetMapping("/hello")
    public Map<String, Object> hello() {
        return Map.of("name", "api-security", "version", 1);
    }

    @DecryptApi(key = "example-key", salt = "example-salt", varifySign = true)
    @PostMapping("/echo")
    public Map<String, Object> echo(@RequestBody Map<String, Object> body) {
        return body;
    }
}
