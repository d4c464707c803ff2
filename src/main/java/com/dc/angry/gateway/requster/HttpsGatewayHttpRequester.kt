/*
 * Ties an HTTP gateway requester to the HTTPS protocol. The region's HTTPS source item seeds the
 * AltWiringSelector given to the base class, and the requester reports itself as non-game.
 */
package com.dc.angry.gateway.requster

import com.dc.angry.abstraction.gateway.bean.GatewayRouteRegionData
import com.dc.angry.abstraction.gateway.bean.ProtocolType
import com.dc.angry.abstraction.gateway.requester.AbsGatewayHttpRequester
import com.dc.angry.gateway.selector.AltWiringSelector

class HttpsGatewayHttpRequester(mRegionData: GatewayRouteRegionData) : AbsGatewayHttpRequester(mRegionData, AltWiringSelector(mRegionData.getSourceItem(ProtocolType.HTTPS))) {
    override fun protocol(): ProtocolType {
        return ProtocolType.HTTPS
    }

    override fun isGame(): Boolean = false
    /**
     * Connection state is never kept: the getter always answers false and the setter ignores what
     * it is given.
     */
    override fun isConnectState(): Boolean {
        return false
    }

    override fun setConnectState(state: Boolean) = Unit
}
