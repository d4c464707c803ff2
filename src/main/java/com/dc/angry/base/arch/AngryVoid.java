package com.dc.angry.base.arch;

/** The value of a task that completes with nothing to give. */
public final class AngryVoid {
    public static final AngryVoid instance = new AngryVoid();

    private AngryVoid() {
    }
}
