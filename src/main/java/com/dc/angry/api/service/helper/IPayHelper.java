package com.dc.angry.api.service.helper;

import com.dc.angry.api.bean.service.pay.data.OrderStatus;

import com.dc.angry.api.bean.service.pay.data.OrderIdOnly;

import com.alibaba.fastjson.JSONObject;
import com.dc.angry.api.bean.pay.NativeProductInfo;
import com.dc.angry.api.bean.pay.RemoteProductItem;
import com.dc.angry.api.bean.service.pay.data.OrderIdWithExtra;
import com.dc.angry.api.bean.service.pay.data.OrderInfo;
import com.dc.angry.api.bean.service.pay.data.PayOrderInfo;
import com.dc.angry.api.interfaces.pay.IProductManager;
import com.dc.angry.api.service.external.IPayService;
import com.dc.angry.base.task.ITask;

import java.util.List;
import java.util.Map;

/**
 * The pay center over the gateway: creates an order, verifies a paid order (and an old-format
 * one), gives the order details of purchases, and reports the store's prices. Errors the pay
 * center answers are PayCenterException with its code; convertErrorFor* turn errors into PayEx.
 */
public interface IPayHelper {

    ITask<OrderIdWithExtra> createOrder(String entry, NativeProductInfo nativeProductInfo, IPayService.Role role, String payload, String payId, JSONObject cInfo, IProductManager productManager, Map<String, Object> extra, String releaseTag, String customNotifyUrl);

    ITask<PayOrderInfo> checkOrder(String entry, String token, String dcOrderId, String payId, String sign, String receipt, String type, IProductManager productManager, IPayService.Role role, Map<String, Object> extra, String releaseTag, String gameLoginIp);

    ITask<PayOrderInfo> checkOldOrder(String sign, String receipt, String orderId, NativeProductInfo nativeProductInfo);

    Throwable convertErrorForCreateOrder(Throwable e);

    Throwable convertErrorForCheckOrder(Throwable e);

    ITask<List<OrderInfo>> queryOrderInfoList(String entry, List<String> orderIdList);

    void sendLocalizationPriceDirtyDatum(String provider, Map<String, RemoteProductItem> remoteProductItemMap, String type);

    /** An error answered by the pay center, with its code and message. */
    class PayCenterException extends RuntimeException {
        private final Integer code;
        private final String userMessage;
        private final String extra;

        public PayCenterException(Integer code, String userMessage) {
            this(code, userMessage, null);
        }

        public PayCenterException(Integer code, String userMessage, String extra) {
            super("[code:" + code + "]" + userMessage);
            this.code = code;
            this.userMessage = userMessage;
            this.extra = extra;
        }

        /** The pay centre refused for anti-addiction rules (codes of the anti-addiction service: curfew, time used up, outside weekend hours). */
        public static boolean isAntiAuthFailed(Integer code) {
            return code != null && (code == 217 || code == 218 || code == 232);
        }

        public String getExtra() {
            return extra;
        }

        public Integer getCode() {
            return code;
        }

        public String getUserMessage() {
            return userMessage;
        }
    }

    ITask<PayOrderInfo> checkOrder(String entry, String token, String dcOrderId, String payId, JSONObject appInfoObject, String type, IProductManager productManager, IPayService.Role role, Map<String, Object> extra, String releaseTag);

    ITask<OrderStatus> queryOrderStatus(String spOrderId, String payId);

    ITask<OrderIdOnly> simpleCheckOrder(String sign, String receiptByBase64ForChannelId, String type);
}
