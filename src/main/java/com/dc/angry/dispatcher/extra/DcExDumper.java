/*
 * Converts any Throwable into a DcEx and serializes its code, message, plugin code and message,
 * stack text and a trace id into a JSON record. dump also forwards the same record to the backend
 * log service as an InteractionLogInfo, while getDcExString only returns the JSON. The log service
 * is looked up lazily on the first report and then reused.
 */
package com.dc.angry.dispatcher.extra;

import com.alibaba.fastjson.JSON;
import com.alibaba.fastjson.annotation.JSONField;
import com.dc.angry.api.aop.interfaces.IInvokeHandler;
import com.dc.angry.api.bean.log.InteractionLogInfo;
import com.dc.angry.api.service.ServiceFinderProxy;
import com.dc.angry.api.service.internal.IBackendLogService;
import com.dc.angry.base.ex.DcEx;
import com.dc.angry.base.ex.IExRule;
import com.dc.angry.utils.common.DeviceUtil;
import com.dc.angry.utils.common.EncryptUtils;
import com.dc.angry.utils.common.ExHandleUtils;

public class DcExDumper implements IExRule {

    /**
     * Cached lookup result; it stays null until getBackendLogService first runs and is looked up
     * again while the finder keeps returning null.
     */
    public IBackendLogService backendLogService;

    public final IBackendLogService getBackendLogService() {
        if (backendLogService == null) {
            backendLogService = ServiceFinderProxy.findService(IBackendLogService.class);
        }
        return backendLogService;
    }



    public final String generateTraceId(Throwable throwable) {
        try {
            // The seed joins the current millis, the device id and the throwable's hash, so
            // repeated identical errors still get different ids.
            String seed = System.currentTimeMillis() + DeviceUtil.getDeviceId() + throwable.hashCode();
            String md5 = EncryptUtils.encryptMD5ToString(seed);
            // Keeps the characters from index 8 up to 24 of the digest string, giving a
            // 16-character id.
            md5 = md5.substring(8, 24);
            return md5;
        } catch (Throwable th) {
            return String.valueOf(throwable.hashCode());
        }
    }

    @Override
    public String dump(Throwable throwable) {
        return serializeEx(throwable, true);
    }

    public String serializeEx(Throwable throwable, boolean dump) {
        ExDumpRecord record = new ExDumpRecord();
        // Non-DcEx throwables are wrapped. A SyncMethodException keeps its code and user message
        // under COMMON_METHOD_SYNC_ERROR, and everything else becomes COMMON_UNKNOWN built from
        // the original.
        if (!(throwable instanceof DcEx)) {
            if (throwable instanceof IInvokeHandler.SyncMethodException) {
                IInvokeHandler.SyncMethodException ex = (IInvokeHandler.SyncMethodException) throwable;
                throwable = DcEx.DcCommonExFactory.COMMON_METHOD_SYNC_ERROR.create(
                        throwable,
                        ex.getCode(),
                        ex.getUserMessage()
                );
            } else {
                throwable = DcEx.DcCommonExFactory.COMMON_UNKNOWN.create(throwable);
            }
        }
        // This cast holds because every other type was wrapped above.
        DcEx ex = (DcEx) throwable;
        record.code = ex.getCode();
        record.message = ex.getDescriber();
        record.subCode = ex.getPluginCode();
        record.subMessage = ex.getPluginMessage();
        record.stack = getStack(ex);
        // The trace id is computed per call, so serializing the same exception twice yields two
        // different ids.
        record.traceId = generateTraceId(ex);
        if (dump) {
            reportInteraction(record);
        }
        // The JSONField names give snake_case keys such as trace_id and sub_code.
        return JSON.toJSONString(record);
    }

    public final void reportInteraction(ExDumpRecord record) {
        InteractionLogInfo logInfo = new InteractionLogInfo();
        logInfo.code = record.code;
        logInfo.subCode = record.subCode;
        logInfo.message = record.message;
        logInfo.subMessage = record.subMessage;
        logInfo.stack = record.stack;
        logInfo.traceId = record.traceId;
        getBackendLogService().dumpInteraction(logInfo);
    }

    @Override
    public String getDcExString(Throwable throwable) {
        return serializeEx(throwable, false);
    }

    @Override
    public String getStack(Throwable e) {
        return ExHandleUtils.exMsg(e);
    }

    /**
     * Serialized shape of an exception; each field maps to its JSON key through JSONField.
     */
    public static class ExDumpRecord {

        @JSONField(name = "code")
        public Integer code;
        @JSONField(name = "message")
        public String message;
        @JSONField(name = "stack")
        public String stack;
        @JSONField(name = "trace_id")
        public String traceId;
        @JSONField(name = "sub_code")
        public Integer subCode;
        @JSONField(name = "sub_message")
        public String subMessage;
    }
}
