/*
 * Task whose await returns nothing; the handle reaches IAwait2 via onSubscribe.
 */
package com.dc.angry.base.task.demo._2;

public interface ICancelableTask2<T> {
    void await(IAwait2<T> await);
}
