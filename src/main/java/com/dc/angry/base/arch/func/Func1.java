package com.dc.angry.base.arch.func;

/** The return type comes first. */
public interface Func1<R, T1> {
    R call(T1 t1);
}
