/*
 * Bundles what one decryption needs. SecurityApiManage.decrypt sets the parsed body and the
 * matching @DecryptApi, the enhancer may then add a token, and the object goes to the handler
 * picked by the annotation's type.
 */
package io.gitee.wywxy.apisecurity.bean;

import io.gitee.wywxy.apisecurity.annotation.DecryptApi;

/**
 * 解密参数
 */
public class ApiSecurityDecryptVo {
    private String token;
    private ApiSecurityBody apiSecurityBody;
    private DecryptApi decryptApi;

    public String getToken() {
        return token;
    }

    public void setToken(String token) {
        this.token = token;
    }

    public ApiSecurityBody getApiSecurityBody() {
        return apiSecurityBody;
    }

    public void setApiSecurityBody(ApiSecurityBody apiSecurityBody) {
        this.apiSecurityBody = apiSecurityBody;
    }

    public DecryptApi getDecryptApi() {
        return decryptApi;
    }

    public void setDecryptApi(DecryptApi decryptApi) {
        this.decryptApi = decryptApi;
    }
}
