/*
 * Task taking an IAwaitOld; this interface offers no cancellation handle.
 */
package com.dc.angry.base.task.older;

public interface ITaskOld<T> {
    void await(IAwaitOld<T> awaiter);
}
