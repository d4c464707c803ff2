/*
 * Ties an HTTP gateway requester to the DCDN protocol. The region's DCDN source item goes to an
 * AltWiringSelector, which is passed to the base class, and the requester reports itself as
 * non-game with no tracked connection state.
 */
package com.dc.angry.gateway.requster

import com.dc.angry.abstraction.gateway.bean.GatewayRouteRegionData
import com.dc.angry.abstraction.gateway.bean.ProtocolType
import com.dc.angry.abstraction.gateway.requester.AbsGatewayHttpRequester
import com.dc.angry.gateway.selector.AltWiringSelector

class DcdnGatewayHttpRequester(mRegionData: GatewayRouteRegionData) : AbsGatewayHttpRequester(mRegionData, AltWiringSelector(mRegionData.getSourceItem(ProtocolType.DCDN))) {
    override fun protocol(): ProtocolType {
        return ProtocolType.DCDN
    }

    override fun isGame(): Boolean = false

    /**
     * Connection state is not tracked here: the getter always returns false and the setter ignores
     * its argument.
     */
    override fun isConnectState(): Boolean {
        return false
    }

    override fun setConnectState(state: Boolean) = Unit
}
