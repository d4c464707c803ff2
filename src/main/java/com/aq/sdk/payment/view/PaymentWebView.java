/*
 * A WebView for one third-party payment page that tells a LoadResultCallBack when the flow ends or
 * when the main page fails. It checks every finished page load against the return address fixed at
 * construction.
 */
package com.aq.sdk.payment.view;

import android.annotation.SuppressLint;
import android.app.Activity;
import android.graphics.Bitmap;
import android.webkit.WebResourceError;
import android.webkit.WebResourceRequest;
import android.webkit.WebView;
import android.webkit.WebViewClient;

import com.aq.sdk.base.utils.LogUtil;
import com.aq.sdk.internal.AbSdkImpl;
import com.aq.sdk.payment.callback.LoadResultCallBack;
import com.aq.sdk.payment.constant.PaymentType;

/**
 * 第三方支付网页：支付方跳回 {host}/sdk/pay/return/{channelCode} 时支付流程结束（onPageFinished），
 * 主页面加载失败时回调 onReceivedError
 */
public class PaymentWebView extends WebView {
    private final String returnUrl;
    private LoadResultCallBack loadResultCallBack;

    @SuppressLint("SetJavaScriptEnabled")
    public PaymentWebView(Activity activity, PaymentType paymentType) {
        super(activity);
        // Built once from the host, so init must have loaded the config first; e.g. host h and
        // channel code c give h/sdk/pay/return/c.
        returnUrl = AbSdkImpl.getInstance().getHost() + "/sdk/pay/return/" + paymentType.getChannelCode();
        getSettings().setJavaScriptEnabled(true);
        getSettings().setDomStorageEnabled(true);
        setWebViewClient(new WebViewClient() {
            @Override
            public void onPageStarted(WebView view, String url, Bitmap favicon) {
                LogUtil.iT("PaymentWebView", "load " + url);
            }

            @Override
            public void onPageFinished(WebView view, String url) {
                // A prefix match lets return pages with query strings count, and nothing fires
                // before a callback is set.
                if (url != null && url.startsWith(returnUrl) && loadResultCallBack != null) {
                    loadResultCallBack.onPageFinished(url);
                }
            }

            @Override
            public void onReceivedError(WebView view, WebResourceRequest request, WebResourceError error) {
                // Sub-resource failures such as images are ignored; only an error on the main
                // document is reported.
                if (request.isForMainFrame() && loadResultCallBack != null) {
                    loadResultCallBack.onReceivedError(error.getErrorCode(), String.valueOf(error.getDescription()));
                }
            }
        });
    }

    public void setLoadResultCallBack(LoadResultCallBack callBack) {
        loadResultCallBack = callBack;
    }
}
