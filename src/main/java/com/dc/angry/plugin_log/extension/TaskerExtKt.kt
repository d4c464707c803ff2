/*
 * Runs a task's downstream steps on a handler's sub thread. Each value reaching the hook is handed
 * to its await from that thread, and a throwable raised by onSuccess is passed to onError instead.
 */
package com.dc.angry.plugin_log.extension

import com.dc.angry.base.task.IAwait
import com.dc.angry.base.task.Tasker
import com.dc.angry.base.task.api.ITaskThreadHandler

internal fun <T> Tasker<T>.hookMapToThread(
    threadHandler: ITaskThreadHandler
): Tasker<T> {
    return hookMap { value, await ->
        runAwaitInSubThread(threadHandler, value, await)
    }
}

private fun <T> notifyAwait(await: IAwait<T>, value: T) {
    // The catch also covers failures thrown by downstream success handlers, so the await is still
    // told of the error.
    try {
        await.onSuccess(value)
    } catch (error: Throwable) {
        await.onError(error)
    }
}

private fun <T> runAwaitInSubThread(
    threadHandler: ITaskThreadHandler,
    value: T,
    await: IAwait<T>
) {
    threadHandler.handleInSubThread {
        notifyAwait(await, value)
    }
}
