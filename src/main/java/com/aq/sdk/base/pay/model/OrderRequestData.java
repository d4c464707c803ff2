/*
 * Order body Gson sends for order create and update; T carries the channel's own verification
 * fields under verifyInfo.
 */
package com.aq.sdk.base.pay.model;

/**
 * 下单请求参数
 */
public class OrderRequestData<T> {
    public String userId;
    public String token;
    public String cpOrderId;
    public String sdkOrderId;
    public String cpProductId;
    public String cpProductName;
    public int cpPrice;
    public String currency;
    public String cpExtension;
    public int payWayId;
    public String roleId;
    public String roleName;
    public String roleLevel;
    public String serverId;
    public String zoneId;
    public T verifyInfo;
}
