/*
 * Registers as the IBigDataMonitorService provider and sets up big-data reporting once the
 * application is created. On that event it builds a BigDataMonitorHelper and schedules an app-open
 * report for when the user agrees to the protocol. In the main process it may also send a
 * before_protocol event right away. doMonitor passes later tagged reports to the same helper.
 */
package com.dc.angry.plugin_m_dc_refactor.core

import android.text.TextUtils
import com.alibaba.fastjson.JSONObject
import com.alibaba.fastjson.annotation.JSONCreator
import com.dc.angry.abstraction.impl.log.operator.LaunchEventDelegate
import com.dc.angry.api.service.IServiceLifecycle
import com.dc.angry.api.service.external.IAppsFlyer
import com.dc.angry.api.service.external.IBigDataMonitorService
import com.dc.angry.api.service.external.IDeviceService
import com.dc.angry.api.service.internal.IAndroidService
import com.dc.angry.base.apt.ano.ServiceProvider
import com.dc.angry.utils.common.DeviceUtil
import com.dc.angry.utils.common.UIHandler
import com.dc.angry.utils.log.Agl

@ServiceProvider(IBigDataMonitorService::class)
class BigDataMonitorService : IBigDataMonitorService, IServiceLifecycle<BigDataMonitorService.Config> {
    /**
     * Empty configuration; the annotated no-arg constructor lets fastjson create it.
     */
    class Config @JSONCreator constructor()

    /**
     * This is set only inside the application-create callback, so calling doMonitor before that
     * event throws UninitializedPropertyAccessException.
     */
    private lateinit var monitorHelper: BigDataMonitorHelper
    lateinit var appsFlyer: IAppsFlyer
    lateinit var deviceService: IDeviceService
    lateinit var androidService: IAndroidService

    override fun onServiceLoad(config: Config) {}

    override fun onServiceStart() {
        androidService.lifeCycle.onApplicationCreate.subscribe {
            val helper = BigDataMonitorHelper()
            androidService.lifeCycle.onAgreeProtocol.subscribe {
                // Each agree-protocol emission posts one app-open report to the UI handler with a
                // delay of 30.
                UIHandler.postDelay({
                    Agl.i("Sensitive information BigDataMonitorService onAgreeProtocol()  mock = %s", it)
                    helper.monitorAppOpen()
                }, 30)
            }
            monitorHelper = helper
            // before_protocol is sent only from the main process and only while no dcDeviceId is
            // known; its payload is a JSON string that holds only the device UUID.
            if (LaunchEventDelegate.isMainProcess(androidService.application) &&
                TextUtils.isEmpty(deviceService.dcDeviceId)) {
                val monitorValues: MutableMap<String, String> = HashMap()
                monitorValues["event_name"] = "before_protocol"
                val sidJson = JSONObject()
                sidJson["uuid"] = DeviceUtil.getUUID()
                val sid = sidJson.toJSONString()
                monitorValues["event_payload"] = sid
                Agl.d("protocol client_sdk_event-before_protocol")
                helper.reportCustomInfo("client_sdk_event", monitorValues)
            }
        }
    }

    override fun onServiceUnload() {}

    override fun doMonitor(msgTag: String, extra: Map<String, Any?>) {
        monitorHelper.reportCustomInfo(msgTag, extra)
    }
}
