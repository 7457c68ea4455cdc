/*
 * Runtime-retained annotation for methods or types; ISecurityHandler.encrypt reads its key, salt
 * and sign flag, while the algorithm name, IV flag, data path, wrapper flag and IP list are
 * carried for other code.
 */
package io.gitee.wywxy.apisecurity.annotation;

import java.lang.annotation.Documented;
import java.lang.annotation.ElementType;
import java.lang.annotation.Retention;
import java.lang.annotation.RetentionPolicy;
import java.lang.annotation.Target;

@Target({ElementType.METHOD, ElementType.TYPE})
@Retention(RetentionPolicy.RUNTIME)
@Documented
@SuppressWarnings("all")
public @interface EncryptApi {
    /** 加密的key */
    String key() default "";
    /** 加密类型 */
    String type() default SecurityTypeEnums.AES;

    /** 是否签名 */
    boolean sign() default true;

    /** 是否需要iv */
    boolean needIv() default false;

    /** key加盐 */
    String salt() default "";

    /** 加密后的数据放在返回的哪个字段下 */
    String dataPath() default "";

    /** 返回之前是否需要封装一下 */
    boolean wrapper() default true;

    /** 允许访问的ip白名单 */
    String[] ips() default {};

}
