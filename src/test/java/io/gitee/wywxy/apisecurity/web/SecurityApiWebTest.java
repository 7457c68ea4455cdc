/*
 * Drives the whole MVC path through MockMvc, using ExampleApplication and an extra controller that
 * is also the IApiSecurityEnhancer. The helpers reproduce the client side: aesKey derives the key
 * as the MD5 of key plus salt, aes uses that key with its first 16 characters as IV, sign builds
 * the MD5 signature, and seal posts an encrypted, signed body. Each test decodes or compares the
 * response, and refused calls are checked against the {code, msg} map from ExampleApplication's
 * error handler.
 */
package io.gitee.wywxy.apisecurity.web;

import cn.hutool.crypto.SecureUtil;
import cn.hutool.crypto.symmetric.AES;

import io.gitee.wywxy.apisecurity.annotation.DecryptApi;
import io.gitee.wywxy.apisecurity.annotation.EncryptApi;
import io.gitee.wywxy.apisecurity.bean.ApiSecurityEncryptVo;
import io.gitee.wywxy.apisecurity.example.ExampleApplication;
import io.gitee.wywxy.apisecurity.exception.ApiSecurityErrorCode;
import io.gitee.wywxy.apisecurity.spi.IApiSecurityEnhancer;

import java.util.Map;

import org.junit.jupiter.api.Test;
import org.springframework.beans.factory.annotation.Autowired;
import org.springframework.boot.test.autoconfigure.web.servlet.AutoConfigureMockMvc;
import org.springframework.boot.test.context.SpringBootTest;
import org.springframework.http.MediaType;
import org.springframework.test.web.servlet.MockMvc;
import org.springframework.test.web.servlet.request.MockHttpServletRequestBuilder;
import org.springframework.test.web.servlet.request.RequestPostProcessor;
import org.springframework.web.bind.annotation.GetMapping;
import org.springframework.web.bind.annotation.PostMapping;
import org.springframework.web.bind.annotation.RequestBody;
import org.springframework.web.bind.annotation.RestController;

import static org.junit.jupiter.api.Assertions.*;
import static org.springframework.test.web.servlet.request.MockMvcRequestBuilders.get;
import static org.springframework.test.web.servlet.request.MockMvcRequestBuilders.post;

@SpringBootTest(classes = {ExampleApplication.class, SecurityApiWebTest.TestApi.class})
@AutoConfigureMockMvc
@SuppressWarnings("unchecked")
class SecurityApiWebTest {
    // A1 serves as the plain request body and, through /strict, as the expected echo.
    static final String KEY = "example-key", SALT = "example-salt", REQTIME = "1700000000000", A1 = "{\"a\":1}";

    @Autowired
    MockMvc mvc;

    @RestController
    static class TestApi implements IApiSecurityEnhancer {
        /** a key-less @EncryptApi gets its key from the token */
        @Override
        public ApiSecurityEncryptVo enhance(ApiSecurityEncryptVo encryptVo) {
            // Only an empty key triggers the token, so /guarded uses token-1 as its key while
            // endpoints that declare a key are unaffected.
            if (encryptVo.getEncryptApi().key().isEmpty()) {
                encryptVo.setToken("token-1");
            }
            return encryptVo;
        }

        @EncryptApi(salt = SALT, ips = "127.0.0.1")
        @GetMapping("/guarded")
        public Map<String, Object> guarded() {
            return Map.of("x", 1);
        }

        @DecryptApi(key = KEY, salt = SALT, varifyAppId = true, ips = "127.0.0.1")
        @PostMapping("/strict")
        public String strict(@RequestBody String body) {
            return body;
        }

        @EncryptApi(key = KEY, salt = SALT, wrapper = false)
        @GetMapping("/text")
        public String text() {
            return "hi";
        }

        /**
         * With sign=false and dataPath data.inner, only the inner map is encrypted. The response
         * keeps data.other in clear, and the inner wrapper carries no sign.
         */
        @EncryptApi(key = KEY, salt = SALT, sign = false, dataPath = "data.inner")
        @GetMapping("/path")
        public Map<String, Object> path() {
            return Map.of("data", Map.of("inner", Map.of("x", 1), "other", "kept"));
        }
    }

    static String aesKey(String key) {
        return SecureUtil.md5(key + SALT);
    }

    static AES aes(String key) {
        // The derived key is a 32-character MD5 hex string, so this is AES-256 with the key's
        // first 16 characters as IV. That matches the server's fallback when no iv is sent.
        return new AES("CBC", "PKCS5Padding", aesKey(key).getBytes(), aesKey(key).substring(0, 16).getBytes());
    }

    static String open(String key, Object data) {
        return aes(key).decryptStr((String) data);
    }

