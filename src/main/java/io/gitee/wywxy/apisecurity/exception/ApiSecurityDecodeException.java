/*
 * Thrown when an incoming request cannot be read, verified or accepted. The message is the code's
 * msg, and the code is kept so an error handler can answer with both.
 */
package io.gitee.wywxy.apisecurity.exception;

/**
 * 解密异常
 */
public class ApiSecurityDecodeException extends RuntimeException {
    private final ApiSecurityErrorCode errorCode;

    public ApiSecurityDecodeException(ApiSecurityErrorCode errorCode) {
        super(errorCode.getMsg());
        this.errorCode = errorCode;
    }

    public ApiSecurityErrorCode getErrorCode() {
        return errorCode;
    }
}
