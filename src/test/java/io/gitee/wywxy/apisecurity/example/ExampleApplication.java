package io.gitee.wywxy.apisecurity.example;

import io.gitee.wywxy.apisecurity.annotation.DecryptApi;
import io.gitee.wywxy.apisecurity.annotation.EncryptApi;

import java.util.Map;

import org.springframework.boot.SpringApplication;
import org.springframework.boot.autoconfigure.SpringBootApplication;
import org.springframework.web.bind.annotation.GetMapping;
import org.springframework.web.bind.annotation.PostMapping;
import org.springframework.web.bind.annotation.RequestBody;
import org.springframework.web.bind.annotation.RestController;

/**
 * 示例应用：mvn spring-boot:test-run
 */
@SpringBootApplication
@RestController
public class ExampleApplication {

    public static void main(String[] args) {
        SpringApplication.run(ExampleApplication.class, args);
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
