/*
 * Thrown when a response cannot be encrypted or when the client IP is refused on the response
 * path. The message is the code's msg, and the code is kept for the error handler.
 */
package io.gitee.wywxy.apisecurity.exception;

/**
 * 加密异常
 */
public class ApiSecurityEncryptException extends RuntimeException {
    private final ApiSecurityErrorCode errorCode;

    public ApiSecurityEncryptException(ApiSecurityErrorCode errorCode) {
        super(errorCode.getMsg());
        this.errorCode = errorCode;
    }

    public ApiSecurityErrorCode getErrorCode() {
        return errorCode;
    }
}
