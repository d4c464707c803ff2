/*
 * Wraps a factory function that gives either a fresh object on every call or one object built on
 * first use and cached; release drops the cache, so the next getSingleTon builds a new one.
 */
package com.dc.angry.base.global;

import com.dc.angry.base.arch.func.Func0;

public class InstanceProvider<T> {
    private final Func0<T> newInstanceFunc;
    private T instance;

    public InstanceProvider(Func0<T> func) {
        newInstanceFunc = func;
    }

    public T getEveryTime() {
        return newInstanceFunc.call();
    }

    public T getSingleTon() {
        if (instance == null) {
            instance = newInstanceFunc.call();
        }
        return instance;
    }

    public void release() {
        instance = null;
    }
}
