/*
 * Task callback: onSubscribe hands over a disposable, and onSuccess or onError delivers the
 * outcome.
 */
package com.dc.angry.base.task;

import com.dc.angry.base.task.api.IDisposable;

public interface IAwait<T> {
    void onSubscribe(IDisposable disposable);

    void onSuccess(T t);

    void onError(Throwable throwable);
}
