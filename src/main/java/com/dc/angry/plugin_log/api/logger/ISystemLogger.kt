/*
 * Levelled text lines of the SDK.
 */
package com.dc.angry.plugin_log.api.logger

interface ISystemLogger {
    fun log(logLevel: LogLevel, logInfo: String)

    enum class LogLevel {
        TRACE, DEBUG, INFO, WARN, ERROR, FATAL
    }
}
