/*
 * Base of the HTTP wiring selectors: one HttpTransmitter per host of the wiring (local config
 * hosts carry their own port, server hosts use the wiring's port), and the errors for a wiring
 * with no usable host or with no host that answered (all failures attached).
 */
package com.dc.angry.gateway.selector

import android.text.TextUtils
import com.dc.angry.abstraction.abs.exception.AbsBusinessCodeException
import com.dc.angry.abstraction.gateway.bean.GatewayProtocolWiringData
import com.dc.angry.abstraction.gateway.bean.ProtocolType
import com.dc.angry.abstraction.gateway.exception.GatewayConnectException
import com.dc.angry.abstraction.gateway.manager.GatewayAuxiliaryFunction
import com.dc.angry.abstraction.gateway.selector.IRouteWiringSelector
import com.dc.angry.abstraction.gateway.transmitter.AbsHttpTransmitter
import com.dc.angry.base.task.ITask
import com.dc.angry.base.task.Tasker
import com.dc.angry.gateway.transmitter.HttpTransmitter
import com.dc.angry.utils.common.MapUtils

/**
 * Subclasses supply multipleWiringTransmit, and this base turns its result into the transmitter
 * that getTransmitter returns.
 */
abstract class AbsHttpWiringSelector(protected val mWiringData: GatewayProtocolWiringData) : IRouteWiringSelector<AbsHttpTransmitter> {

    override fun isGame(): Boolean = false

    /**
     * The no-argument form delegates with a count of 1, and the count form never reads count.
     */
    override fun getTransmitter(): ITask<AbsHttpTransmitter> = getTransmitter(1)

    override fun getTransmitter(count: Int): ITask<AbsHttpTransmitter> {
        // Builds a non-game request info, sends it through the subclass's selection and keeps only
        // item1, the transmitter that answered; the response in item2 is dropped.
        return Tasker.from(multipleWiringTransmit(GatewayAuxiliaryFunction.generateRegionRouteRequestInfo(isGame(), true)))
            .map { it.item1 }
            .toTask()
    }

    protected fun createTransmitters(): List<AbsHttpTransmitter> {
        // valueOf throws IllegalArgumentException when protocol names no ProtocolType constant.
        val protocol = ProtocolType.valueOf(mWiringData.protocol)
        val hosts = if (mWiringData.isLocalConfig) {
            mWiringData.localHosts.map { GatewayAuxiliaryFunction.splitHostIfWithPort(it) }
        } else {
            mWiringData.hosts.map { GatewayAuxiliaryFunction.splitHostIfWithPort(it, mWiringData.port) }
        }
        // Hosts whose split gives a null or empty name are dropped, and a null port becomes an
        // empty string; for example, three hosts with one blank name give two transmitters.
        val transmitters = hosts.filter { !TextUtils.isEmpty(it.item1) }
            .map { HttpTransmitter(it.item1!!, it.item2 ?: "", protocol) }
        // An empty result is an error rather than an empty list, so subclasses can count on at
        // least one transmitter.
        if (transmitters.isEmpty()) {
            val data = "wiring data: ${MapUtils.toJsonString(mWiringData)}"
            // The error kind follows where the data came from: a config error for local config, a
            // server error otherwise, and each one carries the wiring as JSON.
            throw if (mWiringData.isLocalConfig) GatewayConnectException.configDataError(data) else GatewayConnectException.serverDataError(data)
        }
        return transmitters
    }

    /**
     * Subclasses call this once every host has failed; the errors are attached as suppressed, in
     * the order they were added.
     */
    protected fun unreachable(errors: List<Throwable>): AbsBusinessCodeException {
        val data = "wiring data: ${MapUtils.toJsonString(mWiringData)}"
        val exception = if (mWiringData.isLocalConfig) GatewayConnectException.configDataUnreachable(data) else GatewayConnectException.serverDataUnreachable(data)
        exception.addAllSuppressException(errors)
        return exception
    }
}
