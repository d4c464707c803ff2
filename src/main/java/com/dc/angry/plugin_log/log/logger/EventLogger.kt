/*
 * Records analytics events under the name "angry_event". log() stores each event through a
 * database repository and calls send() after every successful put. internal() reports a throwable
 * without the repository. It moves to a sub thread, samples heap and memory-class figures into an
 * error bean, then uploads that bean directly with a retry rule from shouldRetry. Upload failures
 * in internal() are only printed; repository failures in log() are logged through Agl.
 */
package com.dc.angry.plugin_log.log.logger

import android.app.ActivityManager
import android.content.Context
import android.util.Log
import com.alibaba.fastjson.JSON
import com.alibaba.fastjson.annotation.JSONCreator
import com.alibaba.fastjson.annotation.JSONField
import com.dc.angry.base.arch.tuple.Tuple2
import com.dc.angry.base.task.ITask
import com.dc.angry.base.task.Tasker
import com.dc.angry.plugin_log.api.logger.IEventLogger
import com.dc.angry.plugin_log.extension.hookMapToThread
import com.dc.angry.plugin_log.log.LogUploader
import com.dc.angry.plugin_log.log.repository.DatabaseLogRepository
import com.dc.angry.utils.common.DateUtil
import com.dc.angry.utils.common.UIHandler
import com.dc.angry.utils.log.Agl
import java.util.Date

