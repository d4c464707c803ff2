/*
 * One anti-addiction server reply as AddictionHelper hands it on: the reply's code, its message
 * and its body text.
 */
package com.dc.plugin_extra_antiaddiction.bean;

public class ResponseBean {
    private final int code;
    private final String info;
    private final String body;

    public ResponseBean(int code, String info, String body) {
        this.code = code;
        this.info = info;
        this.body = body;
    }

    public int getCode() {
        return code;
    }

    public String getInfo() {
        return info;
    }

    public String getBody() {
        return body;
    }
}
