/*
 * Picks a working long-link transmitter by racing one candidate per configured endpoint. The
 * wiring data gives either local hosts or server hosts with a shared port. Each host/port pair
 * that has both parts becomes a transmitter from the subclass's createTransmitter, and an empty
 * result fails at once as a config or server data error. The list is built on a sub thread. Every
 * transmitter then sends the same request, and the first success is passed on with its response,
 * while failures and late successes shut their transmitters down. If no success arrives, the
 * caller gets an unreachable error that carries every failure.
 */
package com.dc.angry.abstraction.gateway.selector

import android.text.TextUtils
import com.alibaba.fastjson.JSON
import com.dc.angry.abstraction.abs.exception.AbsBusinessCodeException
import com.dc.angry.abstraction.gateway.bean.GatewayProtocolWiringData
import com.dc.angry.abstraction.gateway.bean.RouteWiringData
import com.dc.angry.abstraction.gateway.exception.GatewayConnectException
import com.dc.angry.abstraction.gateway.manager.GatewayAuxiliaryFunction
import com.dc.angry.abstraction.gateway.manager.IConnectStateManager
import com.dc.angry.abstraction.gateway.ping.PingHelper
import com.dc.angry.abstraction.gateway.ping.TimeoutConfig
import com.dc.angry.abstraction.gateway.transmitter.ITransmitter
import com.dc.angry.api.gateway.IBaseGatewayService
import com.dc.angry.base.arch.tuple.Tuple2
import com.dc.angry.base.task.ITask
import com.dc.angry.base.task.Tasker
import com.dc.angry.utils.common.MapUtils
import com.dc.angry.utils.common.UIHandler
import com.dc.angry.utils.log.Agl
import com.dc.angry.utils.time.WaitLock
import java.util.concurrent.CopyOnWriteArrayList

