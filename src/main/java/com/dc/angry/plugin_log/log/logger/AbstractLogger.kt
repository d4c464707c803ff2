/*
 * Drains stored log entries to an uploader in a loop that keeps rescheduling itself. send starts
 * the loop unless one is already running. Each round reads a batch from repository, uploads it
 * with uploader under logName, and waits 5 seconds before the next round. An empty read ends the
 * loop and clears the flag, while an error retries the round after 60 seconds.
 */
package com.dc.angry.plugin_log.log.logger

import com.dc.angry.base.arch.action.Action0
import com.dc.angry.base.arch.tuple.Tuple2
import com.dc.angry.base.task.IAwait
import com.dc.angry.base.task.ITask
import com.dc.angry.base.task.Tasker
import com.dc.angry.plugin_log.api.IRepository
import com.dc.angry.plugin_log.api.ISendListener
import com.dc.angry.plugin_log.api.IUploader
import com.dc.angry.plugin_log.helper.ThreadHelper
import com.dc.angry.utils.TaskUtil

abstract class AbstractLogger<T> : ISendListener {

    abstract val logName: String

    abstract val uploader: IUploader<T>

    abstract val repository: IRepository<T>

    /**
     * Set by send and cleared only when a round finds no batch, so while errors are being retried
     * it stays true and further send calls return at once.
     */
    @Volatile
    private var sending = false

    /**
     * Every outcome schedules the next step: results go to handleResultDelayed, and failures go to
     * retryOnError.
     */
    private fun upload2() {
        Tasker.from(repository.get())
            .taskMap { uploadBatch(this, it) }
            .await(
                { handleResultDelayed(this, it) },
                { retryOnError(this, it) }
            )
    }

    override fun send() {
        synchronized(this) {
            if (sending) {
                return
            }

            sending = true
        }
        upload2()
    }

    companion object {

        private fun handleResultDelayed(logger: AbstractLogger<*>, result: Boolean?) {
            if (result == false) {
                handleUploadResult(result, logger)
                return
            }
            ThreadHelper.postDelayed(5_000L) {
                handleUploadResult(result, logger)
            }
        }

        /**
         * result is never null here, because uploadBatch yields false for a missing batch and true
         * otherwise; true starts another round and false stops the loop.
         */
        private fun handleUploadResult(result: Boolean?, logger: AbstractLogger<*>) {
            if (result!!) {
                logger.upload2()
            } else {
                logger.sending = false
            }
        }

        private fun <T> uploadBatch(logger: AbstractLogger<T>, loggerBatch: Tuple2<*, *>?): ITask<Boolean> =
            if (loggerBatch == null) {
                Tasker.success(false)
            } else {
                Tasker.just(loggerBatch)
                    .taskMap { uploadTuple(logger, it) }
                    .taskMap { resolveUpload(it) }
                    .map { uploadResultMapper(it) }.toTask()
            }

        // A finished batch lets the loop go on with the next one
        private fun uploadResultMapper(result: Any?): Boolean = true

        /**
         * Reads item1 of the combined result as a Boolean. When it is true, item2 is run as an
         * Action0 and the step succeeds at once; otherwise the step succeeds only 60 seconds later
         * through scheduleAwait.
         */
        private fun resolveUpload(tuple: Tuple2<*, *>): ITask<Any?> {
            val noUploadResult = tuple.item1 as Boolean
            return if (noUploadResult) {
                val readUploader = tuple.item2 as Action0
                readUploader.call()
                Tasker.success(null)
            } else {
                ITask { scheduleAwait(it) }
            }
        }

        /**
         * The batch's item1 is passed to upload as a List<T>, and item2 goes with the upload task
         * into TaskUtil.combine.
         */
        private fun <T> uploadTuple(logger: AbstractLogger<T>, tuple: Tuple2<*, *>): ITask<Tuple2<Boolean, Any?>> {
            val upload = logger.uploader.upload(logger.logName, tuple.item1 as List<T>)
            return TaskUtil.combine(upload, tuple.item2)
        }

        private fun scheduleAwait(deleteTask: IAwait<Any?>) {
            ThreadHelper.postDelayed(60_000L) { succeedAwait(deleteTask) }
        }

        private fun succeedAwait(deleteTask: IAwait<Any?>) {
            deleteTask.onSuccess(null)
        }

        private fun retryOnError(logger: AbstractLogger<*>, throwable: Throwable) {
            ThreadHelper.postDelayed(60_000L) { retryUpload(logger) }
        }

        private fun retryUpload(logger: AbstractLogger<*>) {
            logger.upload2()
        }
    }
}
