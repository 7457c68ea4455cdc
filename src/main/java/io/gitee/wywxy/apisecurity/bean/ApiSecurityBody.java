/*
 * Carries one encrypted message in either direction: the Base64 ciphertext in data, with appId,
 * reqtime, sign and iv beside it. code and msg start as 200 and "success", so a body built for a
 * response reads as a success unless something changes them.
 */
package io.gitee.wywxy.apisecurity.bean;

/**
 * 加解密的报文
 */
public class ApiSecurityBody {
    private String appId;
    private String data;
    private String reqtime;
    private String sign;
    /**
     * Set by AesSecurityHandler when needIv is on. When it is blank, the handler uses the first 16
     * characters of the key as the IV instead.
     */
    private String iv;
    private Integer code = 200;
    private String msg = "success";

    public String getAppId() {
        return appId;
    }

    public void setAppId(String appId) {
        this.appId = appId;
    }

    public String getData() {
        return data;
    }

    public void setData(String data) {
        this.data = data;
    }

    public String getReqtime() {
        return reqtime;
    }

    public void setReqtime(String reqtime) {
        this.reqtime = reqtime;
    }

    public String getSign() {
        return sign;
    }

    public void setSign(String sign) {
        this.sign = sign;
    }

    public String getIv() {
        return iv;
    }

    public void setIv(String iv) {
        this.iv = iv;
    }

    public Integer getCode() {
        return code;
    }

    public void setCode(Integer code) {
        this.code = code;
    }

    public String getMsg() {
        return msg;
    }

    public void setMsg(String msg) {
        this.msg = msg;
    }
}
