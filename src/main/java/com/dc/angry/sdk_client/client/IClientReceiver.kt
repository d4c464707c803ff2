/*
 * What an IClientExecutor hands incoming data and errors to.
 */
package com.dc.angry.sdk_client.client

import com.dc.angry.sdk_client.GatewayProtobuf
import com.dc.angry.sdk_client.NConnectException

interface IClientReceiver {
    fun received(gatewayMessage: GatewayProtobuf.GatewayMessage)

    fun dataError(e: Throwable)

    fun connectError(e: NConnectException)
}
