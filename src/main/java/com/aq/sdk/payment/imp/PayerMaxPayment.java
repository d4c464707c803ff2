/*
 * Starts a PayerMax payment and opens PaymentActivity on the pay URL the server returns. If the
 * PayInfo has no SDK order id, a new server order is generated; otherwise the existing order is
 * updated. payClient and updateOrder each create a fresh task, register a ThirdOrderCallback on it
 * and only then fire the request. Every failure, from a network error to a missing URL, ends in
 * PaymentManager.cancelPay. The only success path launches PaymentActivity with
 * PaymentType.PAYER_MAX.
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
 * PayerMax 第三方支付
 */
public class PayerMaxPayment extends BasePluginPayAdapter {

    private static final String TAG = "PayerMaxPayment";
    /**
     * Activity given at construction; it is the context for the order requests and also the one
     * that launches PaymentActivity.
     */
    private final Activity mContext;
    /**
     * Key read from the server's extraParam map to find the page PaymentActivity should open.
     */
    private final String KEY_SDK_URL = "payUrl";

    public PayerMaxPayment(Activity context) {
        super();
        this.mContext = context;
    }

    @Override
    public void pay(PayInfo payInfo) {
        // Both paths send this same request body, with verifyInfo replaced by an empty
        // BaseVerifyInfo before sending.
        OrderRequestData orderRequestData = PayUtils.getOrderRequestData(payInfo);
        BaseVerifyInfo verifyInfo = new BaseVerifyInfo();
        orderRequestData.verifyInfo = verifyInfo;
        // An empty SDK order id means no server order exists yet, so one is generated; otherwise
        // the existing order is updated instead of creating a second one.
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
        // The callback is set before generateOrder runs, because with no callback the task only
        // logs and nothing cancels the pay.
        thirdPayGenerateOrderTask.setGenerateOrderCallback(new ThirdOrderCallback() {
            @Override
            public void onOrderFail(String msg) {
                LogUtil.iT(TAG, "msg:" + msg);
                PaymentManager.getInstance().cancelPay();
            }

            @Override
            public void onOrderSuccess(ThirdOrderResponseData bean) {
                Map<String, String> extraParam = bean.extraParam;
                // Needs both a map and a non-null payUrl entry; an empty string passes here but
                // fails the isEmpty test below, so either way the pay is cancelled.
                if (extraParam != null && extraParam.get(KEY_SDK_URL) != null) {
                    // Storing the order id on the PayInfo means a later pay call with this same
                    // object takes the update path.
                    payParam.setSdkOrderId(bean.orderId);
                    // Server price and currency replace the caller's only as a pair: price 0, or
                    // price 5 with an empty currency, keeps both original values.
                    if (bean.price > 0 && !TextUtils.isEmpty(bean.currencyCode)) {
                        payParam.setCpPrice(bean.price);
                        payParam.setCurrency(bean.currencyCode);
                    }
                    String sdkUrl = extraParam.get(KEY_SDK_URL);
                    if (!TextUtils.isEmpty(sdkUrl)) {
                        LogUtil.iT(TAG, "打开支付界面:" + sdkUrl);
                        PaymentActivity.startPaymentActivity(mContext, payParam, PaymentType.PAYER_MAX, sdkUrl);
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
        // The channel code tells the server which provider the order is for; the result arrives
        // through the callback above.
        thirdPayGenerateOrderTask.generateOrder(mContext, payParam, PaymentType.PAYER_MAX.getChannelCode(), orderRequestData);

    }

    /**
     * Success here does not set the SDK order id, because pay only calls this when one is already
     * present.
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
                if (extraParam != null && extraParam.get(KEY_SDK_URL) != null) {
                    if (bean.price > 0 && !TextUtils.isEmpty(bean.currencyCode)) {
                        payParam.setCpPrice(bean.price);
                        payParam.setCurrency(bean.currencyCode);
                    }
                    String sdkUrl = extraParam.get(KEY_SDK_URL);
                    if (!TextUtils.isEmpty(sdkUrl)) {
                        PaymentActivity.startPaymentActivity(mContext, payParam, PaymentType.PAYER_MAX, sdkUrl);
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
        thirdPayUpdateOrderTask.updateOrder(mContext, payParam, PaymentType.PAYER_MAX.getChannelCode(), orderRequestData);
    }

    @Override
    public String getPurchaseSdkInfo(Context context) {
        // No purchase SDK info is supplied; an empty string is always returned.
        return "";
    }
}
