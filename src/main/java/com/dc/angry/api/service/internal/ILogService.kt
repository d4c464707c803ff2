/*
 * Declares a logging contract with six severity methods that take plain strings, event and vital
 * reporting with extra data, a monitor hook, and sendDcMonitor, which takes a path and extra and
 * returns an ITask<Boolean>.
 */
package com.dc.angry.api.service.internal

import com.alibaba.fastjson.annotation.JSONField
import com.dc.angry.base.task.ITask

/**
 * 记录AngryEngine内部产生的日志和错误
 *
 */
interface ILogService {
    fun info(info: String)
    fun error(info: String)
    fun warn(info: String)
    fun trace(info: String)
    fun fatal(info: String)
    fun debug(info: String)

    fun event(eventType: String, eventId: String, extra: EventBean?)
    fun event(eventType: String, eventId: String, extra: Map<String, *>?, eventTime: String?)

    fun vital(vitalType: String, vitalId: String, extra: Map<String, *>?)
    fun doMonitor(extra: Any?)

    fun sendDcMonitor(httpPath: String, extra: Map<String, *>): ITask<Boolean>

    /**
     * fastjson serializes the single, nullable field under the JSON key "__info".
     */
    data class EventBean(
            @JSONField(name = "__info") val __info: String?
    )
}
