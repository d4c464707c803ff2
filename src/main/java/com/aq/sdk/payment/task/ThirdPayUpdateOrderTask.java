/*
 * Sends an update request for an existing order through NetApiClient and reports the outcome to
 * one ThirdOrderCallback. The callback must be set before updateOrder, which always uses order
 * version 1. A successful reply goes to onOrderSuccess. A failed reply or a network error goes to
 * onOrderFail.
 */
package com.aq.sdk.payment.task;

import android.app.Activity;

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
 * 第三方支付更新订单
 */
public class ThirdPayUpdateOrderTask {

    private static final String TAG = "ThirdPayUpdateOrderTask";

    /**
     * Set by setUpdateOrderCallback; if null, results are only logged and the caller hears
     * nothing.
     */
    private ThirdOrderCallback thirdOrderCallback;

    /**
     * 设置 更新订单回调接口
     *
     * @param callback 更新订单回调
     */
    public void setUpdateOrderCallback(ThirdOrderCallback callback) {
        this.thirdOrderCallback = callback;
    }


    /**
     * 更新订单
     *
     * @param activity  activity
     * @param info      支付参数
     * @param channelId 支付渠道
     * @param bodyData  订单验证参数
     */
    public void updateOrder(final Activity activity, final PayInfo info, String channelId, OrderRequestData<BaseVerifyInfo> bodyData) {
        // Version is fixed at 1; updateOrderByVersion takes any other.
        updateOrderByVersion(activity, info, 1, channelId, bodyData);
    }

    /**
     * 更新订单
     *
     * @param activity  activity
     * @param info      info
     * @param version   订单版本号
     * @param channelId 支付渠道
     * @param bodyData  下单信息
     */
    public void updateOrderByVersion(final Activity activity, final PayInfo info, int version, String channelId, OrderRequestData<BaseVerifyInfo> bodyData) {
        NetApiClient.updateOrderInfo(activity, version, channelId, bodyData, new ITaskListener<ThirdOrderResponseData>() {
            @Override
            public void onSuccess(ResponseResult<ThirdOrderResponseData> result) {
                LogUtil.iT(TAG, "updateOrderByVersion onSuccess,data: " + result.data);
                // No orderId check is made here, so on success result.data is handed on exactly as
                // the server sent it.
                if (result.success()) {
                    onOrderSuccess(result.data);
                } else {
                    onOrderFail(result.description);
                }
            }

            @Override
            public void onFailed(Throwable throwable) {
                // The exception message becomes the failure text; the callback runs before the log
                // line.
                onOrderFail(throwable.getMessage());
                LogUtil.iT(TAG, "e:" + throwable.getMessage());
            }
        });
    }

    private void onOrderFail(String msg) {
        if (thirdOrderCallback != null) {
            thirdOrderCallback.onOrderFail(msg);
        } else {
            LogUtil.iT(TAG, "onOrderFail updateOrderCallback 对象为空，请设置");
        }
    }

    private void onOrderSuccess(ThirdOrderResponseData data) {
        if (thirdOrderCallback != null) {
            thirdOrderCallback.onOrderSuccess(data);
        } else {
            LogUtil.iT(TAG, "onOrderSuccess updateOrderCallback 对象为空，请设置");
        }
    }
}
