/*
 * Runs a TTH payment: gets a pay URL from the server for this PayInfo and opens PaymentActivity on
 * it. pay chooses between generating a new server order and updating an existing one. The choice
 * depends on whether the PayInfo already carries an SDK order id. Each path builds a fresh task,
 * registers its ThirdOrderCallback, then sends the request. All failures end in
 * PaymentManager.cancelPay, and success launches PaymentActivity with PaymentType.TTH.
 */
package com.aq.sdk.payment.imp;

import android.app.Activity;
import android.content.Context;
import android.text.TextUtils;

import com.aq.sdk.adapter.BasePluginPayAdapter;
import com.aq.sdk.base.pay.model.BaseVerifyInfo;
import com.aq.sdk.base.pay.model.OrderRequestData;
import com.aq.sdk.base.pay.model.ThirdOrderResponseData;
import com.aq.sdk.base.utils.LogUtil;
import com.aq.sdk.model.PayInfo;
import com.aq.sdk.payment.PaymentManager;
import com.aq.sdk.payment.activity.PaymentActivity;
import com.aq.sdk.payment.callback.ThirdOrderCallback;
import com.aq.sdk.payment.constant.PaymentType;
import com.aq.sdk.payment.task.ThirdPayGenerateOrderTask;
import com.aq.sdk.payment.task.ThirdPayUpdateOrderTask;
import com.aq.sdk.payment.utils.PayUtils;

import java.util.Map;

/**
 * TTH第三方支付
 */
public class TthPayment extends BasePluginPayAdapter {

    private static final String TAG = "TthPayment";
    /**
     * Activity used for the network requests and as the context that starts PaymentActivity.
     */
    private final Activity mContext;
    /**
     * Key of the pay URL inside the server response's extraParam map.
     */
    private final String key_sdk_url = "payUrl";


    public TthPayment(Activity context) {
        super();
        this.mContext = context;
    }

    @Override
    public void pay(PayInfo payInfo) {
        // The request body gets an empty BaseVerifyInfo before either the generate or the update
        // request is sent.
        OrderRequestData orderRequestData = PayUtils.getOrderRequestData(payInfo);
        BaseVerifyInfo verifyInfo = new BaseVerifyInfo();
        orderRequestData.verifyInfo = verifyInfo;
        // No SDK order id yet means a new order must be generated; an existing id is reused
        // through the update request.
        if (TextUtils.isEmpty(payInfo.getSdkOrderId())) {
            // 1. 获取订单
            payClient(payInfo, orderRequestData);
        } else {
            updateOrder(payInfo, orderRequestData);
        }
    }

    private void payClient(final PayInfo payParam, OrderRequestData<BaseVerifyInfo> orderRequestData) {
        LogUtil.iT(TAG, "payClient");
        //获取订单
        ThirdPayGenerateOrderTask thirdPayGenerateOrderTask = new ThirdPayGenerateOrderTask();
        // The callback must be registered before generateOrder, since a task without one only logs
        // the result.
        thirdPayGenerateOrderTask.setGenerateOrderCallback(new ThirdOrderCallback() {
            @Override
            public void onOrderFail(String msg) {
                LogUtil.iT(TAG, "msg:" + msg);
                PaymentManager.getInstance().cancelPay();
            }

            @Override
            public void onOrderSuccess(ThirdOrderResponseData bean) {
                Map<String, String> extraParam = bean.extraParam;
                // A null map or a null payUrl entry cancels at once; an empty payUrl is cancelled
                // by the isEmpty test below instead.
                if (extraParam != null && extraParam.get(key_sdk_url) != null) {
                    // Saving the order id here makes the next pay call with this PayInfo go
                    // through updateOrder.
                    payParam.setSdkOrderId(bean.orderId);
                    // The server's amount overrides the caller's only when price is above zero and
                    // currency is non-empty, e.g. price 0 leaves the caller's price and currency
                    // unchanged.
                    if (bean.price > 0 && !TextUtils.isEmpty(bean.currencyCode)) {
                        payParam.setCpPrice(bean.price);
                        payParam.setCurrency(bean.currencyCode);
                    }
                    String sdkUrl = extraParam.get(key_sdk_url);
                    if (!TextUtils.isEmpty(sdkUrl)) {
                        LogUtil.iT(TAG, "打开支付界面:" + sdkUrl);
                        PaymentActivity.startPaymentActivity(mContext, payParam, PaymentType.TTH, sdkUrl);
                    } else {
                        LogUtil.iT(TAG, "sdkUrl 为空，请检查配置: ");
                        PaymentManager.getInstance().cancelPay();
                    }
                } else {
                    LogUtil.iT(TAG, "sdkUrl 为空，请检查配置: ");
                    PaymentManager.getInstance().cancelPay();
                }
            }
        });
        // The TTH channel code selects the provider on the server; the reply is delivered to the
        // callback set above.
        thirdPayGenerateOrderTask.generateOrder(mContext, payParam, PaymentType.TTH.getChannelCode(), orderRequestData);

    }

    /**
     * The SDK order id is left untouched on success, since pay only reaches this path when it is
     * already set.
     */
    private void updateOrder(PayInfo payParam, OrderRequestData<BaseVerifyInfo> orderRequestData) {
        LogUtil.iT(TAG, "updateOrder");
        //更新订单
        ThirdPayUpdateOrderTask thirdPayUpdateOrderTask = new ThirdPayUpdateOrderTask();
        thirdPayUpdateOrderTask.setUpdateOrderCallback(new ThirdOrderCallback() {
            @Override
            public void onOrderFail(String msg) {
                LogUtil.iT(TAG, "msg:" + msg);
                PaymentManager.getInstance().cancelPay();
            }

            @Override
            public void onOrderSuccess(ThirdOrderResponseData bean) {
                Map<String, String> extraParam = bean.extraParam;
                if (extraParam != null && extraParam.get(key_sdk_url) != null) {
                    if (bean.price > 0 && !TextUtils.isEmpty(bean.currencyCode)) {
                        payParam.setCpPrice(bean.price);
                        payParam.setCurrency(bean.currencyCode);
                    }
                    String sdkUrl = extraParam.get(key_sdk_url);
                    if (!TextUtils.isEmpty(sdkUrl)) {
                        PaymentActivity.startPaymentActivity(mContext, payParam, PaymentType.TTH, sdkUrl);
                    } else {
                        LogUtil.iT(TAG, "sdkUrl 为空，请检查配置: ");
                        PaymentManager.getInstance().cancelPay();
                    }
                } else {
                    LogUtil.iT(TAG, "sdkUrl 为空，请检查配置: ");
                    PaymentManager.getInstance().cancelPay();
                }
            }
        });
        thirdPayUpdateOrderTask.updateOrder(mContext, payParam, PaymentType.TTH.getChannelCode(), orderRequestData);
    }

    @Override
    public String getPurchaseSdkInfo(Context context) {
        // Always an empty string; no purchase SDK info is supplied by this adapter.
        return "";
    }
}
