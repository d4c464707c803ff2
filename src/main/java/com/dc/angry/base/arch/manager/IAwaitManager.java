/*
 * Holds awaits for a value of type T, tagged by any object. It settles them with a success value
 * or an error.
 */
package com.dc.angry.base.arch.manager;

import com.dc.angry.base.task.IAwait;

public interface IAwaitManager<T> {
    Object getTag();

    void setTag(Object tag);

    boolean isEmpty();

    void offer(IAwait<T> await);

    void push(IAwait<T> await);

    void migrate(AbstractAwaitManager<T> other);

    void withSuccess(T t);

    void withError(Throwable throwable);
}
