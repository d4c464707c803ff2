package com.dc.angry.base.task;

import com.dc.angry.base.arch.action.Action0;
import com.dc.angry.base.task.api.ICancel;

/** Runs the actions registered through {@link #action} when the stage it belongs to is cancelled. */
class Cancel implements ICancel {
    private final java.util.List<Action0> actions = new java.util.ArrayList<>();

    @Override
    public void action(Action0 action) {
        actions.add(action);
    }

    void call() {
        for (Action0 action : actions) {
            action.call();
        }
    }
}
