package com.dc.angry.base.arch.func;

/** The return type comes first. */
public interface Func3<R, T1, T2, T3> {
    R call(T1 t1, T2 t2, T3 t3);
}
