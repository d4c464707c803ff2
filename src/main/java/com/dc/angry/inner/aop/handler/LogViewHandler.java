/*
 * Shows the intercepted method's progress in a log view when an ILogViewService is available.
 * Before the call it shows the method name. After the call it wraps the returned task so that the
 * name plus either the JSON result or the error message is shown, and the value or error is passed
 * on unchanged.
 */
package com.dc.angry.inner.aop.handler;

import com.alibaba.fastjson.JSON;
import com.dc.angry.api.aop.ano.Aop;
import com.dc.angry.api.aop.interfaces.IInvokeHandler;
import com.dc.angry.api.service.ServiceFinderProxy;
import com.dc.angry.api.service.internal.ILogViewService;
import com.dc.angry.base.task.ITask;
import com.dc.angry.base.task.Tasker;
import com.dc.angry.utils.log.Agl;

import java.lang.reflect.Method;

public class LogViewHandler implements IInvokeHandler {
    public static final String TAG = "LogViewHandler";
    /**
     * Looked up once, when the class is initialised, and shared by all instances; every use checks
     * it for null, so a missing service only skips display.
     */
    public static ILogViewService logViewService = ServiceFinderProxy.findService(ILogViewService.class);

    @Override
    public boolean handleBefore(Aop aopAno, InvokeContext context) {
        Agl.d(TAG + " Before handleBefore context = %s", context.params);
        if (logViewService != null) {
            Method method = context.val.method;
            // A supplier is passed rather than a string, so the name is read only when the service
            // asks for it.
            logViewService.showLogView(method::getName);
        }
        return false;
    }

    @Override
    public void handleAfter(Aop aopAno, InvokeContext context) {
        Agl.d(TAG + " After handleBefore context = %s", context.params);
        // The text starts with the method name, and the success or error branch appends its
        // outcome on a new line before showing it. Example: name login with result {"id":1} gives
        // 'login', a newline, then 'onSuccess. result: {"id":1}'.
        StringBuilder stringBuilder = new StringBuilder(context.val.method.getName());
        context.returnValue = Tasker.from((ITask<Object>) context.returnValue)
                .map(it -> {
                    stringBuilder.append("\n");
                    stringBuilder.append("onSuccess. ");
                    stringBuilder.append("result: ");
                    stringBuilder.append(JSON.toJSONString(it));
                    if (logViewService != null) {
                        logViewService.showLogView(stringBuilder::toString);
                    }
                    return it;
                })
                .doOnError((it) -> {
                    stringBuilder.append("\n");
                    stringBuilder.append("onError.");
                    stringBuilder.append("errorMsg: ");
                    stringBuilder.append(it.getMessage());
                    if (logViewService != null) {
                        logViewService.showLogView(stringBuilder::toString);
                    }
                    return Tasker.error(it);
                }).toTask();
    }
}
