/*
 * PaymentWebView reports main-frame load errors and arrivals at the return page here.
 */
package com.aq.sdk.payment.callback;

/**
 * 支付页面加载结果
 */
public interface LoadResultCallBack {
    void onReceivedError(int errorCode, String description);

    void onPageFinished(String url);
}
