/*
 * An ILogService that writes everything to the Agl log; AKLogger uses it when no ILogInnerService
 * exists. Plain messages are mapped by level: debug and trace to Agl.d, info to Agl.i, warn to
 * Agl.w, and error and fatal to Agl.e. Structured calls hand Agl a supplier that serializes the
 * payload to JSON and returns a format string with its arguments, so the JSON work happens inside
 * that supplier.
 */
package com.dc.angry.abstraction.impl.log;

import com.alibaba.fastjson.JSON;
import com.dc.angry.api.service.internal.ILogService;
import com.dc.angry.base.arch.tuple.Tuple2;
import com.dc.angry.base.task.ITask;
import com.dc.angry.base.task.Tasker;
import com.dc.angry.utils.log.Agl;

import java.util.Map;

class ConsoleLogService implements ILogService {
    /**
     * Used as the first format argument in the structured messages.
     */
    private static final String TAG = "ConsoleLogService";

    @Override
    public void debug(String message) {
        Agl.d(message);
    }

    @Override
    public void doMonitor(Object payLoad) {
        Agl.d(() -> {
            String payLoadJsonString = JSON.toJSONString(payLoad);
            return new Tuple2<>("%s.doMonitor: extra = %s", new Object[]{TAG, payLoadJsonString});
        });
    }

    @Override
    public void error(String message) {
        Agl.e(message);
    }

    @Override
    public void event(String serviceProvider, String eventKey, EventBean eventBean) {
        Agl.d(() -> {
            String vitalJsonString = JSON.toJSONString(eventBean);
            return new Tuple2<>("%s.event: eventType = %s, eventId = %s, extra = %s", new Object[]{TAG, serviceProvider, eventKey, vitalJsonString});
        });
    }

    @Override
    public void event(String serviceProvider, String eventKey, Map<String, ?> eventBean, String openId) {
        // Formatted the same way as the EventBean overload, with the map serialized into the extra
        // field.
        Agl.d(() -> {
            String vitalJsonString = JSON.toJSONString(eventBean);
            return new Tuple2<>("%s.event: eventType = %s, eventId = %s, extra = %s", new Object[]{TAG, serviceProvider, eventKey, vitalJsonString});
        });
    }

    @Override
    public void fatal(String message) {
        Agl.e(message);
    }

    @Override
    public void info(String message) {
        Agl.i(message);
    }

    @Override
    public ITask<Boolean> sendDcMonitor(String gw_url, Map<String, ?> extraParam) {
        // For example, gw_url "a" with an empty map is logged as "sendDcMonitor: httpPath: a,
        // extra: {}".
        Agl.d(() -> new Tuple2<>("sendDcMonitor: httpPath: %s, extra: %s", new Object[]{gw_url, JSON.toJSONString(extraParam)}));
        // Reports success immediately; the call is only logged.
        return Tasker.success(true);
    }

    @Override
    public void trace(String message) {
        Agl.d(message);
    }

    @Override
    public void vital(String serviceProvider, String eventKey, Map<String, ?> vitalBean) {
        Agl.d(() -> {
            String vitalJsonString = JSON.toJSONString(vitalBean);
            return new Tuple2<>("%s.vital: vitalType = %s, vitalId = %s, extra = %s", new Object[]{TAG, serviceProvider, eventKey, vitalJsonString});
        });
    }

    @Override
    public void warn(String message) {
        Agl.w(message);
    }
}
