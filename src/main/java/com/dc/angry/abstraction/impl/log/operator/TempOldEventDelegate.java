/*
 * Reports payment-flow events (pay start, order creation and verification, purchase results,
 * cancellations and unconsumed orders) to the IDcMonitor service as JSON payloads. Each public
 * method builds a base object with createExtraWithBasicData and adds fields to its nested data
 * object through putData. Failure methods also fill the error fields through dealException. The
 * result then goes to doMonitor with a fixed label and event key. One shared instance is created
 * lazily by getInstance and keeps the monitor service it looked up at construction.
 */
package com.dc.angry.abstraction.impl.log.operator;

import com.alibaba.fastjson.JSONObject;
import com.dc.angry.api.gateway.IBaseGatewayService;
import com.dc.angry.api.service.ServiceFinderProxy;
import com.dc.angry.api.service.external.IDcMonitor;
import com.dc.angry.api.service.external.IPayService;
import com.dc.angry.api.service.helper.IPayHelper;
import com.dc.angry.base.arch.tuple.Tuple2;
import com.dc.angry.base.ex.DcEx;
import com.dc.angry.base.ex.IBusinessCodeException;
import com.dc.angry.utils.common.ExHandleUtils;

public class TempOldEventDelegate {

    /**
     * Volatile so the double-checked locking in getInstance publishes a fully constructed instance
     * to other threads.
     */
    private static volatile TempOldEventDelegate sTempOldEventDelegate;
    /**
     * Looked up once and never refreshed; if the lookup yields null, every event method of the
     * singleton returns early without reporting for the life of the process.
     */
    private final IDcMonitor mDcMonitorService;

    private TempOldEventDelegate() {
        mDcMonitorService = ServiceFinderProxy.findService(IDcMonitor.class);
    }

    /**
     * Produces {isRepeat: true, data: {platform, pay_type_id, role_id, server_id}}; with a null
     * role the role_id and server_id keys are left out rather than set to null.
     */
    private JSONObject createExtraWithBasicData(String platform, String payTypeId, IPayService.Role role) {
        JSONObject obj = new JSONObject();
        obj.put("isRepeat", Boolean.TRUE);
        JSONObject data = new JSONObject();
        data.put("platform", platform);
        data.put("pay_type_id", payTypeId);
        if (role != null) {
            data.put("role_id", role.roleId);
            data.put("server_id", role.serverId);
        }
        obj.put("data", data);
        return obj;
    }

    /**
     * Client-side failures always get pay code 1, sdk_err_code "-1" and the exception message.
     * Otherwise the pay code is 1 for gateway errors, 2 for pay-center errors and 3 for anything
     * else. The error code and info come from extractCodeWithMessage, with "-1" and the exception
     * message as fallbacks. Example: a plain runtime exception gives 3, "-1" and exMsg(e).
     */
    private void dealException(JSONObject obj, Throwable e, boolean isClient) {
        Object defaultErrInfo;
        if (isClient) {
            putData(obj, "client_pay_code", 1);
            putData(obj, "sdk_err_code", "-1");
            defaultErrInfo = ExHandleUtils.exMsg(e);
        } else {
            if (e instanceof IBaseGatewayService.GatewayEx) {
                putData(obj, "client_pay_code", 1);
            } else {
                int payCode = (e instanceof IPayHelper.PayCenterException) ? 2 : 3;
                putData(obj, "client_pay_code", payCode);
            }
            Tuple2<Integer, String> codePair = extractCodeWithMessage(e);
            if (codePair.getItem1() != null) {
                // Here the key holds the Integer from the exception, while both fallbacks store
                // the string "-1", so readers of sdk_err_code see both types.
                putData(obj, "sdk_err_code", codePair.getItem1());
            } else {
                putData(obj, "sdk_err_code", "-1");
            }
            defaultErrInfo = codePair.getItem2() != null ? codePair.getItem2() : ExHandleUtils.exMsg(e);
        }
        putData(obj, "sdk_err_info", defaultErrInfo);
    }

    /**
     * DcEx is tested before IBusinessCodeException, so a throwable that is both reports the DcEx
     * code and describer; any other throwable yields a pair of nulls, never a null tuple.
     */
    private Tuple2<Integer, String> extractCodeWithMessage(Throwable e) {
        if (e instanceof DcEx) {
            DcEx dcEx = (DcEx) e;
            return new Tuple2<>(dcEx.getCode(), dcEx.getDescriber());
        }
        if (e instanceof IBusinessCodeException) {
            IBusinessCodeException bce = (IBusinessCodeException) e;
            return new Tuple2<>(bce.getCode(), bce.getUserMessage());
        }
        return new Tuple2<>(null, null);
    }

