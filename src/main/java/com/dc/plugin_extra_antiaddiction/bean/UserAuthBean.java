/*
 * A real-name registration sent to /user/RetailRegister: the account and the name and id card
 * number its owner gave. fastjson writes it as the request body.
 */
package com.dc.plugin_extra_antiaddiction.bean;

import com.alibaba.fastjson.annotation.JSONField;

public class UserAuthBean {
    @JSONField(name = "account_id")
    private String accountId;
    @JSONField(name = "real_name")
    private String realName;
    @JSONField(name = "id_card")
    private String idCard;

    public String getAccountId() {
        return accountId;
    }

    public void setAccountId(String accountId) {
        this.accountId = accountId;
    }

    public String getRealName() {
        return realName;
    }

    public void setRealName(String realName) {
        this.realName = realName;
    }

    public String getIdCard() {
        return idCard;
    }

    public void setIdCard(String idCard) {
        this.idCard = idCard;
    }
}
