/*
 * Builds a CustomInfo event stamped with the current time, the fixed appKey and the device ID,
 * passing msgTag and extra through unchanged.
 */
package com.dc.angry.plugin_m_dc_refactor.utils

import com.dc.angry.api.service.ServiceFinderProxy
import com.dc.angry.api.service.external.IDeviceService
import com.dc.angry.plugin_m_dc_refactor.api.IBigDataMonitor

class CustomInfoBuilder(private val appKey: String) {
    private var deviceService: IDeviceService? = null

    fun getDeviceService(): IDeviceService? {
        if (deviceService == null) {
            deviceService = ServiceFinderProxy.findService(IDeviceService::class.java)
        }
        return deviceService
    }

    /**
     * Requires an IDeviceService: if the lookup returns null, !! throws NullPointerException
     * instead of returning an event.
     */
    fun buildCustomInfo(msgTag: String, extra: Map<String, Any?>): IBigDataMonitor.CustomInfo {
        val timestamp = System.currentTimeMillis()
        return IBigDataMonitor.CustomInfo(
            timestamp,
            appKey,
            getDeviceService()!!.getDcDeviceId(),
            msgTag,
            extra
        )
    }
}
