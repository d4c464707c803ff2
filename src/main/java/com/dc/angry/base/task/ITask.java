/*
 * A deferred value; await hands it the IAwait that receives the outcome.
 */
package com.dc.angry.base.task;

public interface ITask<T> {
    void await(IAwait<T> await);
}
