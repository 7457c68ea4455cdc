/*
 * Runtime-retained annotation for methods or types; ISecurityHandler.decrypt reads its key, salt
 * and varifySign, while the algorithm name, appId check, parameter class and name, and IP list are
 * carried for other code, and DecryptApiAnn offers a settable instance.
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
public @interface DecryptApi {
    /** 解密秘钥 */
    String key() default "";

    /** 算法类型 */
    String type() default SecurityTypeEnums.AES;

    /** 是否验证签名 */
    boolean varifySign() default false;

    /** 是否验证appId */
    boolean varifyAppId() default false;

    /** key加盐 */
    String salt() default "";

    /** 参数类 */
    Class paramClass() default String.class;

    /** 参数名称 */
    String paramName() default "";

    /** 允许访问的ip白名单 */
    String[] ips() default {};
}
