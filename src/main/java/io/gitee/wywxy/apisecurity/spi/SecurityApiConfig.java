/*
 * Registry of handlers by type string, filled once when the class loads by scanning its package
 * for ISecurityHandler implementations and instantiating each one; lookups fall back to a default
 * AES handler.
 */
package io.gitee.wywxy.apisecurity.spi;

import cn.hutool.core.util.ClassUtil;
import cn.hutool.core.util.ReflectUtil;

import io.gitee.wywxy.apisecurity.annotation.SecurityTypeEnums;
import io.gitee.wywxy.apisecurity.spi.handler.AesSecurityHandler;

import java.util.Map;
import java.util.Set;
import java.util.concurrent.ConcurrentHashMap;

/**
 * 这里用来注册一些handler
 *
 * */
public class SecurityApiConfig {
    static Map<String, ISecurityHandler> securityHandlerMap = new ConcurrentHashMap<>();
    static ISecurityHandler defaultSecurityHandler = new AesSecurityHandler();
    static {
        String packageName = SecurityApiConfig.class.getPackage().getName();
        System.out.println(packageName);
        Set<Class<?>> classes = ClassUtil.scanPackageBySuper(packageName, ISecurityHandler.class);
        for (Class<?> aClass : classes) {
            try {
                ISecurityHandler securityHandler = (ISecurityHandler) ReflectUtil.newInstance(aClass);
                // Classes that cannot be instantiated, and handlers whose getType() is null
                // (rejected by ConcurrentHashMap), are skipped by the empty catch; with duplicate
                // types, the one put last wins.
                securityHandlerMap.put(securityHandler.getType(), securityHandler);
            } catch (Exception e) {
                // 忽略错误
            }
        }
    }

    public static ISecurityHandler get(String type) {
        ISecurityHandler securityHandler = securityHandlerMap.get(type);
        if (securityHandler == null) {
            // An unregistered type gets the shared default AesSecurityHandler instance; a null
            // type throws, since ConcurrentHashMap rejects null keys.
            securityHandler = defaultSecurityHandler;
        }
        return securityHandler;
    }


    public static void main(String[] args) {
        System.out.println(securityHandlerMap);

        System.out.println(get(SecurityTypeEnums.AES));
    }
}
