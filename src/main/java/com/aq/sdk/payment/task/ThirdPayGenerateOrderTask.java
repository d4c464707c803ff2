/*
 * Sends a new-order request through NetApiClient and reports the outcome to one
 * ThirdOrderCallback. Callers set the callback first, then call generateOrder, which always uses
 * order version 1. A successful reply carrying an order id goes to onOrderSuccess. Every other
 * outcome goes to onOrderFail.
 */
package com.aq.sdk.payment.task;

import android.app.Activity;
import android.text.TextUtils;

import com.aq.sdk.base.NetApiClient;
import com.aq.sdk.base.interfaces.ITaskListener;
import com.aq.sdk.base.model.ResponseResult;
import com.aq.sdk.base.pay.model.BaseVerifyInfo;
import com.aq.sdk.base.pay.model.OrderRequestData;
import com.aq.sdk.base.pay.model.ThirdOrderResponseData;
import com.aq.sdk.base.utils.LogUtil;
import com.aq.sdk.model.PayInfo;
import com.aq.sdk.payment.callback.ThirdOrderCallback;

/**
 * 第三方支付生成订单
 */
public class ThirdPayGenerateOrderTask {

    private static final String TAG = "ThirdPayGenerateOrderTask";

    /**
     * The caller's callback; when null, both outcomes are only logged and the caller is never
     * told.
     */
    private ThirdOrderCallback thirdOrderCallback;

    /**
     * 设置 生成订单回调接口
     *
     * @param callback 生成订单回调
     */
    public void setGenerateOrderCallback(ThirdOrderCallback callback) {
        this.thirdOrderCallback = callback;
    }


    /**
     * 生成订单
     *
     * @param activity  activity
     * @param info      支付参数
     * @param channelId 支付渠道
     * @param bodyData  订单验证参数
     */
    public void generateOrder(final Activity activity, final PayInfo info, String channelId, OrderRequestData<BaseVerifyInfo> bodyData) {
        // Version is fixed at 1; generateOrderByVersion accepts any other.
        generateOrderByVersion(activity, info, 1, channelId, bodyData);
    }

    /**
     * 生成订单
     *
     * @param activity  activity
     * @param info      info
     * @param version   订单版本号
     * @param channelId 支付渠道
     * @param bodyData  下单信息
     */
    public void generateOrderByVersion(final Activity activity, final PayInfo info, int version, String channelId, OrderRequestData<BaseVerifyInfo> bodyData) {
        NetApiClient.generateOrderByVersion(activity, version, channelId, bodyData, new ITaskListener<ThirdOrderResponseData>() {
            @Override
            public void onSuccess(ResponseResult<ThirdOrderResponseData> result) {
                LogUtil.iT(TAG, "onSuccess,data: " + result.data);
                // Success alone is not enough: a successful reply with an empty orderId is
                // reported as a failure, so onOrderSuccess always receives a non-empty order id.
                if (result.success()) {
                    if (!TextUtils.isEmpty(result.data.orderId)) {
                        onOrderSuccess(result.data);
                    } else {
                        onOrderFail("订单号为空，请检查后端代码");
                    }
                } else {
                    // The server's description becomes the failure message.
                    onOrderFail(result.description);
                }
            }

            @Override
            public void onFailed(Throwable throwable) {
                // The callback is told before the error is logged; the message may be null and is
                // passed on as is.
                onOrderFail(throwable.getMessage());
                LogUtil.iT(TAG, "e:" + throwable.getMessage());
            }
        });
    }

    private void onOrderFail(String msg) {
        if (thirdOrderCallback != null) {
            thirdOrderCallback.onOrderFail(msg);
        } else {
            LogUtil.iT(TAG, "onOrderFail GenerateOrderCallback 对象为空，请设置");
        }
    }

    private void onOrderSuccess(ThirdOrderResponseData data) {
        if (thirdOrderCallback != null) {
            thirdOrderCallback.onOrderSuccess(data);
        } else {
            LogUtil.iT(TAG, "onOrderSuccess GenerateOrderCallback 对象为空，请设置");
        }
    }
}
