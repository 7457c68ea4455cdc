package io.gitee.wywxy.apisecurity.web;

import cn.hutool.crypto.SecureUtil;
import cn.hutool.crypto.symmetric.AES;

import com.fasterxml.jackson.databind.ObjectMapper;

import io.gitee.wywxy.apisecurity.annotation.EncryptApi;
import io.gitee.wywxy.apisecurity.example.ExampleApplication;
import io.gitee.wywxy.apisecurity.exception.ApiSecurityDecodeException;
import io.gitee.wywxy.apisecurity.exception.ApiSecurityErrorCode;

import jakarta.servlet.ServletException;

import java.util.HashMap;
import java.util.Map;

import org.junit.jupiter.api.Test;
import org.springframework.beans.factory.annotation.Autowired;
import org.springframework.boot.test.autoconfigure.web.servlet.AutoConfigureMockMvc;
import org.springframework.boot.test.context.SpringBootTest;
import org.springframework.http.MediaType;
import org.springframework.test.web.servlet.MockMvc;
import org.springframework.test.web.servlet.RequestBuilder;
import org.springframework.web.bind.annotation.GetMapping;
import org.springframework.web.bind.annotation.RestController;

import static org.junit.jupiter.api.Assertions.*;
import static org.springframework.test.web.servlet.request.MockMvcRequestBuilders.get;
import static org.springframework.test.web.servlet.request.MockMvcRequestBuilders.post;

@SpringBootTest(classes = {ExampleApplication.class, SecurityApiWebTest.TestApi.class})
@AutoConfigureMockMvc
@SuppressWarnings("unchecked")
class SecurityApiWebTest {
    static final String KEY = "example-key", SALT = "example-salt", REQTIME = "1700000000000";
    static final ObjectMapper JSON = new ObjectMapper();

    @Autowired
    MockMvc mvc;

    @RestController
    static class TestApi {
        @EncryptApi(key = KEY, salt = SALT, wrapper = false)
        @GetMapping("/text")
        public String text() {
            return "hi";
        }

        @EncryptApi(key = KEY, salt = SALT, sign = false, dataPath = "data.inner")
        @GetMapping("/path")
        public Map<String, Object> path() {
            return Map.of("data", Map.of("inner", Map.of("x", 1), "other", "kept"));
        }
    }

    /** the wire format, as a client builds it: key = md5(key + salt), IV = its first 16 characters */
    static String aesKey(String key) {
        return SecureUtil.md5(key + SALT);
    }

    static AES aes(String key) {
        return new AES("CBC", "PKCS5Padding", aesKey(key).getBytes(), aesKey(key).substring(0, 16).getBytes());
    }

    static String open(String key, Object data) {
        return aes(key).decryptStr((String) data);
    }

    static String sign(String appId, String data, Object reqtime, String key) {
        return SecureUtil.md5("appId=" + appId + "&data=" + data + "&timestamp=" + reqtime + "&key=" + aesKey(key));
    }

    static Map<String, Object> seal(String plain, String appId) {
        Map<String, Object> body = new HashMap<>();
        body.put("appId", appId);
        body.put("data", aes(KEY).encryptBase64(plain));
        body.put("reqtime", REQTIME);
        body.put("sign", sign(appId, plain, REQTIME, KEY));
        return body;
    }

    static RequestBuilder postJson(String url, Map<String, Object> body) throws Exception {
        return post(url).contentType(MediaType.APPLICATION_JSON).content(JSON.writeValueAsString(body));
    }

    String text(RequestBuilder request) throws Exception {
        return mvc.perform(request).andReturn().getResponse().getContentAsString();
    }

    Map<String, Object> call(RequestBuilder request) throws Exception {
        return JSON.readValue(text(request), Map.class);
    }

    @Test
    void encryptApiWrapsEncryptsAndSigns() throws Exception {
        Map<String, Object> body = call(get("/hello"));
        String plain = open(KEY, body.get("data"));
        assertEquals(Map.of("name", "api-security", "version", 1), JSON.readValue(plain, Map.class));
        assertEquals(sign("", plain, body.get("reqtime"), KEY), body.get("sign"));
        assertEquals(200, body.get("code"));
    }

    @Test
    void decryptApiHandsOnThePlainBody() throws Exception {
        assertEquals(Map.of("a", 1, "b", "中文"), call(postJson("/echo", seal("{\"a\":1,\"b\":\"中文\"}", "app1"))));
        Map<String, Object> forged = seal("{\"a\":2}", "app1");
        forged.put("sign", sign("app1", "{\"a\":3}", REQTIME, KEY));
        ServletException e = assertThrows(ServletException.class, () -> mvc.perform(postJson("/echo", forged)));
        assertEquals(ApiSecurityErrorCode.DECRYPT_VSIGN_ERROR, ((ApiSecurityDecodeException) e.getCause()).getErrorCode());
    }

    @Test
    void stringReturnWrapperAndDataPath() throws Exception {
        assertEquals("hi", open(KEY, text(get("/text"))));

        Map<String, Object> data = (Map<String, Object>) call(get("/path")).get("data");
        assertEquals("kept", data.get("other"));
        Map<String, Object> inner = (Map<String, Object>) data.get("inner");
        assertEquals("{\"x\":1}", open(KEY, inner.get("data")));
        assertNull(inner.get("sign"));
    }
}
