/*
 * Big-data monitor records.
 */
package com.dc.angry.plugin_log.api.logger

interface IBigDataLogger {
    fun log(extra: Any)
}
