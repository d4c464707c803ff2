/*
 * Holds mutable heartbeat settings: on by default, a 5000 interval, an optional ticker callback,
 * and a prebuilt gateway message flagged as a heartbeat.
 */
package com.dc.angry.sdk_client.config

import com.dc.angry.sdk_client.GatewayProtobuf
import com.dc.angry.sdk_client.callback.IHeartbeatTicker

class HeartbeatConfig(
    var enableHeartbeat: Boolean = true,
    var heartbeatInterval: Long = 5000,
    var heartbeatTicker: IHeartbeatTicker? = null,
    val heartbeatData: GatewayProtobuf.GatewayMessage =
        GatewayProtobuf.GatewayMessage.newBuilder().setIsHeartbeat(true).build()
)
