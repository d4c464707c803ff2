/*
 * Builds monitoring records and sends them through AKLogger, both custom tagged reports and an
 * app-open report. The app-open work runs as a Tasker pipeline. It raises a stored open counter,
 * applies the client-open flag through the shared ClientOpenHelper, then reports the result or
 * logs the failure.
 */
package com.dc.angry.plugin_m_dc_refactor.core

import android.util.Log
import com.dc.angry.abstraction.impl.log.AKLogger
import com.dc.angry.api.service.ServiceFinderProxy
import com.dc.angry.api.service.external.IPackageService
import com.dc.angry.base.task.Tasker
import com.dc.angry.plugin_m_dc_refactor.api.IBigDataMonitor
import com.dc.angry.plugin_m_dc_refactor.utils.ClientOpenHelper
import com.dc.angry.plugin_m_dc_refactor.utils.ClientOpenInfoBuilder
import com.dc.angry.plugin_m_dc_refactor.utils.CustomInfoBuilder
import com.dc.angry.utils.common.SPUtils

class BigDataMonitorHelper {
    @JvmField
    var packageService: IPackageService? = null
    /**
     * Finds IPackageService on first use and caches it in the public field, so a value placed
     * there beforehand is used instead.
     */
    fun getPackageService(): IPackageService? {
        if (packageService == null) {
            packageService = ServiceFinderProxy.findService(IPackageService::class.java)
        }
        return packageService
    }

    private val openInfoProcessor = ClientOpenHelper()
    /**
     * Property initializers run in declaration order, so packageService already exists when this
     * calls getPackageService; because of the !!, building the helper throws if no IPackageService
     * can be found.
     */
    private val customInfoFunction =
        CustomInfoBuilder(getPackageService()!!.appKey)::buildCustomInfo
    private val taskFunction = ClientOpenInfoBuilder(openInfoProcessor)::buildTask

    fun reportCustomInfo(msgTag: String, data: Map<String, Any?>) {
        AKLogger.doMonitor(customInfoFunction(msgTag, data))
    }

    fun monitorAppOpen() {
        Tasker.from(taskFunction())
            .map { processOpenInfo(this, it) }
            .await(::reportOpenInfo, ::logOpenError)
    }

    companion object {
        fun processOpenInfo(
            monitorHelper: BigDataMonitorHelper,
            info: IBigDataMonitor.ClientOpenInfo
        ): IBigDataMonitor.ClientOpenInfo {
            // The counter starts at 1 when unset: the first open reads 1 and stores 2, and the
            // next reads 2 and stores 3.
            val times = SPUtils.getInstance().getInt("open_times", 1)
            SPUtils.getInstance().put("open_times", times + 1)
            return monitorHelper.openInfoProcessor.applyClientOpenFlag(info)
        }

        fun reportOpenInfo(info: IBigDataMonitor.ClientOpenInfo) {
            AKLogger.doMonitor(info)
        }

        fun logOpenError(e: Throwable) {
            AKLogger.info("BigDataMonitorHelper monitorOfAppOpen: " + Log.getStackTraceString(e))
        }
    }
}
