/*
 * String constants naming algorithms, one of which is the default type() of both annotations; the
 * AES value is a full cipher transformation rather than a bare name.
 */
package io.gitee.wywxy.apisecurity.annotation;

public interface SecurityTypeEnums {
    String AES = "AES/CBC/PKCS5Padding";
    String MD5 = "MD5";
    String SHA1 = "SHA1";
    String SHA256 = "SHA256";
    String DES = "DES";
    String DESede = "DESede";
    String RC4 = "RC4";
    String Base64 = "Base64";
    String RSA = "RSA";
    String RSA_AES = "RSA_AES";


    String SM2 = "SM2";
    String SM3 = "SM3";
    String SM4 = "SM4";
    String SM4SM2 = "SM4_SM2";
}
