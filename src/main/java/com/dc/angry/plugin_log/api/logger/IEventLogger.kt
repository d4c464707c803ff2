/*
 * Analytics events (a null event time means now), and internal errors reported at once.
 */
package com.dc.angry.plugin_log.api.logger

interface IEventLogger {
    fun log(eventType: String, eventId: String, extra: Any?, eventTime: String?)

    fun internal(throwable: Throwable)
}
