package com.dc.angry.base.arch;

/** A result that holds either a success value or an error value. */
public class Try<S, E> {
    public final S val;
    public final E err;

    public Try(S val, E err) {
        this.val = val;
        this.err = err;
    }
}
