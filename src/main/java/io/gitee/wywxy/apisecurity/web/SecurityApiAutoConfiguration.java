/*
 * Registers the manager and the MVC advice in a Spring Boot application. The manager is built only
 * if the application has not defined its own; it uses the application's IApiSecurityEnhancer or a
 * default one. The advice gets whichever manager exists and the application's IErrorHandler, if
 * any.
 */
package io.gitee.wywxy.apisecurity.web;

import io.gitee.wywxy.apisecurity.spi.IApiSecurityEnhancer;
import io.gitee.wywxy.apisecurity.spi.IErrorHandler;
import io.gitee.wywxy.apisecurity.spi.ISecurityApiManage;

import org.springframework.beans.factory.ObjectProvider;
import org.springframework.boot.autoconfigure.AutoConfiguration;
import org.springframework.boot.autoconfigure.condition.ConditionalOnMissingBean;
import org.springframework.context.annotation.Bean;

/**
 * 自动配置：注册 ISecurityApiManage 与 SecurityApiAdvice，使用应用的 IApiSecurityEnhancer、IErrorHandler
 */
@AutoConfiguration
public class SecurityApiAutoConfiguration {

    @Bean
    @ConditionalOnMissingBean
    public ISecurityApiManage securityApiManage(ObjectProvider<IApiSecurityEnhancer> enhancer) {
        // The anonymous instance relies only on inherited default behaviour.
        return new SecurityApiManage(enhancer.getIfAvailable(() -> new IApiSecurityEnhancer() { }));
    }

    @Bean
    public SecurityApiAdvice securityApiAdvice(ISecurityApiManage securityApiManage,
                                               ObjectProvider<IErrorHandler<?>> errorHandler) {
        // getIfAvailable gives null when no IErrorHandler bean exists, and a null handler makes
        // the advice rethrow security exceptions.
        return new SecurityApiAdvice(securityApiManage, errorHandler.getIfAvailable());
    }
}
