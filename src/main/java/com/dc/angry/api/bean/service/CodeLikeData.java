/*
 * A backend reply of the form {code, info, data}; code 0 means success.
 */
package com.dc.angry.api.bean.service;

public class CodeLikeData<D> {
    private int code;
    private String info;
    private D data;

    public boolean isSuccess() {
        return code == 0;
    }

    public int getCode() {
        return code;
    }

    public void setCode(int code) {
        this.code = code;
    }

    public String getInfo() {
        return info;
    }

    public void setInfo(String info) {
        this.info = info;
    }

    public D getData() {
        return data;
    }

    public void setData(D data) {
        this.data = data;
    }
}
