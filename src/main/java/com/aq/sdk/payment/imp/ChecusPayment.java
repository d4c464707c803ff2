/*
 * Runs a Checus purchase by creating or updating a server order and then loading the returned
 * payment URL in PaymentActivity. pay decides the route from the PayInfo's SDK order id: empty
 * means create, otherwise update. Both routes attach a ThirdOrderCallback to their task before the
 * request starts. The callback either fills the shared PayInfo and launches the page or cancels
 * through PaymentManager.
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

public class ChecusPayment extends BasePluginPayAdapter {

    private static final String TAG = ChecusPayment.class.getSimpleName();

    /**
     * Name of the extraParam entry that holds the URL the payment page loads.
     */
    private final String key_sdk_url = "payUrl";


    /**
     * Kept from construction, and both the order tasks and the PaymentActivity launch receive it.
     */
    private final Activity mContext;


    public ChecusPayment(Activity context) {
        this.mContext = context;
    }

    @Override
    public void pay(final PayInfo payInfo) {
        OrderRequestData<BaseVerifyInfo> data = PayUtils.getOrderRequestData(payInfo);
        // An empty BaseVerifyInfo is attached, so the request carries no verification fields for
        // this channel.
        data.verifyInfo = new BaseVerifyInfo();
        // A null or empty id routes to creation, and after a successful creation stores the id on
        // this PayInfo, paying again with it routes to update.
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
                // A failed order request ends the purchase through the payment manager instead of
                // opening any page.
                PaymentManager.getInstance().cancelPay();
            }

            @Override
            public void onOrderSuccess(ThirdOrderResponseData responseData) {
                Map<String, String> extra = responseData.extraParam;
                // Without the map or a non-null URL the flow is cancelled, leaving PayInfo as it
                // was.
                if (extra == null || extra.get(key_sdk_url) == null) {
                    LogUtil.iT(TAG, "sdkUrl 为空，请检查配置: ");
                    PaymentManager.getInstance().cancelPay();
                    return;
                }
                // Recorded only here, because updateOrder is reached only when the id already
                // exists.
                payParam.setSdkOrderId(responseData.orderId);
                // Price and currency are overwritten as a pair, only when the price is above 0 and
                // the code is non-blank, so a price of 0 keeps the caller's values.
                if (responseData.price > 0 && !TextUtils.isEmpty(responseData.currencyCode)) {
                    payParam.setCpPrice(responseData.price);
                    payParam.setCurrency(responseData.currencyCode);
                }
                String sdkUrl = extra.get(key_sdk_url);
                // The key is present at this point, so this catches only an empty string, and that
                // case logs and stops without launching PaymentActivity.
                if (TextUtils.isEmpty(sdkUrl)) {
                    LogUtil.iT(TAG, "sdkUrl 为空，请检查配置: ");
                    PaymentManager.getInstance().cancelPay();
                    return;
                }
                LogUtil.iT(TAG, "打开支付界面:" + sdkUrl);
                PaymentActivity.startPaymentActivity(mContext, payParam, PaymentType.CHECUS, sdkUrl);
            }
        });
        // The result comes back later through the callback registered above.
        task.generateOrder(mContext, payParam, PaymentType.CHECUS.getChannelCode(), data);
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
                PaymentActivity.startPaymentActivity(mContext, payParam, PaymentType.CHECUS, sdkUrl);
            }
        });
        task.updateOrder(mContext, payParam, PaymentType.CHECUS.getChannelCode(), data);
    }

    @Override
    public String getPurchaseSdkInfo(Context context) {
        return "";
    }
}
