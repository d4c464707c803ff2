/*
 * The TCP (DCRPC) requester of the SDK's gateway: its transmitters come from an NClient wiring
 * selector over the region's DCRPC wiring, with the given ping time limits.
 */
package com.dc.angry.gateway.requster

import com.dc.angry.abstraction.gateway.bean.GatewayRouteRegionData
import com.dc.angry.abstraction.gateway.bean.ProtocolType
import com.dc.angry.abstraction.gateway.newlog.NewDistributeLog
import com.dc.angry.abstraction.gateway.ping.TimeoutConfig
import com.dc.angry.abstraction.gateway.requester.BaseGatewayTcpRequester
import com.dc.angry.abstraction.gateway.selector.IRouteWiringSelector
import com.dc.angry.abstraction.gateway.transmitter.ITransmitter
import com.dc.angry.gateway.selector.NClientWiringSelector
import com.dc.angry.sdk_client.client.INClient

class TimeoutRequester(mRegionData: GatewayRouteRegionData, timeoutConfig: TimeoutConfig) : BaseGatewayTcpRequester(mRegionData) {

    private val mWiringSelector = NClientWiringSelector(mRegionData.getSourceItem(ProtocolType.DCRPC), timeoutConfig, NewDistributeLog.GATEWAY_TYPE_SDK)

    override fun getWiringSelector(): IRouteWiringSelector<out ITransmitter<INClient>> = mWiringSelector

    override fun isGame(): Boolean = false
}