    static String sign(String appId, String data, Object reqtime) {
        // The sign covers the plain text, not the ciphertext, in the fixed order appId, data,
        // timestamp, key, with the derived key appended.
        return SecureUtil.md5("appId=" + appId + "&data=" + data + "&timestamp=" + reqtime + "&key=" + aesKey(KEY));
    }

    static MockHttpServletRequestBuilder seal(String url, String plain, String appId, String sign) throws Exception {
        return post(url).contentType(MediaType.APPLICATION_JSON).content(IApiSecurityEnhancer.objectMapper.writeValueAsString(Map.of("appId", appId,
                "data", aes(KEY).encryptBase64(plain), "reqtime", REQTIME, "sign", sign)));
    }

    static MockHttpServletRequestBuilder seal(String url, String plain, String appId) throws Exception {
        // This overload signs correctly. The four-argument form lets a test send a forged sign.
        return seal(url, plain, appId, sign(appId, plain, REQTIME));
    }

    static final RequestPostProcessor ELSEWHERE = request -> {
        request.setRemoteAddr("10.0.0.1");
        return request;
    };

    String text(MockHttpServletRequestBuilder request) throws Exception {
        return mvc.perform(request).andReturn().getResponse().getContentAsString();
    }

    Map<String, Object> call(MockHttpServletRequestBuilder request) throws Exception {
        return IApiSecurityEnhancer.objectMapper.readValue(text(request), Map.class);
    }

    static void assertError(ApiSecurityErrorCode expected, Map<String, Object> body) {
        assertEquals(Map.of("code", expected.getCode(), "msg", expected.getMsg()), body);
    }

    @Test
    void encryptApiWrapsEncryptsAndSigns() throws Exception {
        Map<String, Object> body = call(get("/hello"));
        String plain = open(KEY, body.get("data"));
        assertEquals(Map.of("name", "api-security", "version", 1), IApiSecurityEnhancer.objectMapper.readValue(plain, Map.class));
        // Nothing sets an appId for /hello, so the expected sign uses an empty appId together with
        // the reqtime the server chose.
        assertEquals(sign("", plain, body.get("reqtime")), body.get("sign"));
    }

    @Test
    void decryptApiHandsOnThePlainBody() throws Exception {
        assertEquals(Map.of("a", 1, "b", "中文"), call(seal("/echo", "{\"a\":1,\"b\":\"中文\"}", "app1")));
    }

    @Test
    void stringReturnWrapperAndDataPath() throws Exception {
        // wrapper=false returns the bare Base64 ciphertext as the whole response, so the text is
        // decrypted directly.
        assertEquals("hi", open(KEY, text(get("/text"))));

        Map<String, Object> data = (Map<String, Object>) call(get("/path")).get("data");
        assertEquals("kept", data.get("other"));
        Map<String, Object> inner = (Map<String, Object>) data.get("inner");
        assertEquals("{\"x\":1}", open(KEY, inner.get("data")));
        assertNull(inner.get("sign"));
    }

    @Test
    void errorHandlerAnswersRefusedRequests() throws Exception {
        // A forged sign and an unparseable body both come back as ordinary JSON error maps,
        // because ExampleApplication handles the exceptions.
        assertError(ApiSecurityErrorCode.DECRYPT_VSIGN_ERROR, call(seal("/echo", A1, "app1", "forged")));
        assertError(ApiSecurityErrorCode.DECRYPT_ERROR,
                call(post("/echo").contentType(MediaType.APPLICATION_JSON).content("not json")));
    }

    @Test
    void ipWhitelistOnBothPaths() throws Exception {
        // Success responses carry code 200, the default in ApiSecurityBody.
        assertEquals(200, call(get("/guarded")).get("code"));
        assertError(ApiSecurityErrorCode.IP_NOT_ALLOWED, call(get("/guarded").with(ELSEWHERE)));
        // /strict has no @EncryptApi, so the decrypted text is echoed in clear.
        assertEquals(A1, text(seal("/strict", A1, "app1")));
        assertError(ApiSecurityErrorCode.IP_NOT_ALLOWED, call(seal("/strict", A1, "app1").with(ELSEWHERE)));
    }

    @Test
    void enhancerTokenIsTheKey() throws Exception {
        // Decrypting with the key derived from token-1 proves that the enhancer's token replaced
        // the empty annotation key.
        assertEquals("{\"x\":1}", open("token-1", call(get("/guarded")).get("data")));
    }

    @Test
    void varifyAppIdRefusesBlankAppId() throws Exception {
        // The blank appId is refused even though the sign matches and the address is whitelisted.
        assertError(ApiSecurityErrorCode.APPID_EMPTY, call(seal("/strict", A1, "")));
    }
}
