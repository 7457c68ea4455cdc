/*
 * Base for algorithm handlers, with encrypt and decrypt as fixed pipelines and toEncrypt and
 * toDecrypt as the hooks a concrete handler overrides; by default both hooks return the data
 * unchanged. Both pipelines derive the working key the same way: the caller's token, or the
 * annotation key if the token is blank, joined with the salt and reduced to a lowercase MD5 hex
 * string. The signature is an MD5 over appId, plaintext data, request time and that key, so it is
 * made before encryption and checked after decryption.
 */
package io.gitee.wywxy.apisecurity.spi;

import cn.hutool.core.util.StrUtil;
import cn.hutool.crypto.SecureUtil;
import cn.hutool.crypto.digest.DigestUtil;
import cn.hutool.log.Log;
import cn.hutool.log.LogFactory;

import io.gitee.wywxy.apisecurity.annotation.DecryptApi;
import io.gitee.wywxy.apisecurity.annotation.EncryptApi;
import io.gitee.wywxy.apisecurity.bean.ApiSecurityBody;
import io.gitee.wywxy.apisecurity.bean.ApiSecurityDecryptVo;
import io.gitee.wywxy.apisecurity.bean.ApiSecurityEncryptVo;
import io.gitee.wywxy.apisecurity.exception.ApiSecurityDecodeException;
import io.gitee.wywxy.apisecurity.exception.ApiSecurityEncryptException;
import io.gitee.wywxy.apisecurity.exception.ApiSecurityErrorCode;

import java.nio.charset.StandardCharsets;
import java.security.MessageDigest;

/**
 * 加解密处理者
 *
 * */
public interface ISecurityHandler {
    Log logger = LogFactory.get(ISecurityHandler.class);
    /**
     * 获取处理器的类型
     * */
    String getType();

    default ApiSecurityBody encrypt(ApiSecurityEncryptVo encryptVo) {
        ApiSecurityBody securityBody = new ApiSecurityBody();
        securityBody.setAppId(encryptVo.getAppId());
        EncryptApi encryptApi = encryptVo.getEncryptApi();
        // key获取
        String key = encryptVo.getToken();
        // A blank token, as StrUtil.isBlankOrUndefined judges it, falls back to the annotation's
        // fixed key.
        if (StrUtil.isBlankOrUndefined(key)) {
            key = encryptApi.key();
        }

        key = StrUtil.format("{}{}", key, encryptApi.salt());
        // Example: token abc with salt xy is hashed as abcxy into 32 hex characters, which then
        // serves as the key both for signing and for toEncrypt.
        key = SecureUtil.md5(key).toLowerCase();

        logger.debug("securityBody is:{}", securityBody);
        // Data and request time must be set before signing, because createSign reads both; the
        // signature therefore covers the plaintext.
        securityBody.setData(encryptVo.getBody());
        securityBody.setReqtime(System.currentTimeMillis() + "");


        // 签名
        if (encryptApi.sign()) {
            sign(securityBody, key);
        }

        // 转换
        String encryptData = null;
        try {
            encryptData = toEncrypt(encryptVo, securityBody, encryptApi, key);

        } catch (Exception e) {
            logger.error(e, "加密失败");
            // Any hook failure is logged and rethrown as ENCRYPT_ERROR, hiding the original
            // exception type from callers.
            throw new ApiSecurityEncryptException(ApiSecurityErrorCode.ENCRYPT_ERROR);
        }
        logger.debug("encryptData before is:{}", encryptVo.getBody());
        logger.debug("encryptData after is:{}", encryptData);

        // Only now is the plaintext replaced by the ciphertext, leaving the earlier signature over
        // the plaintext.
        securityBody.setData(encryptData);
        return securityBody;
    }

    default String toEncrypt(ApiSecurityEncryptVo encryptVo,
                             ApiSecurityBody securityBody, EncryptApi encryptApi, String key) {
        // Returns the body unchanged unless a handler overrides this hook.
        return encryptVo.getBody();
    }

    default String decrypt(ApiSecurityDecryptVo decryptVo) {
        ApiSecurityBody apiSecurityBody = decryptVo.getApiSecurityBody();
        DecryptApi decryptApi = decryptVo.getDecryptApi();
        // key 的获取
        String key = decryptVo.getToken();
        if (StrUtil.isBlankOrUndefined(key)) {
            key = decryptApi.key();
        }
        logger.debug("apiSecurityBody is:{}", apiSecurityBody);

        key = StrUtil.format("{}{}", key, decryptApi.salt());
        key = SecureUtil.md5(key).toLowerCase();

        logger.debug("apiSecurityBody is:{}", apiSecurityBody);

        logger.debug("decryptData before is:{}", apiSecurityBody.getData());
        String decryptContent = null;
        try {
            decryptContent = toDecrypt(apiSecurityBody, key);
        } catch (Exception e) {
            logger.error(e, "解密失败");
            throw new ApiSecurityDecodeException(ApiSecurityErrorCode.DECRYPT_ERROR);
        }

        logger.debug("decryptData after is:{}", decryptContent);
        // 验签
        if (decryptApi.varifySign()) {
            // The plaintext is put back into the body before checking, since encrypt signs
            // plaintext; without this step the check would hash ciphertext and fail.
            apiSecurityBody.setData(decryptContent);
            boolean varifySign = varifySign(apiSecurityBody, key);
            if (!varifySign) {
                throw new ApiSecurityDecodeException(ApiSecurityErrorCode.DECRYPT_VSIGN_ERROR);
            }
        }
        return decryptContent;
    }

    default String toDecrypt(ApiSecurityBody apiSecurityBody, String key) {
        return apiSecurityBody.getData();
    }

    /**
     *  验签
     * */
    default boolean varifySign(ApiSecurityBody body, String key) {
        String sign = createSign(body, key);
        String provided = body.getSign();
        // The body's sign field is compared with a freshly computed one; if either is null, the
        // result is true only when both are null.
        if (sign == null || provided == null) {
            return sign == null && provided == null;
        }
        // MessageDigest.isEqual compares the bytes without stopping at the first difference.
        return MessageDigest.isEqual(sign.getBytes(StandardCharsets.UTF_8),
                provided.getBytes(StandardCharsets.UTF_8));
    }

    default String createSign(ApiSecurityBody body, String key) {
        // 格式为：appId={appId}&data={data}&timestamp={reqtime}&key={key}
        String appId = StrUtil.blankToDefault(body.getAppId(), "");
        String data = StrUtil.blankToDefault(body.getData(), "");
        String reqtime = StrUtil.blankToDefault(body.getReqtime(), "");
        key = StrUtil.blankToDefault(key, "");


        // Example: appId a1, data {}, reqtime 123 and key k give
        // appId=a1&data={}&timestamp=123&key=k, which is then MD5-hashed to hex.
        String toSign = StrUtil.format("appId={}&data={}&timestamp={}&key={}",
                appId, data, reqtime, key);
        // key 不写入日志
        logger.debug("toSign str is:{}", StrUtil.format("appId={}&data={}&timestamp={}&key=***",
                appId, data, reqtime));
        String sign = DigestUtil.md5Hex(toSign);
        logger.debug("sign val is:{}", sign);

        return sign;
    }


    default String sign(ApiSecurityBody body, String key) {
        String sign = createSign(body, key);
        // Stores the signature on the body as a side effect and also returns it.
        body.setSign(sign);
        return sign;
    }




}
