/*
 * Base for third-party pay plugins: starting a purchase and giving its extra purchase data.
 */
package com.aq.sdk.adapter;

import android.content.Context;

import com.aq.sdk.model.PayInfo;

/**
 * 第三方支付插件
 */
public abstract class BasePluginPayAdapter {
    public abstract void pay(PayInfo payInfo);

    public abstract String getPurchaseSdkInfo(Context context);
}
