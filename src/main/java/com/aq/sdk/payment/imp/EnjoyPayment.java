/*
 * Completes an EnjoyPay purchase by having the server create a new order or update an existing
 * one, then opening the returned payment URL in PaymentActivity. The PayInfo's SDK order id picks
 * the route. Both routes hand their task a ThirdOrderCallback. On success it copies server data
 * into the shared PayInfo and starts the page, and on failure or an absent URL it calls
 * PaymentManager.cancelPay.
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

public class EnjoyPayment extends BasePluginPayAdapter {

    private static final String TAG = EnjoyPayment.class.getSimpleName();

    /**
     * Entry in extraParam that must hold the payment URL.
     */
    private final String key_sdk_url = "payUrl";


    /**
     * The activity that both order tasks run against and that launches PaymentActivity.
     */
    private final Activity mContext;


    public EnjoyPayment(Activity context) {
        this.mContext = context;
    }


    @Override
    public void pay(final PayInfo payInfo) {
        OrderRequestData<BaseVerifyInfo> data = PayUtils.getOrderRequestData(payInfo);
        // The request carries an empty BaseVerifyInfo rather than any receipt data.
        data.verifyInfo = new BaseVerifyInfo();
        // A blank id selects creation, and because a successful creation saves the server id on
        // this PayInfo, a repeat call with it selects update.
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
                // Failure of the server call abandons the purchase.
                PaymentManager.getInstance().cancelPay();
            }

            @Override
            public void onOrderSuccess(ThirdOrderResponseData responseData) {
                Map<String, String> extra = responseData.extraParam;
                // An absent map or a null URL means nothing can be shown, so the purchase is
                // cancelled before PayInfo changes.
                if (extra == null || extra.get(key_sdk_url) == null) {
                    LogUtil.iT(TAG, "sdkUrl 为空，请检查配置: ");
                    PaymentManager.getInstance().cancelPay();
                    return;
                }
                // Set only on creation, because the update path requires the id to exist already.
                payParam.setSdkOrderId(responseData.orderId);
                // The server's price and currency take effect only as a pair, with a price above 0
                // and a non-blank code, so a blank code keeps both caller values.
                if (responseData.price > 0 && !TextUtils.isEmpty(responseData.currencyCode)) {
                    payParam.setCpPrice(responseData.price);
                    payParam.setCurrency(responseData.currencyCode);
                }
                String sdkUrl = extra.get(key_sdk_url);
                // A non-null but empty URL gets past the first check and is stopped here, and the pay
                // is cancelled.
                if (TextUtils.isEmpty(sdkUrl)) {
                    LogUtil.iT(TAG, "sdkUrl 为空，请检查配置: ");
                    PaymentManager.getInstance().cancelPay();
                    return;
                }
                LogUtil.iT(TAG, "打开支付界面:" + sdkUrl);
                PaymentActivity.startPaymentActivity(mContext, payParam, PaymentType.ENJOY_PAY, sdkUrl);
            }
        });
        // The reply is delivered later to the callback above.
        task.generateOrder(mContext, payParam, PaymentType.ENJOY_PAY.getChannelCode(), data);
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
                // The update reply passes the same URL and price checks, and its order id is not
                // copied.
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
                PaymentActivity.startPaymentActivity(mContext, payParam, PaymentType.ENJOY_PAY, sdkUrl);
            }
        });
        task.updateOrder(mContext, payParam, PaymentType.ENJOY_PAY.getChannelCode(), data);
    }

    @Override
    public String getPurchaseSdkInfo(Context context) {
        return "";
    }
}
