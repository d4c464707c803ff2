package com.dc.angry.base.arch.manager;

/** A one-slot await holder whose pending await fails when a newer one is pushed over it. */
public class DefaultAwaitManager<T> extends AbstractAwaitManager<T> {
    @Override
    public Throwable makeException() {
        return new IllegalStateException("replaced by a newer await");
    }
}
