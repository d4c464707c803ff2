/*
 * Sees each bridge call's context before and after the reflective call.
 */
package com.dc.angry.cross.hook;

public interface IInvokerInterceptHelper {

    void handleInfoBeforeInvoke(IInvokeHandler.InvokeContext context);

    void handleInfoAfterInvoke(IInvokeHandler.InvokeContext context);
}
