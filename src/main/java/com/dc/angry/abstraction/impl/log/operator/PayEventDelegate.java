/*
 * Turns each step of the payment, unconsumed-order, auto-consume and discount flows into an
 * analytics event sent through AKLogger.event under the "android_pay" category, each with its own
 * event code. Each public method picks a fixed message and event code. It then passes through a
 * chain of private asPayLog/asPayLogWithError overloads, which fill in defaults ("" for order id,
 * trace id and error, null for the sandbox state) until the six-argument builder fills a
 * PayLogContext and turns its output into a map. Methods taking an Object trace id hash it with
 * generateTraceId first. The class keeps no state, and no call order is required.
 */
package com.dc.angry.abstraction.impl.log.operator;

import com.alibaba.fastjson.JSON;
import com.dc.angry.abstraction.impl.log.AKLogger;
import com.dc.angry.abstraction.impl.log.bean.PayLogContext;
import com.dc.angry.api.bean.pay.NativeProductInfo;
import com.dc.angry.api.bean.pay.RemoteProductItem;
import com.dc.angry.api.bean.service.pay.data.DiscountInfo;
import com.dc.angry.api.service.external.IPayService;
import com.dc.angry.api.service.internal.ILogService;

import java.util.ArrayList;
import java.util.Map;

/**
 * @Description: 支付日志统一代理方法
 */
public class PayEventDelegate {
    /**
     * Consume-type values read by the auto-consume start, empty and end events. Only
     * TYPE_CONSUME_RESUME is tested for, so INIT or any other int still logs.
     */
    public static final int TYPE_CONSUME_INIT = 0; // 未消耗订单初始化
    public static final int TYPE_CONSUME_RESUME = 1; // 未消耗订单恢复

    /**
     * Shortest form: order id and error default to "" and the sandbox state to null. All the
     * overloads take plain Strings, so only the number of arguments decides whether a third String
     * is read as a trace id or an order id.
     */
    private static Map<String,?> asPayLog(String tag, String msg,String traceId) {
        return asPayLog(tag, msg, "", traceId);
    }

    private static Map<String,?> asPayLog(String tag, String msg, String orderId, String traceId) {
        return asPayLogWithError(tag, msg, orderId, traceId, "");
    }

    /**
     * The only overload that forwards a sandbox state. It is used only by logCheckOrderSuccess;
     * every other event leaves the state null.
     */
    private static Map<String,?> asPayLog(String tag, String msg, String orderId, String traceId, Boolean sandBosPayState) {
        return asPayLogWithError(tag, msg, orderId, traceId, "", sandBosPayState);
    }

    /**
     * Same parameter shape as asPayLog(tag, msg, orderId, traceId), but here the third String is
     * the trace id and the fourth is the error text, so swapping the two helpers silently moves
     * values into the wrong fields.
     */
    private static Map<String,?> asPayLogWithError(String tag, String msg, String traceId,String error) {
        return asPayLogWithError(tag, msg, "", traceId, error);
    }

    private static Map<String,?> asPayLogWithError(String tag, String msg, String orderId, String traceId,String error) {
        return asPayLogWithError(tag, msg, orderId, traceId, error, null);
    }

    /**
     * Every event except the three that build an ILogService.EventBean directly ends here. The
     * context is filled, then its asLog(msg) text is reparsed by fastjson into a JSONObject so
     * AKLogger receives a map. asLog must therefore produce JSON object text, or parseObject
     * throws.
     */
    private static Map<String,?> asPayLogWithError(String tag, String msg, String orderId, String traceId,String error, Boolean sandBosPayState) {
        PayLogContext log = new PayLogContext(tag);
        log.setOrderId(orderId);
        log.setError(error);
        log.setTraceId(traceId);
        log.setSandBosPayState(sandBosPayState);
        return JSON.parseObject(log.asLog(msg));
    }

    /**
     * Logs the hash, not the value itself. For example, the String "abc" becomes "96354" and null
     * becomes "". Equal inputs give equal ids, so events from the same flow still line up.
     */
    private static String generateTraceId(Object traceId){
        if(traceId == null){
            return "";
        }
        return traceId.hashCode()+"";
    }

