package com.dc.angry.base.arch.func;

/** The return type comes first. */
public interface Func2<R, T1, T2> {
    R call(T1 t1, T2 t2);
}
