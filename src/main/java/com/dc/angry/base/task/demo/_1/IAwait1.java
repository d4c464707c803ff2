/*
 * Result callback with no subscribe step; ICancelableTask returns the disposable from await
 * instead.
 */
package com.dc.angry.base.task.demo._1;

public interface IAwait1<T> {
    void onSuccess(T t);

    void onError(Throwable throwable);
}
