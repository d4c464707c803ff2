/*
 * The remote SDK configuration held by DCRemoteService, parsed by fastjson from the "configs"
 * JSON of the remote-config reply.
 */
package com.dc.angry.inner.service.internal;

import java.util.List;
import java.util.Map;

public class DCRemoteBean {
    private boolean enbenc;
    private Map<String, String> oaidSigns;
    private String regexUrl;
    private List<String> signs;
    private Map<String, Object> splashConfig;

    public boolean getEnbenc() {
        return enbenc;
    }

    public void setEnbenc(boolean enbenc) {
        this.enbenc = enbenc;
    }

    /**
     * Getters return the stored references rather than copies, so a caller that changes a returned
     * map or list changes this bean as well.
     */
    public Map<String, String> getOaidSigns() {
        return oaidSigns;
    }

    public void setOaidSigns(Map<String, String> oaidSigns) {
        this.oaidSigns = oaidSigns;
    }

    public String getRegexUrl() {
        return regexUrl;
    }

    public void setRegexUrl(String regexUrl) {
        this.regexUrl = regexUrl;
    }

    public List<String> getSigns() {
        return signs;
    }

    public void setSigns(List<String> signs) {
        this.signs = signs;
    }

    public Map<String, Object> getSplashConfig() {
        return splashConfig;
    }

    public void setSplashConfig(Map<String, Object> splashConfig) {
        this.splashConfig = splashConfig;
    }
}