    public static void logCheckOrderOtherReasonFailed(String tag, NativeProductInfo productInfo, String orderId,String traceId,String errorMsg) {
        // Shares event code pay_1018 with logCheckOrderPayCenterFailed; only the message and error
        // text tell the two apart.
        AKLogger.event("android_pay", "pay_1018", asPayLogWithError(tag, "验证订单其他原因导致失败, 商品信息：" + JSON.toJSONString(productInfo),orderId,traceId,errorMsg));
    }

    public static void logCheckOrderPayCenterFailed(String tag, NativeProductInfo productInfo,int code,String innerMsg, String orderId,String traceId) {
        // The error field joins the code and the pay-center text with a newline. For example, code
        // 500 with "timeout" gives "错误码：500\n支付中心信息：timeout".
        AKLogger.event("android_pay", "pay_1018", asPayLogWithError(tag, "验证订单支付中心返回失败, 商品信息：" + JSON.toJSONString(productInfo),orderId,traceId,"错误码："+code+"\n支付中心信息："+innerMsg));
    }

    /**
     * The primitive boolean is autoboxed into the sandbox-state field, so this event never carries
     * null there.
     */
    public static void logCheckOrderSuccess(String tag, NativeProductInfo productInfo, String orderId,String traceId,boolean sandBosPayState) {
        AKLogger.event("android_pay", "pay_1017", asPayLog(tag, "验证订单成功, 商品信息：" + JSON.toJSONString(productInfo),orderId,traceId,sandBosPayState));
    }

    /**
     * Unconsumed-order check events pass "" as the trace id, so only the order id links them
     * together.
     */
    public static void logCheckUnconsumedOrderFail(String tag, String orderId) {
        AKLogger.event("android_pay", "pay_1028", asPayLog(tag,"检查未消耗订单失败！",orderId,""));
    }

    public static void logCheckUnconsumedOrderSuccess(String tag, String orderId) {
        AKLogger.event("android_pay", "pay_1027", asPayLog(tag,"检查未消耗订单成功！",orderId,""));
    }

    public static void logClientNotInstall(String tag, String traceId) {
        AKLogger.event("android_pay", "pay_1003", asPayLog(tag, "支付失败：未安装对应的客户端!",traceId));
    }

    public static void logConnectThirdFailed(String tag, String errorMsg, String traceId) {
        AKLogger.event("android_pay", "pay_1005", asPayLogWithError(tag,"连接第三方平台失败！",traceId,errorMsg));
    }

    /**
     * The Object argument is hashed, so a String trace id here is logged as its hashCode digits.
     */
    public static void logConsumeNotExistUnconsumedOrder(String tag,Object msgOrTraceId) {
        AKLogger.event("android_pay", "pay_1025", asPayLog(tag,"未消耗订单流程，不存在未消耗订单", generateTraceId(msgOrTraceId)));
    }

    /**
     * Uses the five-argument form with an empty trace id; errMsg fills the error field and orderId
     * the order field.
     */
    public static void logConsumeOrderFailed(String tag, String orderId, String errMsg) {
        AKLogger.event("android_pay", "pay_1020", asPayLogWithError(tag,"消耗订单失败！", orderId,"", errMsg));
    }

    public static void logConsumeOrderSuccess(String tag, String orderId) {
        AKLogger.event("android_pay", "pay_1021", asPayLog(tag,"消耗订单成功", orderId, ""));
    }

    /**
     * The product is serialized into the message text, while the failure reason goes into the
     * separate error field.
     */
    public static void logConsumeProcessFailed(String tag, NativeProductInfo productInfo,Object msgOrTraceId,String errMsg) {
        AKLogger.event("android_pay", "pay_1997", asPayLogWithError(tag,"未消耗订单总流程失败, 商品信息："+ JSON.toJSONString(productInfo), generateTraceId(msgOrTraceId),errMsg));
    }

    public static void logConsumeProcessSuccess(String tag, NativeProductInfo productInfo,String orderId,Object msgOrTraceId) {
        AKLogger.event("android_pay", "pay_1996", asPayLog(tag,"消耗订单总流程成功, 商品信息："+ JSON.toJSONString(productInfo),orderId,generateTraceId(msgOrTraceId)));
    }

