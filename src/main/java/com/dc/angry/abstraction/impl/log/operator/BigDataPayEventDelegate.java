/*
 * Builds and sends big-data payment events for each stage of a purchase: start, order creation,
 * order verification and the third-party payment step. Each public stage method copies the
 * caller's client_info into a JSON object and fills order_id, pay_type_id and client_pay_code
 * where they are missing. On failures, client_pay_code comes from the error and the stage flags.
 * sendEvent then adds the current user id, turns the object into a string under event_payload, and
 * passes it as a client_sdk_event to the monitor service. Both services are looked up on first use
 * and cached in static fields, and the separate eventPayload map is only set, read and cleared
 * here.
 */
package com.dc.angry.abstraction.impl.log.operator;

import android.text.TextUtils;

import com.alibaba.fastjson.JSONObject;
import com.dc.angry.api.gateway.IBaseGatewayService;
import com.dc.angry.api.service.ServiceFinderProxy;
import com.dc.angry.api.service.external.IBigDataMonitorService;
import com.dc.angry.api.service.helper.IPayHelper;
import com.dc.angry.api.service.internal.IUserService;

import java.util.HashMap;
import java.util.Map;

/**
 * 大数据支付流水埋点，上报支付各阶段事件
 */

public class BigDataPayEventDelegate {
    /**
     * Merged extension and report data, kept from setEventPayload until clearEventPayload; within
     * this class only getEventPayload reads it.
     */
    private static Map<String, Object> eventPayload;
    /**
     * Cached lookup; a null result is looked up again on the next call because the null check runs
     * every time.
     */
    private static IBigDataMonitorService sBigDataMonitorService;
    private static IUserService sUserService;

    public static void checkOrderFailed(String orderId, Throwable t, Map<String, Object> client_info, String payTypeId) {
        // Verification failure sets neither the third-party flag nor the cancel flag, so the code
        // depends on the throwable's type: 2, 3 or 4.
        JSONObject data = createSDKDataWithError(client_info, orderId, payTypeId, t, false, false);
        sendEvent("pay_verify", data);
    }

    public static void checkOrderSuccess(String orderId, Map<String, Object> client_info, String payTypeId) {
        JSONObject data = createSDKData(client_info, orderId, payTypeId);
        sendEvent("pay_verify", data);
    }

    public static void clearEventPayload() {
        eventPayload = null;
    }

    public static void createOrderFailed(Throwable t, Map<String, Object> client_info, String payTypeId) {
        JSONObject data = createSDKDataWithError(client_info, null, payTypeId, t, false, false);
        sendEvent("pay_create", data);
    }

    public static void createOrderSuccess(String orderId, Map<String, Object> client_info, String payTypeId) {
        JSONObject data = createSDKData(client_info, orderId, payTypeId);
        sendEvent("pay_create", data);
    }

    private static JSONObject createSDKData(Map<String, Object> client_info, String orderId, String payTypeId) {
        JSONObject payload = new JSONObject();

        if (null != client_info) {
            payload.putAll(client_info);
        }

        //不可以给空值
        if (payload.get("order_id") == null && !TextUtils.isEmpty(orderId)) {
            payload.put("order_id", orderId);
        }

        // Success events default to 0; the failure path replaces this afterwards.
        if (payload.get("client_pay_code") == null) {
            payload.put("client_pay_code", 0);
        }

        if (payload.get("pay_type_id") == null && !TextUtils.isEmpty(payTypeId)) {
            // A non-numeric id such as "abc" makes Integer.valueOf throw, and the key is then set
            // to 0 rather than left out.
            try {
                payload.put("pay_type_id", Integer.valueOf(payTypeId));
            } catch (Throwable t) {
                payload.put("pay_type_id", 0);
            }
        }

        return payload;
    }

