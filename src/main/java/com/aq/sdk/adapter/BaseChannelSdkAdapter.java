/*
 * Base for one pay channel. getChannelPayInfo creates the order on the server under this channel's
 * name, stores the returned order id in the PayInfo and hands the answer to the subclass.
 * queryOrder later asks the server for the order state and reports success or failure through
 * AbSdkImpl. Both requests go through NetApiClient, so their callbacks run on the main thread.
 */
package com.aq.sdk.adapter;

import android.app.Activity;

import com.aq.sdk.base.NetApiClient;
import com.aq.sdk.base.interfaces.ITaskListener;
import com.aq.sdk.base.model.ResponseResult;
import com.aq.sdk.base.model.SdkConfig;
import com.aq.sdk.base.pay.model.BaseVerifyInfo;
import com.aq.sdk.base.pay.model.OrderRequestData;
import com.aq.sdk.base.pay.model.ThirdOrderResponseData;
import com.aq.sdk.internal.AbSdkImpl;
import com.aq.sdk.itfaces.IOrderFailCallBack;
import com.aq.sdk.model.PayInfo;
import com.aq.sdk.payment.utils.PayUtils;
import com.google.gson.JsonObject;

/**
 * 渠道支付适配：在发行服务端下单与查单，支付结果经 AbSdkImpl 回调游戏
 */
public abstract class BaseChannelSdkAdapter {
    /**
     * Used as the channel segment of the order URL, for example order/create/v1/<channelName>.
     */
    protected final String channelName;
    /**
     * Only stored here by setPayInfo; subclasses decide how it is used.
     */
    protected PayInfo payInfo;

    public BaseChannelSdkAdapter(String channelName) {
        this.channelName = channelName;
    }

    public abstract void initSdk(Activity activity, SdkConfig sdkConfig);

    public abstract void pay(PayInfo payInfo);

    /** Goes on with an order the server created for this channel. */
    protected abstract void parseChannelPayInfo(ThirdOrderResponseData result);

    public void setPayInfo(PayInfo payInfo) {
        this.payInfo = payInfo;
    }

    public void onChannelPaySuccess(PayInfo payInfo) {
        AbSdkImpl.getInstance().onPaySuccess(payInfo);
    }

    public void onChannelPayFail(PayInfo payInfo, String msg) {
        AbSdkImpl.getInstance().onPayFail(payInfo, msg);
    }

    /** Creates the order on the server; its id goes to payInfo, then parseChannelPayInfo. */
    public void getChannelPayInfo(BaseVerifyInfo verifyInfo, PayInfo payInfo, IOrderFailCallBack failCallBack) {
        // The request is built from the pay info first, and the channel's verification fields are
        // attached afterwards.
        OrderRequestData<BaseVerifyInfo> data = PayUtils.getOrderRequestData(payInfo);
        data.verifyInfo = verifyInfo;
        NetApiClient.generateOrderByVersion(AbSdkImpl.getInstance().getActivity(), 1, channelName, data,
                new ITaskListener<ThirdOrderResponseData>() {
                    @Override
                    public void onSuccess(ResponseResult<ThirdOrderResponseData> result) {
                        // Both a success code and non-null data are needed; otherwise the server's
                        // answer goes unchanged to failCallBack.
                        if (result.success() && result.data != null) {
                            payInfo.setSdkOrderId(result.data.orderId);
                            parseChannelPayInfo(result.data);
                        } else {
                            failCallBack.onOrderFail(result);
                        }
                    }

                    @Override
                    public void onFailed(Throwable throwable) {
                        // Network and parse errors are wrapped in a result with code "-1", so
                        // failCallBack receives one shape for every failure.
                        ResponseResult<ThirdOrderResponseData> result = new ResponseResult<>();
                        result.code = "-1";
                        result.tips = "下单失败: " + throwable.getMessage();
                        failCallBack.onOrderFail(result);
                    }
                });
    }

    /** Asks the server whether the order was paid and tells the game. */
    public void queryOrder(Activity activity, PayInfo payInfo) {
        JsonObject body = new JsonObject();
        body.addProperty("userId", AbSdkImpl.getInstance().getUserId());
        body.addProperty("token", AbSdkImpl.getInstance().getToken());
        body.addProperty("orderId", payInfo.getSdkOrderId());
        NetApiClient.queryOrder(activity, body, new ITaskListener<JsonObject>() {
            @Override
            public void onSuccess(ResponseResult<JsonObject> result) {
                // Only status 1 counts as paid; any other status, an error code or empty data is
                // reported as unpaid.
                if (result.success() && result.data != null && result.data.get("status").getAsInt() == 1) {
                    onChannelPaySuccess(payInfo);
                } else {
                    onChannelPayFail(payInfo, "订单未支付，支付取消");
                }
            }

            @Override
            public void onFailed(Throwable throwable) {
                // A failed query is reported to the game as a failed pay.
                onChannelPayFail(payInfo, "订单查询失败");
            }
        });
    }
}
