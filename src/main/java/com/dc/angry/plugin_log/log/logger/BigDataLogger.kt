/*
 * Stores arbitrary objects as big_data entries in a database repository and calls the inherited
 * send after each successful write, so every stored entry can start an upload loop. A failed write
 * is only logged as a stack trace through Agl.
 */
package com.dc.angry.plugin_log.log.logger

import android.content.Context
import android.util.Log
import com.dc.angry.base.arch.tuple.Tuple2
import com.dc.angry.base.task.Tasker
import com.dc.angry.plugin_log.api.logger.IBigDataLogger
import com.dc.angry.plugin_log.log.LogUploader
import com.dc.angry.plugin_log.log.repository.DatabaseLogRepository
import com.dc.angry.utils.log.Agl

internal class BigDataLogger(context: Context, isTest: Boolean?) : AbstractLogger<Any>(),
        IBigDataLogger {

    override val logName = "big_data"

    /**
     * Entries are stored under logName and read back as Any.
     */
    override val repository = DatabaseLogRepository(
            logName,
            context,
            Any::class.java
    )

    override val uploader = LogUploader<Any>(isTest)

    /**
     * send runs only after put succeeds, so an entry that fails to store never starts an upload
     * round.
     */
    override fun log(extra: Any) {
        Tasker.from(repository.put(extra))
                .await(
                        { sendOnSuccess(this) },
                        { logStackTrace(it) }
                )
    }

    companion object {
        private fun sendOnSuccess(logger: BigDataLogger) {
            logger.send()
        }

        private fun logStackTrace(it: Throwable) {
            Agl.e { buildStackTraceTuple(it) }
        }

        private fun buildStackTraceTuple(it: Throwable): Tuple2<String, Array<Any?>> {
            return Tuple2(Log.getStackTraceString(it), arrayOf())
        }
    }
}
