/*
 * Runs an Action0 either on the main thread or on a sub thread.
 */
package com.dc.angry.base.task.api;

import com.dc.angry.base.arch.action.Action0;

public interface ITaskThreadHandler {
    void handleInMainThread(Action0 action);

    void handleInSubThread(Action0 action);
}
