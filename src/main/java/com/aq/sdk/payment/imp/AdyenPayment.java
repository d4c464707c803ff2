/*
 * Sends an Adyen purchase through the server order tasks, then opens PaymentActivity on a payment
 * URL the server returns. pay chooses creation when the PayInfo has no SDK order id and update
 * otherwise, and each path registers a ThirdOrderCallback before starting its task. A successful
 * callback copies server values into the shared PayInfo and launches the page, while a failure or
 * a missing URL calls PaymentManager.cancelPay.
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
 * Adyen 支付渠道
 */
public class AdyenPayment extends BasePluginPayAdapter {

    private static final String TAG = AdyenPayment.class.getSimpleName();

    /**
     * Key looked up in the response's extraParam map to find the URL handed to PaymentActivity.
     */
    private final String key_sdk_url = "payUrl";

    /**
     * Used both as the context for the order tasks and as the activity that starts
     * PaymentActivity.
     */
    private final Activity mContext;


    public AdyenPayment(Activity context) {
        this.mContext = context;
    }


    @Override
    public void pay(final PayInfo payInfo) {
        OrderRequestData<BaseVerifyInfo> data = PayUtils.getOrderRequestData(payInfo);
        // Filled with an empty BaseVerifyInfo, so no verification data goes with the request.
        data.verifyInfo = new BaseVerifyInfo();
        // Once payClient's success callback stores the server order id on this PayInfo, a later
        // pay call with the same object takes the update branch.
        if (TextUtils.isEmpty(payInfo.getSdkOrderId())) {
            //创建订单
            payClient(payInfo, data);
        } else {
            // 更新订单
            updateOrder(payInfo, data);
        }
    }


    /**
     * 客户端请求下单支付
     */
    private void payClient(final PayInfo payParam, OrderRequestData<BaseVerifyInfo> data) {
        LogUtil.iT(TAG, "payClient");
        ThirdPayGenerateOrderTask task = new ThirdPayGenerateOrderTask();
        task.setGenerateOrderCallback(new ThirdOrderCallback() {
            @Override
            public void onOrderFail(String msg) {
                LogUtil.iT(TAG, "msg:" + msg);
                PaymentManager.getInstance().cancelPay();
            }

            @Override
            public void onOrderSuccess(ThirdOrderResponseData responseData) {
                Map<String, String> extra = responseData.extraParam;
                // A null map or a null URL aborts the purchase before any PayInfo field changes.
                if (extra == null || extra.get(key_sdk_url) == null) {
                    LogUtil.iT(TAG, "sdkUrl 为空，请检查配置: ");
                    PaymentManager.getInstance().cancelPay();
                    return;
                }
                // Only the creation path records the order id, because updateOrder runs only when
                // one is already set.
                payParam.setSdkOrderId(responseData.orderId);
                // Server price and currency replace the caller's only together, so a price of 0 or
                // a blank currency code leaves both unchanged.
                if (responseData.price > 0 && !TextUtils.isEmpty(responseData.currencyCode)) {
                    payParam.setCpPrice(responseData.price);
                    payParam.setCurrency(responseData.currencyCode);
                }
                String sdkUrl = extra.get(key_sdk_url);
                // The earlier check already proved the key present, so only an empty value reaches
                // here, and it logs, cancels the pay and returns without opening the page.
                if (TextUtils.isEmpty(sdkUrl)) {
                    LogUtil.iT(TAG, "sdkUrl 为空，请检查配置: ");
                    PaymentManager.getInstance().cancelPay();
                    return;
                }
                LogUtil.iT(TAG, "打开支付界面:" + sdkUrl);
                PaymentActivity.startPaymentActivity(mContext, payParam, PaymentType.ADYEN, sdkUrl);
            }
        });
        // Starts the request, and its outcome arrives later through the callback set above.
        task.generateOrder(mContext, payParam, PaymentType.ADYEN.getChannelCode(), data);
    }

    /**
     * 更新已有订单
     */
    private void updateOrder(final PayInfo payParam, OrderRequestData<BaseVerifyInfo> data) {
        LogUtil.iT(TAG, "updateOrder");
        ThirdPayUpdateOrderTask task = new ThirdPayUpdateOrderTask();
        task.setUpdateOrderCallback(new ThirdOrderCallback() {
            @Override
            public void onOrderFail(String msg) {
                LogUtil.iT(TAG, "msg:" + msg);
                PaymentManager.getInstance().cancelPay();
            }

            @Override
            public void onOrderSuccess(ThirdOrderResponseData responseData) {
                // The update response goes through the same guards as in creation.
                Map<String, String> extra = responseData.extraParam;
                if (extra == null || extra.get(key_sdk_url) == null) {
                    LogUtil.iT(TAG, "sdkUrl 为空，请检查配置: ");
                    PaymentManager.getInstance().cancelPay();
                    return;
                }
                if (responseData.price > 0 && !TextUtils.isEmpty(responseData.currencyCode)) {
                    payParam.setCpPrice(responseData.price);
                    payParam.setCurrency(responseData.currencyCode);
                }
                String sdkUrl = extra.get(key_sdk_url);
                if (TextUtils.isEmpty(sdkUrl)) {
                    LogUtil.iT(TAG, "sdkUrl 为空，请检查配置: ");
                    PaymentManager.getInstance().cancelPay();
                    return;
                }
                PaymentActivity.startPaymentActivity(mContext, payParam, PaymentType.ADYEN, sdkUrl);
            }
        });
        task.updateOrder(mContext, payParam, PaymentType.ADYEN.getChannelCode(), data);
    }

    @Override
    public String getPurchaseSdkInfo(Context context) {
        return "";
    }
}
