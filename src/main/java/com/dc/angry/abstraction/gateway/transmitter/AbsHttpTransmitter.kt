/*
 * Base HTTP transmitter that needs no prepare step and forwards each request to the subclass's
 * OkHttp client transmitter after calling the transmitStart hook. On construction it builds a
 * heartbeat bound to this host and port, and gives it a supplier for the gateway service instead
 * of the service itself.
 */
package com.dc.angry.abstraction.gateway.transmitter

import com.dc.angry.abstraction.gateway.transmitter.okhttp.HttpsHeartBeat
import com.dc.angry.abstraction.gateway.transmitter.okhttp.IOkHttpClientTransmitter
import com.dc.angry.api.gateway.IBaseGatewayService
import com.dc.angry.api.service.ServiceFinderProxy
import com.dc.angry.api.service.external.IGatewayService
import com.dc.angry.base.task.ITask
import com.dc.angry.base.task.Tasker

abstract class AbsHttpTransmitter(host: String, port: String) : AbsTransmitter<Unit>(host, port) {

    val okHttpHeartBeat: HttpsHeartBeat

    /**
     * Cache for the gateway service; it is filled the first time the heartbeat's supplier runs.
     */
    var mGatewayService: IGatewayService? = null

    override fun prepare(): ITask<Unit> {
        return Tasker.success(Unit)
    }

    abstract fun getOkHttpClient(): IOkHttpClientTransmitter

    override fun transmit(info: IBaseGatewayService.GatewayRequestInfo): ITask<IBaseGatewayService.GatewayRespondInfo> {
        transmitStart()
        return getOkHttpClient().request(host, port, info)

    }

    abstract fun transmitStart()

    /**
     * Public entry that delegates straight to the subclass's interruptStart hook.
     */
    fun interrupt() {
        interruptStart()
    }

    abstract fun interruptStart()

    init {
        // the gateway service is looked up lazily on first use
        okHttpHeartBeat = HttpsHeartBeat({
            if (mGatewayService == null) {
                // apply stores the found service in the cache and returns it; if the lookup yields
                // null, !! throws and nothing is cached.
                ServiceFinderProxy.findService(IGatewayService::class.java).apply {
                    mGatewayService = this
                }!!
            } else {
                mGatewayService!!
            }
        }, Pair(host, port))
    }

}
