/*
 * The region router's answer body: a code (1 is success), its info text and the route table.
 */
package com.dc.angry.abstraction.gateway.bean;

public class GatewayRouteServerData {
    private int code;
    private String info;
    private GatewayRouteEntireData data;

    public boolean isRespondSuccess() {
        return code == 1;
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

    public GatewayRouteEntireData getData() {
        return data;
    }

    public void setData(GatewayRouteEntireData data) {
        this.data = data;
    }
}
