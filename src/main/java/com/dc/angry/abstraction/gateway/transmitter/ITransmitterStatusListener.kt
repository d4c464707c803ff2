/*
 * Hears a transmitter's link come up (socket, then gateway) and go down.
 */
package com.dc.angry.abstraction.gateway.transmitter

interface ITransmitterStatusListener {
    fun onSocketConnected(transmitter: ITransmitter<*>)

    fun onGatewayConnected(transmitter: ITransmitter<*>)

    fun onDisconnected(transmitter: ITransmitter<*>, e: Throwable)
}
