/*
 * Sends a gateway request over HTTPS to a host and port.
 */
package com.dc.angry.abstraction.gateway.transmitter.okhttp

import com.dc.angry.api.gateway.IBaseGatewayService
import com.dc.angry.base.task.ITask
import okhttp3.MediaType
import okhttp3.MediaType.Companion.toMediaType

interface IOkHttpClientTransmitter {
    fun request(url: String, port: String, requestInfo: IBaseGatewayService.GatewayRequestInfo): ITask<IBaseGatewayService.GatewayRespondInfo>

    companion object {
        val JSON_MEDIA_TYPE: MediaType = "application/json; charset=utf-8".toMediaType()
    }
}
