/*
 * Login data deserialized from the server: login copies uid, token and the account list into
 * AbSdkImpl, and bindAccount parses its reply into this type only to read accountList. accountList
 * may arrive null, and both callers substitute an empty list.
 */
package com.aq.sdk.model;

import java.util.List;

/**
 * 登录结果：渠道、用户 id、token 与绑定的第三方账号
 */
public class AbLoginResult {
    private String channel;
    private String uid;
    private String token;
    private List<ThirdAccount> accountList;

    public String getChannel() {
        return channel;
    }

    public void setChannel(String channel) {
        this.channel = channel;
    }

    public String getUid() {
        return uid;
    }

    public void setUid(String uid) {
        this.uid = uid;
    }

    public String getToken() {
        return token;
    }

    public void setToken(String token) {
        this.token = token;
    }

    public List<ThirdAccount> getAccountList() {
        return accountList;
    }

    public void setAccountList(List<ThirdAccount> accountList) {
        this.accountList = accountList;
    }
}
