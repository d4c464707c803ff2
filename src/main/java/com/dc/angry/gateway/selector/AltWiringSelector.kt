/*
 * Races the hosts of an HTTP wiring: the request goes to all of them at once and the first
 * answer wins; the other transmitters are interrupted. With no answer the caller gets the
 * unreachable error carrying every failure.
 */
package com.dc.angry.gateway.selector

import com.dc.angry.abstraction.gateway.bean.GatewayProtocolWiringData
import com.dc.angry.abstraction.gateway.transmitter.AbsHttpTransmitter
import com.dc.angry.api.gateway.IBaseGatewayService
import com.dc.angry.base.arch.tuple.Tuple2
import com.dc.angry.base.task.ITask
import com.dc.angry.base.task.Tasker
import java.util.concurrent.CopyOnWriteArrayList
import java.util.concurrent.atomic.AtomicBoolean
import java.util.concurrent.atomic.AtomicInteger

class AltWiringSelector(wiringData: GatewayProtocolWiringData) : AbsHttpWiringSelector(wiringData) {

    override fun multipleWiringTransmit(requestInfo: IBaseGatewayService.GatewayRequestInfo): ITask<Tuple2<AbsHttpTransmitter, IBaseGatewayService.GatewayRespondInfo>> {
        // createTransmitters runs inside the task's lambda, and its list is never empty, so left
        // starts above zero.
        return Tasker.just { createTransmitters() }
            .hookMap<Tuple2<AbsHttpTransmitter, IBaseGatewayService.GatewayRespondInfo>> { transmitters, await ->
                val done = AtomicBoolean(false)
                // Counts transmitters that have not yet failed; reaching 0 means every host
                // failed, and a success never decrements it.
                val left = AtomicInteger(transmitters.size)
                // A thread-safe list, because callbacks from several transmitters add to it.
                val errors = CopyOnWriteArrayList<Throwable>()
                transmitters.forEach { transmitter ->
                    transmitter.transmit(requestInfo).await(object : Tasker.StubAwait<IBaseGatewayService.GatewayRespondInfo>() {
                        override fun onSuccess(t: IBaseGatewayService.GatewayRespondInfo) {
                            // The first success wins; a later success only interrupts its own
                            // transmitter, and its response is discarded.
                            if (done.compareAndSet(false, true)) {
                                await.onSuccess(Tuple2(transmitter, t))
                            } else {
                                transmitter.interrupt()
                            }
                        }

                        override fun onError(e: Throwable) {
                            // A failed transmitter is interrupted at once, whether or not the race
                            // is already decided.
                            transmitter.interrupt()
                            errors.add(e)
                            // Example: with 3 hosts, one success followed by two failures brings
                            // left to 0 with done already true, so no error is sent. With 3
                            // failures, the third sends it.
                            if (left.decrementAndGet() == 0 && done.compareAndSet(false, true)) {
                                await.onError(unreachable(errors))
                            }
                        }
                    })
                }
            }
            .toTask()
    }
}
