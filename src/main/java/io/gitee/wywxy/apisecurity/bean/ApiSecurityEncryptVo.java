/*
 * Bundles what one encryption needs. SecurityApiManage.encrypt sets body to the plain text (a
 * String result as is, anything else as JSON) and the @EncryptApi, then the enhancer may fill
 * appId and token before the handler encrypts.
 */
package io.gitee.wywxy.apisecurity.bean;

import io.gitee.wywxy.apisecurity.annotation.EncryptApi;

/**
 * 加密参数
 */
public class ApiSecurityEncryptVo {
    /**
     * Also passed to handlerIps, so it can choose an extra IP whitelist for the response.
     */
    private String appId;
    private String token;
    private String body;
    private EncryptApi encryptApi;

    public String getAppId() {
        return appId;
    }

    public void setAppId(String appId) {
        this.appId = appId;
    }

    public String getToken() {
        return token;
    }

    public void setToken(String token) {
        this.token = token;
    }

    public String getBody() {
        return body;
    }

    public void setBody(String body) {
        this.body = body;
    }

    public EncryptApi getEncryptApi() {
        return encryptApi;
    }

    public void setEncryptApi(EncryptApi encryptApi) {
        this.encryptApi = encryptApi;
    }
}
