/*
 * Mutable implementation of the DecryptApi annotation interface, so its values can be built in
 * code with setters instead of being read from a declared annotation. Each field starts at the
 * same value as the matching annotation default, so an instance with no setters called behaves
 * like a bare @DecryptApi. Each getter simply returns its field as last set.
 */
package io.gitee.wywxy.apisecurity.annotation;

import java.lang.annotation.Annotation;

@SuppressWarnings("all")
public class DecryptApiAnn implements DecryptApi{
    private String _key = "";
    private String _type = SecurityTypeEnums.AES;
    private boolean _varifySign = false;
    private boolean _varifyAppId = false;
    private String _salt = "";
    private Class _paramClass = String.class;
    private String _paramName = "";
    private String[] _ips = {};


    @Override
    public String key() {
        return _key;
    }

    @Override
    public String type() {
        return _type;
    }

    @Override
    public boolean varifySign() {
        return _varifySign;
    }

    @Override
    public boolean varifyAppId() {
        return _varifyAppId;
    }

    @Override
    public String salt() {
        return _salt;
    }

    @Override
    public Class paramClass() {
        return _paramClass;
    }

    @Override
    public String paramName() {
        return _paramName;
    }

    @Override
    public String[] ips() {
        return _ips;
    }

    public void setKey(String key) {
        this._key = key;
    }

    public void setType(String type) {
        this._type = type;
    }

    public void setVarifySign(boolean varifySign) {
        this._varifySign = varifySign;
    }

    public void setVarifyAppId(boolean varifyAppId) {
        this._varifyAppId = varifyAppId;
    }

    public void setSalt(String salt) {
        this._salt = salt;
    }

    public void setParamClass(Class paramClass) {
        this._paramClass = paramClass;
    }

    public void setParamName(String paramName) {
        this._paramName = paramName;
    }

    public void setIps(String[] ips) {
        // The array is stored as given, not copied, so later changes the caller makes to it show
        // through ips().
        this._ips = ips;
    }

    @Override
    public Class<? extends Annotation> annotationType() {
        // Reporting DecryptApi as the type lets code that checks annotationType() treat this
        // object like a declared @DecryptApi.
        return DecryptApi.class;
    }
}
