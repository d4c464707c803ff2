/*
 * Google Play verification fields; they travel as verifyInfo inside the order request and are
 * serialized by Gson with the rest.
 */
package com.aq.sdk;

import com.aq.sdk.base.pay.model.BaseVerifyInfo;

/**
 * Google 支付校验参数
 */
public class OrderVerifyGoogle extends BaseVerifyInfo {
    public String serverId;
    public String zoneId;
    public String roleId;
    public String fromArea;
    public String userId;
    public String token;
    public int wayId;
    public String currencyCode;
    public String paidCurrency;
    public String originalJson;
    public String signature;
}
