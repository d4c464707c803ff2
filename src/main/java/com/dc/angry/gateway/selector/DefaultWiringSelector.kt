/*
 * Tries the hosts of an HTTP wiring one after another in their configured order; the first that
 * answers wins. Failed transmitters are interrupted, and when none answers the caller gets the
 * unreachable error carrying every failure.
 */
package com.dc.angry.gateway.selector

import com.dc.angry.abstraction.gateway.bean.GatewayProtocolWiringData
import com.dc.angry.abstraction.gateway.transmitter.AbsHttpTransmitter
import com.dc.angry.api.gateway.IBaseGatewayService
import com.dc.angry.base.arch.tuple.Tuple2
import com.dc.angry.base.task.IAwait
import com.dc.angry.base.task.ITask
import com.dc.angry.base.task.Tasker

class DefaultWiringSelector(wiringData: GatewayProtocolWiringData) : AbsHttpWiringSelector(wiringData) {

    override fun multipleWiringTransmit(requestInfo: IBaseGatewayService.GatewayRequestInfo): ITask<Tuple2<AbsHttpTransmitter, IBaseGatewayService.GatewayRespondInfo>> {
        return Tasker.just { createTransmitters() }
            .hookMap<Tuple2<AbsHttpTransmitter, IBaseGatewayService.GatewayRespondInfo>> { transmitters, await ->
                transmitOneByOne(transmitters, 0, requestInfo, ArrayList(), await)
            }
            .toTask()
    }

    /**
     * Recurses only from a failure callback, so each host is tried only after the previous one has
     * answered with an error.
     */
    private fun transmitOneByOne(
        transmitters: List<AbsHttpTransmitter>,
        index: Int,
        requestInfo: IBaseGatewayService.GatewayRequestInfo,
        errors: MutableList<Throwable>,
        await: IAwait<Tuple2<AbsHttpTransmitter, IBaseGatewayService.GatewayRespondInfo>>
    ) {
        // Past the last host every host has failed, and errors holds one failure per host in
        // order; for example, 2 failing hosts reach index 2 and both are reported.
        if (index == transmitters.size) {
            await.onError(unreachable(errors))
            return
        }
        val transmitter = transmitters[index]
        transmitter.transmit(requestInfo).await(object : Tasker.StubAwait<IBaseGatewayService.GatewayRespondInfo>() {
            override fun onSuccess(t: IBaseGatewayService.GatewayRespondInfo) {
                // The winning transmitter is not interrupted, unlike the failed ones, and later
                // hosts are never contacted.
                await.onSuccess(Tuple2(transmitter, t))
            }

            override fun onError(e: Throwable) {
                // Each failure is interrupted and recorded before the next host is tried.
                transmitter.interrupt()
                errors.add(e)
                transmitOneByOne(transmitters, index + 1, requestInfo, errors, await)
            }
        })
    }
}