internal class EventLogger(
    private val context: Context,
    isTest: Boolean?
) : AbstractLogger<EventLogger.EventLogBean>(), IEventLogger {

    override val logName = "angry_event"
    /**
     * Stores beans under the log name and deserialises them as EventLogBean.
     */
    override val repository = DatabaseLogRepository(logName, context, EventLogBean::class.java)
    override val uploader = LogUploader<EventLogBean>(isTest)

    /**
     * Each memory read is wrapped in runCatching, so an unavailable figure becomes -1 instead of
     * failing the report.
     */
    private fun createErrorBean(throwable: Throwable, unit: Unit): EventLogBean {
        val runtime = Runtime.getRuntime()
        val maxMemoryInBytes = runCatching { runtime.maxMemory() }.getOrDefault(-1L)
        val usedMemoryInBytes =
            runCatching { runtime.totalMemory() - runtime.freeMemory() }.getOrDefault(-1L)
        // This is heap headroom before the VM limit, not Runtime.freeMemory. For example, max
        // 536870912 and used 134217728 give 402653184.
        val freeMemoryInBytes =
            if (maxMemoryInBytes == -1L || usedMemoryInBytes == -1L) -1L else maxMemoryInBytes - usedMemoryInBytes
        val activityManager = runCatching {
            context.getSystemService(Context.ACTIVITY_SERVICE) as ActivityManager
        }.getOrNull()
        // memoryClass and largeMemoryClass are already in MiB; a missing ActivityManager yields
        // -1.
        val memoryClass =
            runCatching { activityManager?.memoryClass ?: -1 }.getOrDefault(-1)
        val largeMemoryClass =
            runCatching { activityManager?.largeMemoryClass ?: -1 }.getOrDefault(-1)
        val currentTime = DateUtil.getISO8601Timestamp(Date())
        val extra = mapOf(
            "type" to "error",
            "name" to throwable::class.java.name,
            "message" to throwable.message,
            "stackTrace" to Log.getStackTraceString(throwable),
            "maxMemoryBytes" to maxMemoryInBytes,
            "usedMemoryBytes" to usedMemoryInBytes,
            "freeMemoryBytes" to freeMemoryInBytes,
            "limitMemoryMiB" to memoryClass,
            "largeMemoryMiB" to largeMemoryClass,
            "maxMemoryMiB" to if (maxMemoryInBytes == -1L) -1f else maxMemoryInBytes / 1048576f,
            "usedMemoryMiB" to if (usedMemoryInBytes == -1L) -1f else usedMemoryInBytes / 1048576f,
            "freeMemoryMiB" to if (freeMemoryInBytes == -1L) -1f else freeMemoryInBytes / 1048576f
        )
        // Error beans always use the fixed type and id shown, with an empty extra_data map.
        return EventLogBean(
            event_time = currentTime,
            event_type = "android_service",
            event_id = "log_service",
            extra = extra,
            extra_data = emptyMap<String, Any?>()
        )
    }

    private fun uploadBean(bean: EventLogBean): ITask<Boolean> {
        // Agl.e receives a lambda, so the pretty-printed JSON is built inside that call.
        Agl.e { describeBean(bean) }
        // Sends a one-element list immediately rather than queueing it.
        return uploader.upload(logName, listOf(bean), true)
    }

    private fun onPutSuccess(v: Void?) {
        send()
    }

    /**
     *
     * @param [throwable] Throwable
     */
    override fun internal(throwable: Throwable) {
        // Starting from an empty task and hooking it to UIHandler.sub() runs the memory sampling
        // and bean building after the hop to the sub thread.
        Tasker.empty<Unit>()
            .hookMapToThread(UIHandler.sub())
            .map {
                createErrorBean(throwable, it)
            }.taskMap { bean ->
                uploadBean(bean)
            }.retryWhen { error, count ->
                shouldRetry(error, count)
            }.await(
                ::ignoreResult,
                Throwable::printStackTrace
            )
    }

    override fun log(
        eventType: String,
        eventId: String,
        extra: Any?,
        eventTime: String?
    ) {
        // A null or empty time is replaced by the current ISO 8601 timestamp.
        val eventTime = if (eventTime.isNullOrEmpty()) {
            DateUtil.getISO8601Timestamp(Date())
        } else {
            eventTime
        }
        // extra nests the payload as {eventType: {eventId: extra}}. For log("click", "buy",
        // {"n":1}) it stores extra {"click":{"buy":{"n":1}}} and extra_data {"n":1}. A null extra
        // gives {"click":{"buy":null}} and an empty extra_data map.
        Tasker.from(
            repository.put(
                EventLogBean(
                    event_time = eventTime,
                    event_type = eventType,
                    event_id = eventId,
                    extra = mapOf(eventType to mapOf(eventId to extra)),
                    extra_data = extra ?: emptyMap<String, Any?>()
                )
            )
        ).await(
            ::onPutSuccess,
            ::logError
        )
    }

    /**
     * The JSONField names match the property names, and JSONCreator lets fastjson build beans
     * through this constructor when reading them back.
     */
    data class EventLogBean @JSONCreator constructor(
        @JSONField(
            name = "event_time"
        ) val event_time: String,
        @JSONField(
            name = "event_type"
        ) val event_type: String,
        @JSONField(
            name = "event_id"
        ) val event_id: String,
        @JSONField(
            name = "extra"
        ) val extra: Any,
        @JSONField(
            name = "extra_data"
        ) val extra_data: Any
    )

    companion object {

        private fun describeBean(bean: EventLogBean): Tuple2<String, Array<out Any?>> {
            val string = JSON.toJSONString(bean, true)
            return Tuple2("log_service_error: $string", arrayOf<Any?>())
        }

        /**
         * Only a count of 0 gives a successful task; any higher count gives an error task carrying
         * the throwable.
         */
        private fun shouldRetry(throwable: Throwable, retryCount: Int): ITask<Unit> {
            return if (retryCount > 0) {
                Tasker.error(throwable)
            } else {
                Tasker.success(Unit)
            }
        }

        private fun ignoreResult(result: Boolean?) {
            // ignore
        }

        /**
         * Receives repository put failures from log() and writes their full stack trace through
         * Agl.
         */
        private fun logError(throwable: Throwable) {
            Agl.e { describeThrowable(throwable) }
        }

        private fun describeThrowable(throwable: Throwable): Tuple2<String, Array<out Any?>> {
            return Tuple2(Log.getStackTraceString(throwable), arrayOf<Any?>())
        }
    }
}
