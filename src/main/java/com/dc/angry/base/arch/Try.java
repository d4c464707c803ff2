package com.dc.angry.base.arch;

/** A result that holds either a success value or an error value. */
public class Try<S, E> {
    private final S success;
    private final E error;

    public Try(S success, E error) {
        this.success = success;
        this.error = error;
    }

    public S getSuccess() {
        return success;
    }

    public E getError() {
        return error;
    }
}
