/*
 * The HTTP transmitter of the SDK's gateway for one host and port of an HTTPS or DCDN wiring. It
 * sends through the shared OkHttp client of its protocol, with the route manager's timeouts, and
 * keeps the host's HTTPS heartbeat running from its first request until it is interrupted.
 */
package com.dc.angry.gateway.transmitter

import com.dc.angry.abstraction.gateway.bean.ProtocolType
import com.dc.angry.abstraction.gateway.transmitter.AbsHttpTransmitter
import com.dc.angry.abstraction.gateway.transmitter.okhttp.IOkHttpClientTransmitter
import com.dc.angry.abstraction.gateway.transmitter.okhttp.OkHttpClientTransmitter
import com.dc.angry.gateway.manager.GatewayRouteManager

class HttpTransmitter(host: String, port: String, override val protocolType: ProtocolType) : AbsHttpTransmitter(host, port) {

    override fun getOkHttpClient(): IOkHttpClientTransmitter =
        OkHttpClientTransmitter.getOkHttpClientTransmitter(protocolType, GatewayRouteManager.connectTimeout, GatewayRouteManager.requestTimeout)

    override fun transmitStart() {
        okHttpHeartBeat.start()
    }

    override fun interruptStart() {
        okHttpHeartBeat.interrupt()
    }
}
