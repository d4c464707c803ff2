/*
 * One pay method; toString shows only id and name, leaving out both icon URLs.
 */
package com.aq.sdk.base.pay.model;

/**
 * 支付方式信息
 */
public class PaymentInfo {
    public int id;
    public String name;
    public String iconUrl;
    public String discountIconUrl;

    @Override
    public String toString() {
        return "PaymentInfo{id=" + id + ", name=" + name + "}";
    }
}
