/*
 * Carries one purchase request from the game through the SDK. AbSdkImpl reads the product id and
 * price to build the result, AgeDialog sends the product id to the server, and PayUtils copies
 * most fields into the order request. Values are stored as given, and nothing here checks them.
 */
package com.aq.sdk.model;

/**
 * 支付参数：cpPrice 以分为单位，payType 为所选支付方式 id
 */
public class PayInfo {
    private String cpCallbackUrl;
    private String cpCallbackVersion;
    private String cpExtension;
    /**
     * Price in cents: AbSdkImpl divides it by 100 for PayResult, while PayUtils copies it
     * unchanged into the order request.
     */
    private int cpPrice;
    /**
     * Passed unchanged into the order request's currency field.
     */
    private String currency;
    /**
     * Reported back as PayResult's product id and sent along with the age choice.
     */
    private String cpProductId;
    private String cpProductName;
    private String cpOrderId;
    /**
     * Copied into the order request beside cpOrderId.
     */
    private String sdkOrderId;
    /**
     * Becomes payWayId in the order request built by PayUtils.
     */
    private int payType;
    private String sdkParam;
    /**
     * The role, server and zone fields are strings here and go unchanged into the order request's
     * role, server and zone fields.
     */
    private String cpRoleId;
    private String cpRoleName;
    private String cpServerId;
    private String cpZoneId;
    private String cpRoleLevel;

    public String getCpCallbackUrl() {
        return cpCallbackUrl;
    }

    public void setCpCallbackUrl(String cpCallbackUrl) {
        this.cpCallbackUrl = cpCallbackUrl;
    }

    public String getCpCallbackVersion() {
        return cpCallbackVersion;
    }

    public void setCpCallbackVersion(String cpCallbackVersion) {
        this.cpCallbackVersion = cpCallbackVersion;
    }

    public String getCpExtension() {
        return cpExtension;
    }

    public void setCpExtension(String cpExtension) {
        this.cpExtension = cpExtension;
    }

    public int getCpPrice() {
        return cpPrice;
    }

    public void setCpPrice(int cpPrice) {
        this.cpPrice = cpPrice;
    }

    public String getCurrency() {
        return currency;
    }

    public void setCurrency(String currency) {
        this.currency = currency;
    }

    public String getCpProductId() {
        return cpProductId;
    }

    public void setCpProductId(String cpProductId) {
        this.cpProductId = cpProductId;
    }

    public String getCpProductName() {
        return cpProductName;
    }

    public void setCpProductName(String cpProductName) {
        this.cpProductName = cpProductName;
    }

    public String getCpOrderId() {
        return cpOrderId;
    }

    public void setCpOrderId(String cpOrderId) {
        this.cpOrderId = cpOrderId;
    }

    public String getSdkOrderId() {
        return sdkOrderId;
    }

    public void setSdkOrderId(String sdkOrderId) {
        this.sdkOrderId = sdkOrderId;
    }

    public int getPayType() {
        return payType;
    }

    public void setPayType(int payType) {
        this.payType = payType;
    }

    public String getSdkParam() {
        return sdkParam;
    }

    public void setSdkParam(String sdkParam) {
        this.sdkParam = sdkParam;
    }

    public String getCpRoleId() {
        return cpRoleId;
    }

    public void setCpRoleId(String cpRoleId) {
        this.cpRoleId = cpRoleId;
    }

    public String getCpRoleName() {
        return cpRoleName;
    }

    public void setCpRoleName(String cpRoleName) {
        this.cpRoleName = cpRoleName;
    }

    public String getCpServerId() {
        return cpServerId;
    }

    public void setCpServerId(String cpServerId) {
        this.cpServerId = cpServerId;
    }

    public String getCpZoneId() {
        return cpZoneId;
    }

    public void setCpZoneId(String cpZoneId) {
        this.cpZoneId = cpZoneId;
    }

    public String getCpRoleLevel() {
        return cpRoleLevel;
    }

    public void setCpRoleLevel(String cpRoleLevel) {
        this.cpRoleLevel = cpRoleLevel;
    }
}
