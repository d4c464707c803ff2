/*
 * Writes leveled text messages to a file repository named angry_log. Each message is stamped with
 * a timestamp from DateFormatUtils.formatShanghaiTime and its level as a lowercase name. Unlike
 * the other loggers, a successful write does not call send, so this class never starts an upload
 * round by itself; write failures are logged through Agl.
 */
package com.dc.angry.plugin_log.log.logger

import android.util.Log
import com.alibaba.fastjson.annotation.JSONCreator
import com.alibaba.fastjson.annotation.JSONField
import com.dc.angry.base.arch.tuple.Tuple2
import com.dc.angry.base.task.Tasker
import com.dc.angry.plugin_log.api.logger.ISystemLogger
import com.dc.angry.plugin_log.log.LogUploader
import com.dc.angry.plugin_log.log.repository.FileLogRepository
import com.dc.angry.plugin_log.utils.DateFormatUtils
import com.dc.angry.utils.log.Agl
import java.util.Date

internal class SystemLogger(isTest: Boolean?) : AbstractLogger<SystemLogger.SystemLogBean>(),
    ISystemLogger {

    override val logName = "angry_log"

    override val repository = FileLogRepository(
        logName,
        SystemLogBean::class.java
    )

    override val uploader = LogUploader<SystemLogBean>(isTest)

    override fun log(logLevel: ISystemLogger.LogLevel, logInfo: String) {

        val content = SystemLogBean(
            DateFormatUtils.formatShanghaiTime(Date()),
            toLevelName(logLevel),
            logInfo
        )
        Tasker.from(repository.put(content))
            .await(
                { onAwaitDone(it) },
                { logStackTrace(it) }
            )



    }

    /**
     * The when has no else branch and covers all six levels, so adding a level to LogLevel makes
     * this fail to compile until the new level gets a name.
     */
    private fun toLevelName(logLevel: ISystemLogger.LogLevel): String {
        return when (logLevel) {
            ISystemLogger.LogLevel.TRACE -> "trace"
            ISystemLogger.LogLevel.DEBUG -> "debug"
            ISystemLogger.LogLevel.INFO -> "info"
            ISystemLogger.LogLevel.WARN -> "warn"
            ISystemLogger.LogLevel.ERROR -> "error"
            ISystemLogger.LogLevel.FATAL -> "fatal"
        }
    }

    companion object {
        // Nothing to do once the entry is stored
        private fun onAwaitDone(it: Void?) {
        }

        private fun logStackTrace(it: Throwable) {
            Agl.e { buildStackTraceTuple(it) }
        }

        private fun buildStackTraceTuple(it: Throwable): Tuple2<String, Array<Any?>> {
            return Tuple2(Log.getStackTraceString(it), arrayOf())
        }
    }

    /**
     * The JSONField names set the serialized keys event_time, log_level and log_info. JSONCreator
     * marks this constructor as the one fastjson uses when it builds beans back from JSON.
     */
    data class SystemLogBean @JSONCreator constructor(
        @JSONField(name = "event_time") val event_time: String?,
        @JSONField(name = "log_level") val log_level: String,
        @JSONField(name = "log_info") val log_info: String
    )
}
