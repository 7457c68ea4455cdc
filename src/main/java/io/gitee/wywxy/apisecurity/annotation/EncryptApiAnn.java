/*
 * Settable implementation of the EncryptApi annotation interface, letting its values be supplied
 * in code instead of from a declared annotation. Fields start at the annotation's own defaults,
 * including sign and wrapper set to true, so a new instance with no setters called matches a bare
 * @EncryptApi.
 */
package io.gitee.wywxy.apisecurity.annotation;

import java.lang.annotation.Annotation;

public class EncryptApiAnn implements EncryptApi{
    private String _key = "";
    private String _type = SecurityTypeEnums.AES;
    private boolean _sign = true;
    private boolean _needIv = false;
    private String _salt = "";
    private String _dataPath = "";
    private boolean _wrapper = true;
    private String[] _ips = {};


    @Override
    public String key() {
        return _key;
    }

    public void setKey(String key) {
        this._key = key;
    }

    @Override
    public String type() {
        return _type;
    }

    public void setType(String type) {
        this._type = type;
    }

    @Override
    public boolean sign() {
        return _sign;
    }

    public void setSign(boolean sign) {
        this._sign = sign;
    }

    public void setNeedIv(boolean _needIv) {
        this._needIv = _needIv;
    }

    public void setSalt(String _salt) {
        this._salt = _salt;
    }

    public void setDataPath(String _dataPath) {
        this._dataPath = _dataPath;
    }

    public void setWrapper(boolean _wrapper) {
        this._wrapper = _wrapper;
    }

    public void setIps(String[] _ips) {
        // Keeps the caller's array itself rather than a copy, so later edits to it change what
        // ips() returns.
        this._ips = _ips;
    }

    @Override
    public boolean needIv() {
        return _needIv;
    }

    @Override
    public String salt() {
        return _salt;
    }

    @Override
    public String dataPath() {
        return _dataPath;
    }

    @Override
    public boolean wrapper() {
        return _wrapper;
    }

    @Override
    public String[] ips() {
        return _ips;
    }

    @Override
    public Class<? extends Annotation> annotationType() {
        // Returning EncryptApi here lets this object stand in wherever the annotation type is
        // checked.
        return EncryptApi.class;
    }
}
