/*
 * Vital records of the SDK.
 */
package com.dc.angry.plugin_log.api.logger

interface IVitalLogger {
    fun logVital(type: String, vitalId: String, extra: Any?)
}
