/*
 * Encrypts a response body or decrypts a request body with AES in CBC mode with PKCS5 padding,
 * registered under SecurityTypeEnums.AES. toEncrypt may generate a random IV and store it on the
 * outgoing body so the receiver can read it. toDecrypt reads the IV from the incoming body. Both
 * fall back to the key's first 16 characters when the IV is blank.
 */
package io.gitee.wywxy.apisecurity.spi.handler;

import cn.hutool.core.util.RandomUtil;
import cn.hutool.core.util.StrUtil;
import cn.hutool.crypto.symmetric.AES;

import io.gitee.wywxy.apisecurity.annotation.EncryptApi;
import io.gitee.wywxy.apisecurity.annotation.SecurityTypeEnums;
import io.gitee.wywxy.apisecurity.bean.ApiSecurityBody;
import io.gitee.wywxy.apisecurity.bean.ApiSecurityEncryptVo;
import io.gitee.wywxy.apisecurity.spi.ISecurityHandler;

import java.nio.charset.StandardCharsets;

/**
 * AES/CBC/PKCS5Padding 加解密，数据为 Base64；iv 未给出时取 key 的前16位
 */
public class AesSecurityHandler implements ISecurityHandler {

    @Override
    public String getType() {
        return SecurityTypeEnums.AES;
    }

    @Override
    public String toEncrypt(ApiSecurityEncryptVo encryptVo,
                            ApiSecurityBody securityBody, EncryptApi encryptApi, String key) {
        // The IV is written to the body before encrypting, so the value used is the same value
        // that is sent. Without needIv, whatever iv the body already holds is used, usually blank.
        if (encryptApi.needIv()) {
            securityBody.setIv(RandomUtil.randomString(16));
        }
        return aes(key, securityBody.getIv()).encryptBase64(encryptVo.getBody());
    }

    @Override
    public String toDecrypt(ApiSecurityBody apiSecurityBody, String key) {
        return aes(key, apiSecurityBody.getIv()).decryptStr(apiSecurityBody.getData());
    }

    /**
     * The key must have at least 16 characters for the fallback substring, and its UTF-8 bytes
     * must be 16, 24 or 32 long for AES. A 32-character MD5 hex string, as the web tests expect,
     * gives AES-256 with its first 16 characters as the IV.
     */
    private AES aes(String key, String iv) {
        if (StrUtil.isBlank(iv)) {
            iv = key.substring(0, 16);
        }
        return new AES("CBC", "PKCS5Padding", key.getBytes(StandardCharsets.UTF_8),
                iv.getBytes(StandardCharsets.UTF_8));
    }
}
