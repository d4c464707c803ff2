/*
 * Keeps the awaiter registered last and, on dispatch, sends it onSuccess(null), routing any
 * Throwable thrown along the way to its onError; dispatch needs an earlier await.
 */
package com.dc.angry.base.task.older;

public class Source<T> implements ITaskOld<T> {
    private IAwaitOld<T> awaiter;

    @Override
    public void await(IAwaitOld<T> awaiter) {
        this.awaiter = awaiter;
    }

    public void dispatch() {
        try {
            awaiter.onSuccess(null);
        } catch (Throwable e) {
            awaiter.onError(e);
        }
    }
}
