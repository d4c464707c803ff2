/*
 * Holds at most one pending IAwait and completes it with either a value or an error. take()
 * empties the slot under the object lock, so withSuccess, withError and migrate each hand the
 * await off once, and a second completion finds nothing. push fails any pending await with
 * makeException() before replacing it; offer overwrites without notice.
 */
package com.dc.angry.base.arch.manager;

import com.dc.angry.base.task.IAwait;

public abstract class AbstractAwaitManager<T> implements IAwaitManager<T> {

    public abstract Throwable makeException();

    private IAwait<T> mAwait;
    private Object tag;

    @Override
    public Object getTag() {
        return tag;
    }

    @Override
    public boolean isEmpty() {
        return this.mAwait == null;
    }

    @Override
    public void migrate(AbstractAwaitManager<T> target) {
        // Throws when nothing is pending, so migrate needs a prior offer or push.
        IAwait<T> tmp = take();
        if (tmp == null) {
            throw new RuntimeException("migrate failed");
        } else {
            target.offer(tmp);
        }
    }

    @Override
    public void offer(IAwait<T> task) {
        this.mAwait = task;
    }

    @Override
    public void push(IAwait<T> task) {
        IAwait<T> old;
        synchronized (this) {
            old = this.mAwait;
            this.mAwait = task;
        }
        if (old != null) {
            old.onError(this.makeException());
        }
    }

    @Override
    public void setTag(Object tag) {
        this.tag = tag;
    }

    private IAwait<T> take() {
        synchronized (this) {
            IAwait<T> tmp = this.mAwait;
            this.mAwait = null;
            return tmp;
        }
    }

    @Override
    public void withError(Throwable error) {
        IAwait<T> tmp = take();
        if (tmp != null) {
            tmp.onError(error);
        }
    }

    @Override
    public void withSuccess(T data) {
        IAwait<T> tmp = take();
        if (tmp != null) {
            tmp.onSuccess(data);
        }
    }
}
