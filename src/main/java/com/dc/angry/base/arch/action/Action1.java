/*
 * A callback taking one argument of type T1, returning nothing.
 */
package com.dc.angry.base.arch.action;

public interface Action1<T1> {
    void call(T1 t1);
}