    /**
     * The unsynchronized first check skips locking once the instance exists; the second check
     * inside the lock stops two threads that both saw null from building two instances.
     */
    public static TempOldEventDelegate getInstance() {
        if (sTempOldEventDelegate == null) {
            synchronized (TempOldEventDelegate.class) {
                if (sTempOldEventDelegate == null) {
                    sTempOldEventDelegate = new TempOldEventDelegate();
                }
            }
        }
        return sTempOldEventDelegate;
    }

    /**
     * Only valid on objects built by createExtraWithBasicData, which supplies the nested data
     * object every key is written into.
     */
    private void putData(JSONObject obj, String key, Object value) {
        obj.getJSONObject("data").put(key, value);
    }

    ///////////////////////////////////////////////////////////////////////////
    // 约定按字母顺序排序
    ///////////////////////////////////////////////////////////////////////////

    public void checkOrderFailed(String platform, String payTypeId, IPayService.Role role, String cpOrderId, Throwable e) {
        if (mDcMonitorService == null) return;
        JSONObject obj = createExtraWithBasicData(platform, payTypeId, role);
        putData(obj, "cp_order_id", cpOrderId);
        // Passed as a server-side failure, so the pay code tells gateway, pay-center and other
        // errors apart.
        dealException(obj, e, false);
        mDcMonitorService.doMonitor("验证订单失败", "event_31", obj);
    }

    public void checkOrderSuccess(String platform, String payTypeId, IPayService.Role role, String cpOrderId) {
        if (mDcMonitorService == null) return;
        JSONObject obj = createExtraWithBasicData(platform, payTypeId, role);
        putData(obj, "cp_order_id", cpOrderId);
        mDcMonitorService.doMonitor("验证订单成功", "event_30", obj);
    }

    public void createOrderFailed(String platform, String payTypeId, IPayService.Role role, Throwable e) {
        if (mDcMonitorService == null) return;
        JSONObject obj = createExtraWithBasicData(platform, payTypeId, role);
        dealException(obj, e, false);
        mDcMonitorService.doMonitor("创建订单失败", "event_32", obj);
    }

    public void createOrderSuccess(String platform, String payTypeId, IPayService.Role role, String cpOrderId) {
        if (mDcMonitorService == null) return;
        JSONObject obj = createExtraWithBasicData(platform, payTypeId, role);
        putData(obj, "cp_order_id", cpOrderId);
        mDcMonitorService.doMonitor("创建订单成功", "event_140", obj);
    }

    public void orderUnconsumed(String platform, String payTypeId, IPayService.Role role, String cpOrderId) {
        if (mDcMonitorService == null) return;
        JSONObject obj = createExtraWithBasicData(platform, payTypeId, role);
        putData(obj, "cp_order_id", cpOrderId);
        mDcMonitorService.doMonitor("查询有漏单", "event_29", obj);
    }

    public void payStart(String platform, String payTypeId, IPayService.Role role) {
        if (mDcMonitorService == null) return;
        JSONObject obj = createExtraWithBasicData(platform, payTypeId, role);
        mDcMonitorService.doMonitor("开始充值", "event_24", obj);
    }

    public void purchaseCanceled(String platform, String payTypeId, IPayService.Role role, String cpOrderId) {
        if (mDcMonitorService == null) return;
        JSONObject obj = createExtraWithBasicData(platform, payTypeId, role);
        putData(obj, "cp_order_id", cpOrderId);
        mDcMonitorService.doMonitor("取消充值", "event_27", obj);
    }

    public void purchaseFailed(String platform, String payTypeId, IPayService.Role role, String cpOrderId, Throwable e) {
        if (mDcMonitorService == null) return;
        JSONObject obj = createExtraWithBasicData(platform, payTypeId, role);
        putData(obj, "cp_order_id", cpOrderId);
        // Passed as a client-side failure, so the error fields ignore the exception's type and
        // code.
        dealException(obj, e, true);
        mDcMonitorService.doMonitor("充值失败", "event_28", obj);
    }

    public void purchaseSuccess(String platform, String payTypeId, IPayService.Role role, String cpOrderId) {
        if (mDcMonitorService == null) return;
        JSONObject obj = createExtraWithBasicData(platform, payTypeId, role);
        putData(obj, "cp_order_id", cpOrderId);
        mDcMonitorService.doMonitor("充值成功", "event_26", obj);
    }
}
