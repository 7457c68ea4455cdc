/*
 * Holds the fixed codes and messages for the security failures. The exceptions copy msg into their
 * message, and ExampleApplication returns code and msg as the error body.
 */
package io.gitee.wywxy.apisecurity.exception;

/**
 * 错误码
 */
public enum ApiSecurityErrorCode {
    ENCRYPT_ERROR(10001, "加密失败"),
    DECRYPT_ERROR(10002, "解密失败"),
    DECRYPT_VSIGN_ERROR(10003, "验签失败"),
    IP_NOT_ALLOWED(10004, "ip不在白名单"),
    APPID_EMPTY(10005, "appId为空");

    private final int code;
    private final String msg;

    ApiSecurityErrorCode(int code, String msg) {
        this.code = code;
        this.msg = msg;
    }

    public int getCode() {
        return code;
    }

    public String getMsg() {
        return msg;
    }
}
