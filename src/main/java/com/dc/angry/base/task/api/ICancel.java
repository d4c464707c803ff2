package com.dc.angry.base.task.api;

import com.dc.angry.base.arch.action.Action0;

public interface ICancel {
    /** Registers what to run when the task is cancelled. */
    void action(Action0 action);
}