    private static JSONObject createSDKDataWithError(Map<String, Object> client_info, String orderId, String payTypeId, Throwable throwable, boolean beiThirdPayment, boolean isThirdCancel) {
        JSONObject payload = createSDKData(client_info, orderId, payTypeId);

        // A caller-supplied code is kept; otherwise the default 0 from createSDKData is replaced.
        if (null == client_info || client_info.get("client_pay_code") == null) {
            payload.put("client_pay_code", getClientPayCode(throwable, beiThirdPayment, isThirdCancel));
        }

        return payload;
    }

    private static IBigDataMonitorService getBigDataMonitorService() {
        if (sBigDataMonitorService == null) {
            sBigDataMonitorService = ServiceFinderProxy.findService(IBigDataMonitorService.class);
        }

        return sBigDataMonitorService;
    }

    /**
     * Checks run in priority order. Cancel returns 5 before the third-party flag can return 1, so
     * a cancel that also passes beiThirdPayment true still gives 5. With neither flag set, gateway
     * errors give 2, pay-center errors give 3, and anything else, including null, gives 4.
     */
    private static int getClientPayCode(Throwable t, boolean beiThirdPayment, boolean isThirdCancel) {
        if (isThirdCancel) {
            return 5;
        }

        if (beiThirdPayment) {
            return 1;
        }

        if (t instanceof IBaseGatewayService.GatewayEx) {
            return 2;
        }

        if (t instanceof IPayHelper.PayCenterException) {
            return 3;
        }

        return 4;
    }

    public static Map<String, Object> getEventPayload() {
        return eventPayload;
    }

    private static IUserService getUserService() {
        if (sUserService == null) {
            sUserService = ServiceFinderProxy.findService(IUserService.class);
        }

        return sUserService;
    }

    public static void payStart(Map<String, Object> client_info) {
        // Unlike the other stages, no order_id, pay_type_id or client_pay_code defaults are added
        // here.
        JSONObject data = new JSONObject();
        if (null != client_info) {
            data.putAll(client_info);
        }

        sendEvent("pay_start", data);
    }

    public static void purchaseCanceled(String orderId, Map<String, Object> client_info, String payTypeId) {
        // The null throwable is never inspected, because isThirdCancel returns code 5 first.
        JSONObject data = createSDKDataWithError(client_info, orderId, payTypeId, null, true, true);
        sendEvent("pay_payment", data);
    }

    public static void purchaseFailed(String orderId, Throwable t, Map<String, Object> client_info, String payTypeId) {
        // A third-party failure always gives code 1, whatever the throwable's type.
        JSONObject data = createSDKDataWithError(client_info, orderId, payTypeId, t, true, false);
        sendEvent("pay_payment", data);
    }

    public static void purchaseSuccess(String orderId, Map<String, Object> client_info, String payTypeId) {
        JSONObject data = createSDKData(client_info, orderId, payTypeId);
        sendEvent("pay_payment", data);
    }

    private static void sendEvent(String eventName, JSONObject client_info) {
        Map<String, Object> payload = new HashMap<>();
        payload.put("event_name", eventName);

        String userId = getUserService().getUserId();

        // The caller's user_id is kept if present; the current id is added only when non-empty.
        // This changes the passed object in place.
        if (client_info.get("user_id") == null && !TextUtils.isEmpty(userId)) {
            client_info.put("user_id", userId);
        }

        payload.put("event_payload", client_info.toJSONString());

        IBigDataMonitorService bigDataMonitorService = getBigDataMonitorService();

        // If no monitor service is found, the event is silently dropped.
        if (bigDataMonitorService != null) {
            bigDataMonitorService.doMonitor("client_sdk_event", payload);
        }
    }

    public static void setEventPayload(Map<String, Object> payExtensionData, Map<String, Object> bigDataReportData) {
        Map<String, Object> payload = new HashMap<>();

        if (null != payExtensionData) {
            payload.putAll(payExtensionData);
        }

        if (null != bigDataReportData) {
            // Keys in bigDataReportData override equal keys from payExtensionData because they are
            // copied second.
            payload.putAll(bigDataReportData);
        }

        // A new map replaces the previous payload instead of merging into it.
        eventPayload = payload;
    }
}
