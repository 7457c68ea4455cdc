/*
 * Contract mapping an encryption failure or a decoding failure to a handler-defined result of type
 * T.
 */
package io.gitee.wywxy.apisecurity.spi;

import io.gitee.wywxy.apisecurity.exception.ApiSecurityDecodeException;
import io.gitee.wywxy.apisecurity.exception.ApiSecurityEncryptException;

public interface IErrorHandler<T> {

    T handler(ApiSecurityEncryptException encryptException);


    T handler(ApiSecurityDecodeException decodeException);
}
