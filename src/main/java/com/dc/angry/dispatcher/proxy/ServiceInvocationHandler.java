package com.dc.angry.dispatcher.proxy;

import com.dc.angry.api.aop.ano.Aop;
import com.dc.angry.api.aop.interfaces.IInvokeHandler;
import com.dc.angry.base.task.ITask;
import com.dc.angry.base.task.Tasker;

import java.lang.reflect.InvocationHandler;
import java.lang.reflect.InvocationTargetException;
import java.lang.reflect.Method;

/**
 * Calls a service provider through its interface, running the method's @Aop handlers before and
 * after the call. A handler whose before-hook answers true skips the call. An error left in the
 * context comes back as a failed task for task-returning methods, else it is thrown.
 */
public class ServiceInvocationHandler implements InvocationHandler {
    /** The provider; ServiceFinderProxy.revertService reads this field by name. */
    private final Object base;

    public ServiceInvocationHandler(Object base) {
        this.base = base;
    }

    @Override
    public Object invoke(Object proxy, Method method, Object[] args) throws Throwable {
        IInvokeHandler.InvokeContext context = new IInvokeHandler.InvokeContext(method, base, args);
        context.delegateObject = proxy;
        boolean skip = false;
        for (Aop aop : context.val.aopAnnotations) {
            context.interceptor = aop;
            if (Aop.Helper.handleBefore(aop, context)) {
                skip = true;
                break;
            }
        }
        if (!skip) {
            try {
                context.returnValue = method.invoke(base, context.params);
            } catch (InvocationTargetException e) {
                context.exception = e.getTargetException();
            }
        }
        for (Aop aop : context.val.aopAnnotations) {
            context.interceptor = aop;
            Aop.Helper.handleAfter(aop, context);
        }
        if (context.exception != null) {
            if (method.getReturnType() == ITask.class) {
                return Tasker.error(context.exception);
            }
            throw context.exception;
        }
        return context.returnValue;
    }
}
