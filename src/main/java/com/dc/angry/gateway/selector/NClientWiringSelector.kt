/*
 * Provides a long-link wiring selector whose transmitters are NClient TCP transmitters for a given
 * host and port. Each transmitter receives two callbacks: a ping callback that passes the
 * host/port pair and a gateway type to the inherited pingHelper, and StayActiveUtil.stayActive as
 * its keep-alive action.
 */
package com.dc.angry.gateway.selector

import com.dc.angry.abstraction.gateway.bean.GatewayProtocolWiringData
import com.dc.angry.abstraction.gateway.ping.TimeoutConfig
import com.dc.angry.abstraction.gateway.selector.AbsLonglinkWiringSelector
import com.dc.angry.abstraction.gateway.transmitter.ITransmitter
import com.dc.angry.abstraction.gateway.util.StayActiveUtil
import com.dc.angry.gateway.transmitter.NClientTcpTransmitter
import com.dc.angry.sdk_client.client.INClient

class NClientWiringSelector(mWiringData: GatewayProtocolWiringData, timeoutConfig: TimeoutConfig, gatewayType: String) :
    AbsLonglinkWiringSelector<INClient>(mWiringData, timeoutConfig, gatewayType) {

    override fun isGame(): Boolean = false

    override fun createTransmitter(host: String, port: String, gatewayType: String): ITransmitter<INClient> {
        // The ping lambda captures this call's gatewayType parameter, so every ping from this
        // transmitter carries the type it was created with.
        return NClientTcpTransmitter(host, port, {
            pingHelper.superPing(it, gatewayType)
        }, StayActiveUtil::stayActive)
    }

}
