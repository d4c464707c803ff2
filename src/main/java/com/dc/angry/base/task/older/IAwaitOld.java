/*
 * Plain callback for ITaskOld: a success value or an error, with no cancellation.
 */
package com.dc.angry.base.task.older;

public interface IAwaitOld<T> {
    void onSuccess(T t);

    void onError(Throwable throwable);
}