    public static void logConsumeQueryUnconsumedOrderFailed(String tag, Object msgOrTraceId, String errMsg) {
        AKLogger.event("android_pay", "pay_1024", asPayLogWithError(tag,"未消耗订单流程，查询未消耗订单失败！", generateTraceId(msgOrTraceId),errMsg));
    }

    public static void logConsumeStartQueryUnconsumedOrder(String tag,Object msgOrTraceId) {
        AKLogger.event("android_pay", "pay_1023", asPayLog(tag,"未消耗订单流程，开始查询未消耗订单", generateTraceId(msgOrTraceId)));
    }

    /**
     * One of three create-order failures sharing pay_1011, and the only one that records an order
     * id. The extra text is logged as the error.
     */
    public static void logCreateOrderAuthFailed(String tag, String orderId,String extra,String traceId) {
        AKLogger.event("android_pay", "pay_1011", asPayLogWithError(tag,"创建订单出现防沉迷异常！", orderId,traceId,"extra信息："+extra));
    }

    public static void logCreateOrderOtherReasonFailed(String tag, String traceId,String errMsg) {
        AKLogger.event("android_pay", "pay_1011", asPayLogWithError(tag,"创建订单其他原因失败！",traceId,errMsg));
    }

    /**
     * No order id exists yet at this failure point. The error text is built the same way as in
     * logCheckOrderPayCenterFailed.
     */
    public static void logCreateOrderPayCenterFailed(String tag,int code,String innerMsg, String traceId) {
        AKLogger.event("android_pay", "pay_1011", asPayLogWithError(tag,"创建订单支付中心返回失败！", traceId,"错误码："+code+"\n支付中心信息："+innerMsg));
    }

    public static void logCreateOrderSuccess(String tag, NativeProductInfo productInfo,String orderId,String traceId) {
        AKLogger.event("android_pay", "pay_1010", asPayLog(tag,"创建订单成功, 商品信息："+JSON.toJSONString(productInfo),orderId,traceId));
    }

    /**
     * Declared as (traceId, orderId) but forwarded as (orderId, traceId), matching the
     * four-argument asPayLog order.
     */
    public static void logExistUnconsumedOrder(String tag, String traceId,String orderId) {
        AKLogger.event("android_pay", "pay_1008", asPayLog(tag,"支付失败：存在未消耗订单！",orderId, traceId));
    }

    /**
     * Bypasses PayLogContext and sends a plain-text EventBean. The varargs are serialized as a
     * JSON array, so a call with no extra arguments logs "params: []".
     */
    public static void logNotLogin(String tag, String stage,Object... pars) {
        String parStr = JSON.toJSONString(pars);
        AKLogger.event("android_pay", 
            "pay_1001", 
            new ILogService.EventBean(tag+"[用户未登录！调用阶段："+stage+"]\n"+"params: "+parStr));
    }

    public static void logOutAppPaySuccess(String tag, String traceId) {
        AKLogger.event("android_pay", "pay_1029", asPayLog(tag,"非应用内购买收到支付成功通知！",traceId));
    }


    /**
     * Built exactly like logNotLogin; only the event code and label differ.
     */
    public static void logParamError(String tag, String stage,Object... pars) {
        String parStr = JSON.toJSONString(pars);
        AKLogger.event("android_pay", "pay_1000", new ILogService.EventBean(tag+"[参数错误，调用阶段："+stage+"]\n"+"params: "+parStr));
    }

    public static void logProcessAutoConsumeCallback(String tag, String orderData, Object msgOrTraceId) {
        AKLogger.event("android_pay", "pay_autoconsume_callback", asPayLog(tag,"自动消耗结果回调给客户端, 订单数据："+orderData, generateTraceId(msgOrTraceId)));
    }

    /**
     * A resumed consume run logs nothing here, so only the initial pass records an empty
     * unconsumed list. The same check guards the start and end events.
     */
    public static void logProcessAutoConsumeEmpty(String tag, int consume_type,Object msgOrTraceId) {
        if(consume_type == TYPE_CONSUME_RESUME){
            return;
        }
        AKLogger.event("android_pay", "pay_autoconsume_empty", asPayLog(tag,"开启自动消耗，未消耗订单为空", generateTraceId(msgOrTraceId)));
    }

