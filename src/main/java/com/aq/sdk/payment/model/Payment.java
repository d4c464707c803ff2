/*
 * Pairs one configured pay way's display info with the plugin that carries it out; both are fixed
 * at construction.
 */
package com.aq.sdk.payment.model;

import com.aq.sdk.adapter.BasePluginPayAdapter;
import com.aq.sdk.base.pay.model.PaymentInfo;

/**
 * 一种支付方式：展示信息与其支付插件
 */
public class Payment {
    private final PaymentInfo paymentInfo;
    private final BasePluginPayAdapter plugin;

    public Payment(PaymentInfo paymentInfo, BasePluginPayAdapter plugin) {
        this.paymentInfo = paymentInfo;
        this.plugin = plugin;
    }

    public PaymentInfo getPaymentInfo() {
        return paymentInfo;
    }

    public BasePluginPayAdapter getPlugin() {
        return plugin;
    }

    /**
     * Reads the plugin's class, so plugin must not be null.
     */
    @Override
    public String toString() {
        return "Payment{" + paymentInfo + ", plugin=" + plugin.getClass().getSimpleName() + "}";
    }
}
