/*
 * Base of the HTTP (HTTPS and DCDN) requesters: keeps one HTTP transmitter, got from the region's
 * wiring selector. A transmitter that is replaced or destroyed is interrupted, which stops its
 * heartbeat, and the connection listener hears the disconnect.
 */
package com.dc.angry.abstraction.gateway.requester

import com.dc.angry.abstraction.gateway.bean.GatewayRouteRegionData
import com.dc.angry.abstraction.gateway.exception.SocketException
import com.dc.angry.abstraction.gateway.selector.IRouteWiringSelector
import com.dc.angry.abstraction.gateway.transmitter.AbsHttpTransmitter
import com.dc.angry.abstraction.gateway.transmitter.ITransmitter

abstract class AbsGatewayHttpRequester(
    mRegionData: GatewayRouteRegionData,
    private val mWiringSelector: IRouteWiringSelector<AbsHttpTransmitter>
) : AbstractGatewayRequester<Unit>(mRegionData) {

    private var mTransmitter: AbsHttpTransmitter? = null

    override fun getWiringSelector(): IRouteWiringSelector<out ITransmitter<Unit>> = mWiringSelector

    override fun getTransmitter(): ITransmitter<Unit>? = mTransmitter

    override fun updateTransmitter(transmitter: ITransmitter<Unit>) {
        synchronized(this) {
            destroyTransmitter()
            mTransmitter = transmitter as AbsHttpTransmitter
        }
    }

    override fun destroyTransmitter() {
        synchronized(this) {
            getConnectListener()?.onDisconnected(SocketException.releaseTransmitter("release http transmitter"))
            mTransmitter?.interrupt()
            mTransmitter = null
        }
    }
}