    public static void logProcessAutoConsumeEnd(String tag, int consume_type,Object msgOrTraceId) {
        if(consume_type == TYPE_CONSUME_RESUME){
            return;
        }
        AKLogger.event("android_pay", "pay_autoconsume_end", asPayLog(tag,"自动消耗流程结束", generateTraceId(msgOrTraceId)));
    }

    /**
     * Neither registration nor callback events check the consume type, so they log on resumed runs
     * too.
     */
    public static void logProcessAutoConsumeRegister(String tag,Object msgOrTraceId) {
        AKLogger.event("android_pay", "pay_autoconsume_register", asPayLog(tag,"客户端注册自动消耗监听", generateTraceId(msgOrTraceId)));
    }

    public static void logProcessAutoConsumeStart(String tag, int consume_type, Object msgOrTraceId) {
        if(consume_type == TYPE_CONSUME_RESUME){
            return;
        }
        AKLogger.event("android_pay", "pay_autoconsume_start", asPayLog(tag,"自动消耗流程开始", generateTraceId(msgOrTraceId)));
    }

    public static void logProcessDiscountCallback(String tag, String discountOrderData,Object msgOrTraceId) {
        AKLogger.event("android_pay", "pay_discount_callback", asPayLog(tag,"积分订单结果回调给客户端, 积分订单数据："+discountOrderData,generateTraceId(msgOrTraceId)));
    }

    /**
     * Unlike the Object-based discount events, the trace id here is a String passed through
     * without hashing.
     */
    public static void logProcessDiscountFailed(String tag, DiscountInfo discountInfo,String traceId,String errMsg) {
        AKLogger.event("android_pay", "pay_discount_failed", asPayLogWithError(tag,"积分消耗总流程失败！积分订单数据："+JSON.toJSONString(discountInfo),traceId,errMsg));
    }

    public static void logProcessDiscountRegister(String tag,Object msgOrTraceId) {
        AKLogger.event("android_pay", "pay_discount_register", asPayLog(tag,"客户端注册积分订单监听",generateTraceId(msgOrTraceId)));
    }

    /**
     * Both the discount info and the role are serialized with fastjson into the message text.
     */
    public static void logProcessDiscountStart(String tag, DiscountInfo discountInfo, IPayService.Role role,String traceId) {
        AKLogger.event("android_pay", "pay_discount_start", asPayLog(tag,"开始积分消耗，积分订单数据："+JSON.toJSONString(discountInfo)+", 角色信息："+ JSON.toJSONString(role),traceId));
    }

    /**
     * Has no stage label. The serialized arguments follow the tag and fixed text directly.
     */
    public static void logProcessDiscountStatusError(String tag, Object... pars) {
        String parStr = JSON.toJSONString(pars);
        AKLogger.event("android_pay", 
        "pay_discount_status_error", 
        new ILogService.EventBean(tag+"消耗积分订单状态错误！积分订单数据："+parStr));
    }

    public static void logProcessDiscountSuccess(String tag, DiscountInfo discountInfo,String orderId,String traceId) {
        AKLogger.event("android_pay", "pay_discount_success", asPayLog(tag,"积分消耗总流程成功，积分订单数据："+JSON.toJSONString(discountInfo),orderId,traceId));
    }

    public static void logProcessFailed(String tag,String traceId, String errMsg) {
        AKLogger.event("android_pay", "pay_1999", asPayLogWithError(tag, "支付总流程失败！",traceId,errMsg));
    }

    /**
     * Two overloads that differ only in the product type; both log under pay_1002 with the same
     * message layout.
     */
    public static void logProcessStart(String tag, NativeProductInfo productInfo, IPayService.Role role,String traceId) {
        AKLogger.event("android_pay", "pay_1002", asPayLog(tag,"开始支付，商品信息："+JSON.toJSONString(productInfo)+ ", 角色信息："+ JSON.toJSONString(role),traceId));
    }

    public static void logProcessStart(String tag, IPayService.ClientProduct productInfo, IPayService.Role role, String traceId) {
        AKLogger.event("android_pay", "pay_1002", asPayLog(tag, "开始支付，商品信息：" + JSON.toJSONString(productInfo) + ", 角色信息："+ JSON.toJSONString(role), traceId));
    }

