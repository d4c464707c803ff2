/*
 * Task whose await returns the IDisposable handle directly, not through the callback.
 */
package com.dc.angry.base.task.demo._1;

import com.dc.angry.base.task.api.IDisposable;

public interface ICancelableTask<T> {
    IDisposable await(IAwait1<T> await);
}
