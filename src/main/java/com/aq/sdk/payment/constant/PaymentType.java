/*
 * Enumerates the supported payment channels, each with a numeric pay way id, a channel code and a
 * fully qualified class name.
 */
package com.aq.sdk.payment.constant;

public enum PaymentType {

    //Google支付
    CHANNEL(141, "google", ""),

    TTH(153, "tth", "com.aq.sdk.payment.imp.TthPayment"),

    PAYER_MAX(218, "payermax", "com.aq.sdk.payment.imp.PayerMaxPayment"),

    CHECUS(260, "checus", "com.aq.sdk.payment.imp.ChecusPayment"),

    DUK_PAY(261, "dukpay", "com.aq.sdk.payment.imp.DukPayment"),

    ENJOY_PAY(262, "enjoypay", "com.aq.sdk.payment.imp.EnjoyPayment"),

    ADYEN(263, "adyen", "com.aq.sdk.payment.imp.AdyenPayment"),

    MY_CARD(132, "myCard", "");

    private final int payWayId;

    private final String channelCode;

    /**
     * Empty for CHANNEL and MY_CARD; every other entry names a class under com.aq.sdk.payment.imp.
     */
    private final String className;

    PaymentType(int payWayId, String channelCode, String className) {
        this.payWayId = payWayId;
        this.channelCode = channelCode;
        this.className = className;
    }

    public int getPayWayId() {
        return payWayId;
    }

    public String getChannelCode() {
        return channelCode;
    }

    public String getClassName() {
        return className;
    }
}
