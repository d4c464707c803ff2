/*
 * Serializable order record. It holds product id, business payload, backend order id, amount,
 * currency, pay type, quantity, a subscription status, and the flags for sandbox, unconsumed and
 * locally configured price. Constructors cover the cases where only some fields are known, and
 * every field stays mutable through setters afterwards.
 */
package com.dc.angry.api.bean.service.pay.data;

import java.io.Serializable;

/**
 * 包含生成时候需要的基础数据
 * 和一些订单的属性内容
 */
public class PayOrderInfo implements Serializable {
    private String productId;
    private String payload;     //业务透传
    private String orderId;     //后台订单ID
    private float payAmount;    //价格
    private String payCurrency; //币种
    private String payType;     //支付类型
    /**
     * Defaults to 1, so each constructor here leaves a quantity of one unless setQuantity is
     * called.
     */
    private int quantity = 1;

    private boolean isSandBoxPay;   //是否是测试
    private boolean isUnconsumed;
    /**
     * 价格是否来自本地配置
     */
    private boolean priceFromLocalConfig = true;

    public PayOrderInfo() {
    }

    public PayOrderInfo(String orderId, boolean isSandBoxPay, float payAmount, String payCurrency) {
        // Delegates with subscribeStatus 0 and priceFromLocalConfig true. For example, ("o1",
        // false, 6.0f, "USD") gives an order with amount 6.0, currency USD and status 0.
        this(orderId, isSandBoxPay, 0, payAmount, payCurrency, true);
    }

    /**
     * Leaves payAmount at 0, payCurrency null and subscribeStatus 0.
     */
    public PayOrderInfo(String orderId, boolean isSandBoxPay) {
        this.orderId = orderId;
        this.isSandBoxPay = isSandBoxPay;
    }

    public PayOrderInfo(String orderId, boolean isSandBoxPay, int subscribeStatus, float payAmount, String payCurrency, boolean priceFromLocalConfig) {
        this.orderId = orderId;
        this.isSandBoxPay = isSandBoxPay;
        this.subscribeStatus = subscribeStatus;
        this.payAmount = payAmount;
        this.payCurrency = payCurrency;
        this.priceFromLocalConfig = priceFromLocalConfig;
    }

    public boolean getIsSandBoxPay() {
        return isSandBoxPay;
    }

    public boolean getIsUnconsumed() {
        return isUnconsumed;
    }

    public String getOrderId() {
        return orderId;
    }

    public float getPayAmount() {
        return payAmount;
    }

    public String getPayCurrency() {
        return payCurrency;
    }

    public String getPayType() {
        return payType;
    }

    public String getPayload() {
        return payload;
    }

    public String getProductId() {
        return productId;
    }

    public int getQuantity() {
        return quantity;
    }

    public void setIsSandBoxPay(boolean sandBoxPay) {
        isSandBoxPay = sandBoxPay;
    }

    public void setIsUnconsumed(boolean unconsumed) {
        isUnconsumed = unconsumed;
    }

    public void setOrderId(String orderId) {
        this.orderId = orderId;
    }

    public void setPayAmount(float payAmount) {
        this.payAmount = payAmount;
    }

    public void setPayCurrency(String payCurrency) {
        this.payCurrency = payCurrency;
    }

    public void setPayType(String payType) {
        this.payType = payType;
    }

    public void setPayload(String payload) {
        this.payload = payload;
    }

    public void setProductId(String productId) {
        this.productId = productId;
    }

    public void setQuantity(int quantity) {
        this.quantity = quantity;
    }

    public boolean isPriceFromLocalConfig() {
        return priceFromLocalConfig;
    }

    public void setPriceFromLocalConfig(boolean priceFromLocalConfig) {
        this.priceFromLocalConfig = priceFromLocalConfig;
    }

    public int getSubscribeStatus() {
        return subscribeStatus;
    }

    public void setSubscribeStatus(int subscribeStatus) {
        this.subscribeStatus = subscribeStatus;
    }

    /**
     * Although declared last, this field is an instance field, so the constructors above can
     * assign it. It defaults to 0 and is included in the serialized form.
     */
    private int subscribeStatus;
}
