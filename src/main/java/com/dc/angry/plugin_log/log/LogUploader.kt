/*
 * Uploads log batches and monitor records through the gateway's event-tracking service
 * ("adtrace.v2"): the log name or the monitor's path is the httpPath, the JSON of the batch or of
 * the record is the body, and the "Is-Test" header tells the server whether these are test records.
 * A task succeeds with true once the gateway answers and fails with the gateway's error; a batch
 * that is not immediate is not sent while the network is down (false, so it is kept).
 */
package com.dc.angry.plugin_log.log

import com.alibaba.fastjson.JSON
import com.dc.angry.api.gateway.IBaseGatewayService
import com.dc.angry.api.service.ServiceFinderProxy
import com.dc.angry.api.service.external.IGatewayService
import com.dc.angry.base.arch.func.Func0
import com.dc.angry.base.global.constants.CONST_SERVER
import com.dc.angry.base.task.ITask
import com.dc.angry.base.task.Tasker
import com.dc.angry.plugin_log.api.IUploader
import com.dc.angry.utils.common.NetworkUtils

class LogUploader<T>(private val isTest: Boolean?) : IUploader<T> {

    override fun upload(logName: String, list: List<T>): ITask<Boolean> = upload(logName, list, false)

    override fun upload(logName: String, list: List<T>, immediately: Boolean): ITask<Boolean> {
        if (!immediately && !NetworkUtils.isConnected()) {
            return Tasker.success(false)
        }
        return send(logName, JSON.toJSONString(list))
    }

    fun send(httpPath: String, extra: Map<String, *>): ITask<Boolean> = send(httpPath, JSON.toJSONString(extra))

    private fun send(httpPath: String, body: String): ITask<Boolean> {
        val requestInfo = IBaseGatewayService.GatewayRequestInfo()
        requestInfo.servicePath = CONST_SERVER.gwPath.S_PATH_ADTRACE
        requestInfo.httpPath = httpPath
        requestInfo.header["Is-Test"] = (isTest == true).toString()
        requestInfo.setBody(body)
        return Tasker.from(Func0 { ServiceFinderProxy.findService(IGatewayService::class.java).distribute(requestInfo) })
            .map { true }
            .toTask()
    }
}