abstract class AbsLonglinkWiringSelector<Y>(
    private val mWiringData: GatewayProtocolWiringData,
    timeoutConfig: TimeoutConfig,
    private val gatewayType: String
) : IRouteWiringSelector<ITransmitter<Y>> {

    /**
     * Holds the host and port of the transmitter that last won a race; it is written inside the
     * synchronized success block.
     */
    private var mPreferWiringData: RouteWiringData? = null

    val pingHelper: PingHelper = PingHelper(timeoutConfig)

    /**
     * Upper bound in milliseconds that the WaitLock is built with for one selection round.
     */
    private val MAX_SELECT_MILLISECOND = 30000

    abstract fun createTransmitter(host: String, port: String, gatewayType: String): ITransmitter<Y>

    override fun getTransmitter(): ITask<ITransmitter<Y>> {
        return getTransmitter(DEFAULT_TRY_TIME)
    }

    override fun getTransmitter(count: Int): ITask<ITransmitter<Y>> {
        // Runs a full race with a region route request built from isGame(), then drops the
        // response and keeps only the winning transmitter.
        return Tasker.from(multipleWiringTransmit(GatewayAuxiliaryFunction.generateRegionRouteRequestInfo(isGame())))
            .map { it.item1 }
            .toTask()
    }

    override fun multipleWiringTransmit(requestInfo: IBaseGatewayService.GatewayRequestInfo): ITask<Tuple2<ITransmitter<Y>, IBaseGatewayService.GatewayRespondInfo>> {
        return Tasker.just(mWiringData)
            .map { wiringData ->
                val transmitterList = mutableListOf<ITransmitter<Y>>()
                // Local configs carry host strings that must hold their own port; remote data
                // passes wiringData.port into the split so that it can supply the port.
                if (wiringData.isLocalConfig) {
                    wiringData.localHosts.forEach {
                        val item = it.let {
                            // Entries whose split gives an empty host or port are skipped through
                            // return@forEach, so one bad entry does not abort the rest.
                            val tuple = GatewayAuxiliaryFunction.splitHostIfWithPort(it)
                            (if (TextUtils.isEmpty(tuple.item1) || TextUtils.isEmpty(tuple.item2)) {
                                null
                            } else {
                                tuple
                            })
                        } ?: return@forEach

                        val transmitter = createTransmitter(item.item1, item.item2, gatewayType)
                        Agl.d(
                            "--GAME isLocalConfig create--transmitter--%d--",
                            transmitter.hashCode()
                        )
                        transmitterList.add(transmitter)
                    }

                } else {
                    val port = wiringData.port
                    wiringData.hosts.forEach {
                        val remoteIpData =
                            it.let {
                                val tuple = GatewayAuxiliaryFunction.splitHostIfWithPort(it, port)
                                (if (TextUtils.isEmpty(tuple.item1) || TextUtils.isEmpty(tuple.item2)) {
                                    null
                                } else {
                                    tuple
                                })
                            } ?: return@forEach

                        val transmitter =
                            createTransmitter(remoteIpData.item1, remoteIpData.item2!!, gatewayType)
                        Agl.d("--GAME create--transmitter--%d--", transmitter.hashCode())
                        transmitterList.add(transmitter)
                    }
                }

                // Only an empty list throws, and the wiring data is serialized into the message;
                // the error kind follows the data source, config for local and server for remote.
                if (transmitterList.isEmpty()) {
                    if (wiringData.isLocalConfig) {
                        throw GatewayConnectException.configDataError(
                            "config data error, wiring data:${MapUtils.toJsonString(
                                wiringData
                            )}"
                        )
                    } else {
                        throw GatewayConnectException.serverDataError(
                            "server data error, wiring data:${MapUtils.toJsonString(
                                wiringData
                            )}"
                        )
                    }
                }
                return@map transmitterList
            }
            .runOnSubThread(UIHandler.sub())
            .hookMap<Tuple2<ITransmitter<Y>, IBaseGatewayService.GatewayRespondInfo>> { transmitters, await ->
                val lock = WaitLock(transmitters.size, MAX_SELECT_MILLISECOND)
                // Callbacks from several transmitters may append at the same time, so a
                // copy-on-write list collects the failures.
                val exceptionList = CopyOnWriteArrayList<Throwable>()
                transmitters.forEach { transmitter ->
                    transmitter.transmit(requestInfo).await(object : Tasker.StubAwait<IBaseGatewayService.GatewayRespondInfo>() {

                        // A failed candidate ticks the lock, is shut down and has its error kept
                        // for the final unreachable report.
                        override fun onError(e: Throwable) {
                            lock.tick()

                            (transmitter as IConnectStateManager).shutdown()
                            exceptionList.add(e)
                        }

                        override fun onSuccess(t: IBaseGatewayService.GatewayRespondInfo) {
                            // the first transmitter to answer wins, later ones are shut down
                            synchronized(this@AbsLonglinkWiringSelector) {
                                // Locking on the selector lets exactly one success see a lock that
                                // has not terminated; any success that arrives after that finds it
                                // terminated and only closes its transmitter.
                                if (lock.terminated()) {
                                    (transmitter as IConnectStateManager).shutdown()
                                } else {
                                    // The lock is interrupted before the result is delivered, so
                                    // concurrent successes waiting on the monitor take the
                                    // shutdown path.
                                    lock.interrupt()

                                    mPreferWiringData =
                                        RouteWiringData(transmitter.host, transmitter.port)

                                    Agl.d(
                                        "--GAME available--transmitter--%d--selector--%d--",
                                        transmitter.hashCode(),
                                        this@AbsLonglinkWiringSelector.hashCode()
                                    )
                                    await.onSuccess(Tuple2(transmitter, t))
                                }
                            }
                        }
                    })
                }

                // When lockWithExpect reports false, no winner was handed on, so an unreachable
                // error of the config or server kind is raised with every collected failure
                // attached as suppressed.
                if (!lock.lockWithExpect()) {
                    val exception: AbsBusinessCodeException = if (mWiringData.isLocalConfig) {
                        GatewayConnectException.configDataUnreachable(
                            "wiring data: ${JSON.toJSONString(
                                mWiringData
                            )}"
                        )
                    } else {
                        GatewayConnectException.serverDataUnreachable(
                            "wiring data: ${JSON.toJSONString(
                                mWiringData
                            )}"
                        )
                    }
                    exception.addAllSuppressException(exceptionList)
                    await.onError(exception)
                }
            }
            .toTask()
    }

    companion object {
        /**
         * Try count passed by the no-argument getTransmitter.
         */
        private const val DEFAULT_TRY_TIME = 3
    }
}
