package com.dc.angry.base.arch.func;

/** The return type comes first. */
public interface Func0<R> {
    R call();
}
