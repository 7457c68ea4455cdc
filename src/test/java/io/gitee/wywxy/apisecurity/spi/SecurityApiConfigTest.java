/*
 * Exercises the AES handler through the SecurityApiConfig registry without Spring. encrypt and
 * decrypt build the annotation objects by hand with key k1 and salt s1. The tests check round
 * trips, IV transport, tampering and registry lookup.
 */
package io.gitee.wywxy.apisecurity.spi;

import io.gitee.wywxy.apisecurity.annotation.DecryptApiAnn;
import io.gitee.wywxy.apisecurity.annotation.EncryptApiAnn;
import io.gitee.wywxy.apisecurity.annotation.SecurityTypeEnums;
import io.gitee.wywxy.apisecurity.bean.ApiSecurityBody;
import io.gitee.wywxy.apisecurity.bean.ApiSecurityDecryptVo;
import io.gitee.wywxy.apisecurity.bean.ApiSecurityEncryptVo;
import io.gitee.wywxy.apisecurity.exception.ApiSecurityDecodeException;
import io.gitee.wywxy.apisecurity.exception.ApiSecurityErrorCode;
import io.gitee.wywxy.apisecurity.spi.handler.AesSecurityHandler;

import org.junit.jupiter.api.Test;

import static org.junit.jupiter.api.Assertions.*;

class SecurityApiConfigTest {
    static final String TEXT = "{\"name\":\"张三\"}";

    /**
     * Builds the annotation as a plain object so the handler can be called without a controller.
     */
    static ApiSecurityBody encrypt(boolean needIv) {
        EncryptApiAnn ann = new EncryptApiAnn();
        ann.setKey("k1");
        ann.setSalt("s1");
        ann.setNeedIv(needIv);
        ApiSecurityEncryptVo vo = new ApiSecurityEncryptVo();
        vo.setBody(TEXT);
        vo.setEncryptApi(ann);
        return SecurityApiConfig.get(SecurityTypeEnums.AES).encrypt(vo);
    }

    static String decrypt(ApiSecurityBody body) {
        DecryptApiAnn ann = new DecryptApiAnn();
        ann.setKey("k1");
        ann.setSalt("s1");
        // Sign checking is on, so every decrypt here also verifies the sign that encrypt produced.
        ann.setVarifySign(true);
        ApiSecurityDecryptVo vo = new ApiSecurityDecryptVo();
        vo.setApiSecurityBody(body);
        vo.setDecryptApi(ann);
        return SecurityApiConfig.get(SecurityTypeEnums.AES).decrypt(vo);
    }

    static ApiSecurityErrorCode failure(ApiSecurityBody body) {
        return assertThrows(ApiSecurityDecodeException.class, () -> decrypt(body)).getErrorCode();
    }

    @Test
    void roundTrip() {
        ApiSecurityBody body = encrypt(false);
        assertNotEquals(TEXT, body.getData());
        // Without needIv no IV is generated, so both sides fall back to the leading characters of
        // the key the handler receives.
        assertNull(body.getIv());
        assertEquals(TEXT, decrypt(body));
    }

    @Test
    void needIvTravelsInTheBody() {
        ApiSecurityBody body = encrypt(true);
        assertEquals(16, body.getIv().length());
        assertEquals(TEXT, decrypt(body));
        ApiSecurityBody withoutIv = encrypt(true);
        withoutIv.setIv(null);
        // The assertion pins that a missing IV is reported as a sign failure, not as a decryption
        // failure.
        assertEquals(ApiSecurityErrorCode.DECRYPT_VSIGN_ERROR, failure(withoutIv));
    }

    @Test
    void tamperedBodyIsRefused() {
        ApiSecurityBody body = encrypt(false);
        body.setSign("forged");
        assertEquals(ApiSecurityErrorCode.DECRYPT_VSIGN_ERROR, failure(body));
        ApiSecurityBody cut = encrypt(false);
        // Removing 4 Base64 characters removes 3 bytes. The ciphertext length is then no longer a
        // multiple of 16, so decryption fails with DECRYPT_ERROR.
        cut.setData(cut.getData().substring(4));
        assertEquals(ApiSecurityErrorCode.DECRYPT_ERROR, failure(cut));
    }

    @Test
    void registryFindsAesAndFallsBack() {
        assertInstanceOf(AesSecurityHandler.class, SecurityApiConfig.securityHandlerMap.get(SecurityTypeEnums.AES));
        // An unknown type name falls back to the AES handler instead of failing.
        assertInstanceOf(AesSecurityHandler.class, SecurityApiConfig.get("unknown"));
    }
}
