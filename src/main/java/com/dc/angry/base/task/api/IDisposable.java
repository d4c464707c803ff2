/*
 * Cancellation handle: cancel it, ask whether it is cancelled, or wrap a delegate handle.
 */
package com.dc.angry.base.task.api;

public interface IDisposable {
    void cancel();

    boolean isCanceled();

    void wrap(IDisposable delegate);
}
