/*
 * Sends each packet the TCP socket layer could not read as a "MissingPacketLog" event of the SDK's
 * gateway.
 */
package com.dc.angry.gateway.transmitter

import com.dc.angry.abstraction.gateway.newlog.NewDistributeLog
import com.dc.angry.abstraction.gateway.util.angryLogEvent
import com.dc.angry.sdk_client.client.IMissingPacketMonitor

class MissingPacketMonitor : IMissingPacketMonitor {
    override fun missed(type: Int, message: String) {
        val log = NewDistributeLog.MissingPacket()
        log.type = type
        log.message = message
        log.gatewayType = NewDistributeLog.GATEWAY_TYPE_SDK
        angryLogEvent(NewDistributeLog.MissingPacketLog, log)
    }
}
