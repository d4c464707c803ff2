/*
 * Handles a DukPay purchase by asking the server to create or update an order, then showing the
 * payment URL from the reply in PaymentActivity. Whether pay creates or updates depends on whether
 * the PayInfo already holds an SDK order id. Each task gets a ThirdOrderCallback first. Success
 * writes server values into the shared PayInfo before the launch, while failure or a missing URL
 * cancels via PaymentManager.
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

public class DukPayment extends BasePluginPayAdapter {

    private static final String TAG = DukPayment.class.getSimpleName();

    /**
     * extraParam key whose value is the payment page URL.
     */
    private final String key_sdk_url = "payUrl";

    /**
     * Passed to the order tasks as their context and used to start PaymentActivity.
     */
    private final Activity mContext;


    public DukPayment(Activity context) {
        this.mContext = context;
    }

    @Override
    public void pay(final PayInfo payInfo) {
        OrderRequestData<BaseVerifyInfo> data = PayUtils.getOrderRequestData(payInfo);
        // Replaced with an empty BaseVerifyInfo, so this channel sends no verification payload.
        data.verifyInfo = new BaseVerifyInfo();
        // The update branch is reached once payClient's success callback has saved a server order
        // id on this same PayInfo.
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
                // Any order failure cancels the whole pay flow.
                PaymentManager.getInstance().cancelPay();
            }

            @Override
            public void onOrderSuccess(ThirdOrderResponseData responseData) {
                Map<String, String> extra = responseData.extraParam;
                // A missing map or a null URL cancels before PayInfo is touched.
                if (extra == null || extra.get(key_sdk_url) == null) {
                    LogUtil.iT(TAG, "sdkUrl 为空，请检查配置: ");
                    PaymentManager.getInstance().cancelPay();
                    return;
                }
                // Only creation writes the id, because the update path already has one.
                payParam.setSdkOrderId(responseData.orderId);
                // Both fields change together, and only when the server sends a price above 0 and
                // a non-blank currency code; otherwise the caller's amount stands.
                if (responseData.price > 0 && !TextUtils.isEmpty(responseData.currencyCode)) {
                    payParam.setCpPrice(responseData.price);
                    payParam.setCurrency(responseData.currencyCode);
                }
                String sdkUrl = extra.get(key_sdk_url);
                // Key presence was checked above, so this stops only an empty URL, and it cancels
                // after logging without opening the page.
                if (TextUtils.isEmpty(sdkUrl)) {
                    LogUtil.iT(TAG, "sdkUrl 为空，请检查配置: ");
                    PaymentManager.getInstance().cancelPay();
                    return;
                }
                LogUtil.iT(TAG, "打开支付界面:" + sdkUrl);
                PaymentActivity.startPaymentActivity(mContext, payParam, PaymentType.DUK_PAY, sdkUrl);
            }
        });
        // Fires the request, and onOrderSuccess or onOrderFail runs later.
        task.generateOrder(mContext, payParam, PaymentType.DUK_PAY.getChannelCode(), data);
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
                // Update responses get the same price rule, but the order id is left as it was.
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
                PaymentActivity.startPaymentActivity(mContext, payParam, PaymentType.DUK_PAY, sdkUrl);
            }
        });
        task.updateOrder(mContext, payParam, PaymentType.DUK_PAY.getChannelCode(), data);
    }

    @Override
    public String getPurchaseSdkInfo(Context context) {
        return "";
    }
}
