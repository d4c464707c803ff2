/*
 * Supplies the shared first step of every repository task: get and put each return an ITask that
 * fails with an IllegalStateException carrying ThreadHelper's abort message when one is set, and
 * otherwise succeeds with null. Subclasses chain their real work after this check.
 */
package com.dc.angry.plugin_log.log.repository

import com.dc.angry.base.arch.action.Action0
import com.dc.angry.base.arch.tuple.Tuple2
import com.dc.angry.base.task.IAwait
import com.dc.angry.base.task.ITask
import com.dc.angry.plugin_log.api.IRepository
import com.dc.angry.plugin_log.helper.ThreadHelper

abstract class BaseLogRepository<T : Any> : IRepository<T> {

    override fun get(): ITask<Tuple2<List<T>, Action0?>?> {
        return ITask {
            checkError(it)
        }
    }

    override fun put(data: T): ITask<Void?> {
        return ITask {
            checkErrorOnPut(it)
        }
    }

    companion object {
        /**
         * The null success value is what the subclasses' map steps receive as their unused input.
         */
        private fun <R> checkError(await: IAwait<R>) {
            ThreadHelper.getAbortMessage()?.let { errorMessage: String -> await.onError(IllegalStateException(errorMessage)) }
                ?: await.onSuccess(null)
        }

        private fun <R> checkErrorOnPut(await: IAwait<R>) {
            ThreadHelper.getAbortMessage()?.let { errorMessage: String -> await.onError(IllegalStateException(errorMessage)) }
                ?: await.onSuccess(null)
        }
    }
}
