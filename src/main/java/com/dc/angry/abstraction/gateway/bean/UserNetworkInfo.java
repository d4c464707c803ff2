/*
 * The user's network type and locale, attached to gateway logs.
 */
package com.dc.angry.abstraction.gateway.bean;

public class UserNetworkInfo {
    private String netStatus;
    private String locale;

    public String getNetStatus() {
        return netStatus;
    }

    public void setNetStatus(String netStatus) {
        this.netStatus = netStatus;
    }

    public String getLocale() {
        return locale;
    }

    public void setLocale(String locale) {
        this.locale = locale;
    }
}
