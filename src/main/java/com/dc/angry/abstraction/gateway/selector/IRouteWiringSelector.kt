/*
 * Picks a working transmitter among the hosts of one wiring by sending them a request.
 */
package com.dc.angry.abstraction.gateway.selector

import com.dc.angry.api.gateway.IBaseGatewayService
import com.dc.angry.base.arch.tuple.Tuple2
import com.dc.angry.base.task.ITask

interface IRouteWiringSelector<T> {
    fun isGame(): Boolean

    fun getTransmitter(): ITask<T>

    fun getTransmitter(count: Int): ITask<T>

    /**
     * Sends the request through the hosts and completes with the transmitter that answered and
     * its answer.
     */
    fun multipleWiringTransmit(requestInfo: IBaseGatewayService.GatewayRequestInfo): ITask<Tuple2<T, IBaseGatewayService.GatewayRespondInfo>>
}