    public static void logProcessSuccess(String tag, String orderId,String traceId) {
        AKLogger.event("android_pay", "pay_1998", asPayLog(tag, "支付总流程成功", orderId,traceId));
    }

    /**
     * A null or empty list logs the bare message. Otherwise the list is appended as JSON after a
     * colon.
     */
    public static void logProductFormPlatformFailed(String tag, ArrayList<RemoteProductItem> productList) {
        AKLogger.event("android_pay", "pay_1031", asPayLog(tag, productList == null || productList.isEmpty() ? "获取本地化价格失败" : "获取本地化价格失败:" + JSON.toJSONString(productList), ""));
    }

    /**
     * No null or empty check here, so whatever list is passed is serialized after the colon.
     */
    public static void logProductFormPlatformSuccess(String tag, ArrayList<RemoteProductItem> productList) {
        AKLogger.event("android_pay", "pay_1030", asPayLog(tag, "获取本地化价格成功:" + JSON.toJSONString(productList), ""));
    }

    public static void logQueryUnconsumedOrderFailed(String tag, String traceId, String errMsg) {
        AKLogger.event("android_pay", "pay_1007",asPayLogWithError(tag,"查询未消耗订单失败！", traceId,errMsg));
    }

    public static void logStartCheckOrder(String tag, NativeProductInfo productInfo,String orderId,String traceId) {
        AKLogger.event("android_pay", "pay_1016", asPayLog(tag,"开始验证订单, 商品信息："+ JSON.toJSONString(productInfo), orderId,traceId));
    }

    public static void logStartCheckUnconsumedOrder(String tag, String orderId) {
        AKLogger.event("android_pay", "pay_1026", asPayLog(tag,"开始检查未消耗订单！",orderId,""));
    }

    public static void logStartConnectThird(String tag, String traceId) {
        AKLogger.event("android_pay", "pay_1004", asPayLog(tag,"开始连接第三方平台！",traceId));
    }

    public static void logStartConsumeOrder(String tag, String orderId) {
        AKLogger.event("android_pay", "pay_1019", asPayLog(tag, "开始消耗订单",orderId,""));
    }

    /**
     * productInfo is already a String and is appended as is, unlike the other events that
     * serialize a NativeProductInfo.
     */
    public static void logStartConsumeProcess(String tag,String productInfo,Object msgOrTraceId) {
        AKLogger.event("android_pay", "pay_1022", asPayLog(tag,"未消耗订单流程，开始尝试重新消耗，商品信息："+productInfo,generateTraceId(msgOrTraceId)));
    }

    public static void logStartCreateOrder(String tag, NativeProductInfo productInfo,IPayService.Role role,String traceId) {
        AKLogger.event("android_pay", "pay_1009", asPayLog(tag,"开始创建订单, 商品信息："+JSON.toJSONString(productInfo)+ ", 角色信息："+ JSON.toJSONString(role),traceId));
    }

    public static void logStartQueryUnconsumedOrder(String tag, String traceId) {
        AKLogger.event("android_pay", "pay_1006", asPayLog(tag,"开始查询未消耗订单！",traceId));
    }

    public static void logStartThirdPay(String tag, NativeProductInfo productInfo, String orderId, String traceId) {
        AKLogger.event("android_pay", "pay_1012", asPayLog(tag,"开始调用第三方支付, 商品信息："+JSON.toJSONString(productInfo),orderId,traceId));
    }

    public static void logThirdPayCanceled(String tag, NativeProductInfo productInfo, String orderId, String traceId) {
        AKLogger.event("android_pay", "pay_1015", asPayLog(tag,"第三方支付取消, 商品信息："+JSON.toJSONString(productInfo),orderId,traceId));
    }

    public static void logThirdPayFailed(String tag, NativeProductInfo productInfo, String orderId, String traceId, String errMsg) {
        AKLogger.event("android_pay", "pay_1014",asPayLogWithError(tag,"第三方支付失败！商品信息："+JSON.toJSONString(productInfo),orderId,traceId,errMsg));
    }

    public static void logThirdPaySuccess(String tag, NativeProductInfo productInfo, String orderId, String traceId) {
        AKLogger.event("android_pay", "pay_1013", asPayLog(tag,"第三方支付成功, 商品信息："+JSON.toJSONString(productInfo),orderId,traceId));
    }
}
