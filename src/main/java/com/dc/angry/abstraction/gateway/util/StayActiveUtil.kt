/*
 * Keep-alive of the gateway link after its heartbeats stop: when the device has network, a health
 * check is sent through the gateway service, so a dead link fails, the request is parked and the
 * gateway reconnects.
 */
package com.dc.angry.abstraction.gateway.util

import com.dc.angry.api.gateway.IBaseGatewayService
import com.dc.angry.api.service.ServiceFinderProxy
import com.dc.angry.api.service.external.IGatewayService
import com.dc.angry.base.task.Tasker
import com.dc.angry.utils.common.NetworkUtils
import com.dc.angry.utils.log.Agl

object StayActiveUtil {
    fun stayActive() {
        if (!NetworkUtils.isConnected()) {
            Agl.lm("network unavailable, no stay-active check")
            return
        }
        ServiceFinderProxy.findService(IGatewayService::class.java)
            ?.distribute(IBaseGatewayService.GatewayRequestInfo().apply { servicePath = "healthcheck" })
            ?.await(Tasker.StubAwait())
    }
}
