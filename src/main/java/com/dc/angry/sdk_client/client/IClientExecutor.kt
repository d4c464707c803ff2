/*
 * Owns the socket of a client: connects, writes gateway messages and hands what it reads to the
 * registered receiver.
 */
package com.dc.angry.sdk_client.client

import com.dc.angry.sdk_client.GatewayProtobuf

interface IClientExecutor {
    fun connect(): IConnectFuture

    fun registerDataReceiver(receiver: IClientReceiver)

    fun monitorMissingPacket(monitor: IMissingPacketMonitor?)

    fun write(data: GatewayProtobuf.GatewayMessage)

    fun writeWithSync(data: GatewayProtobuf.GatewayMessage)

    fun release()
}
