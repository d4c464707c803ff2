/*
 * Acts as the single route manager that chooses how the gateway route is fetched and where region
 * data comes from. isNeedRequestRouter and isTraefikGatewayActive decide based on which services
 * ServiceFinderProxy can find. The DCDN, HTTPS and TCP paths each wrap the wiring data in a
 * Tasker. Each one runs a wiring selector's multipleWiringTransmit and then maps the resulting
 * (transmitter or state manager, response) pair down to the response, stopping the transmitter
 * first. Region reads and writes are delegated to PreferRegionInfoManager.instance, and
 * gameRegionMode caches which region source applies.
 */
package com.dc.angry.gateway.manager

import android.text.TextUtils
import com.dc.angry.abstraction.gateway.bean.GatewayProtocolWiringData
import com.dc.angry.abstraction.gateway.bean.GatewayRouteRegionData
import com.dc.angry.abstraction.gateway.manager.BaseRouteManager
import com.dc.angry.abstraction.gateway.manager.GatewayAuxiliaryFunction
import com.dc.angry.abstraction.gateway.manager.IConnectStateManager
import com.dc.angry.abstraction.gateway.ping.TimeoutConfig
import com.dc.angry.abstraction.gateway.requester.IGatewayRequester
import com.dc.angry.abstraction.gateway.transmitter.AbsHttpTransmitter
import com.dc.angry.abstraction.gateway.transmitter.ITransmitter
import com.dc.angry.api.gateway.IBaseGatewayService.GatewayRespondInfo
import com.dc.angry.api.gateway.IBaseGatewayService.RegionInfo
import com.dc.angry.api.service.ServiceFinderProxy
import com.dc.angry.api.service.external.IGameGatewayService
import com.dc.angry.api.service.external.IGatewayService
import com.dc.angry.api.service.internal.IGatewayInnerService
import com.dc.angry.base.arch.tuple.Tuple2
import com.dc.angry.base.task.ITask
import com.dc.angry.base.task.Tasker
import com.dc.angry.gateway.requster.DcdnGatewayHttpRequester
import com.dc.angry.gateway.requster.HttpsGatewayHttpRequester
import com.dc.angry.gateway.requster.TimeoutRequester
import com.dc.angry.gateway.selector.AltWiringSelector
import com.dc.angry.gateway.selector.DefaultWiringSelector
import com.dc.angry.gateway.selector.NClientWiringSelector
import com.dc.angry.sdk_client.client.INClient
import com.dc.angry.utils.log.Agl

object GatewayRouteManager : BaseRouteManager() {

    //游戏区服信息来源
    //0：未确定 1：无游戏网关服务，使用 IP 推荐区服 2：使用游戏区服信息
    @JvmField
    var gameRegionMode: Int = 0

    /**
     * Checked in this order: a game gateway service means a request is always needed; otherwise a
     * non-empty inner authorization token means none is needed. With IP priority on, a request is
     * needed only while the IP-recommended region has no name, and it is always needed when IP
     * priority is off.
     */
    override fun isNeedRequestRouter():Boolean{
        if(ServiceFinderProxy.findService(
                IGameGatewayService::class.java
            ) != null){
            return true
        }

        val innerService = ServiceFinderProxy.findService(
            IGatewayInnerService::class.java
        )

        if(!TextUtils.isEmpty(innerService?.authorizationToken)){
            return false
        }

        return if(isNeedIPPriority()){
            TextUtils.isEmpty(getIpRecommendRegionInfo().regionName)
        }else{
            true
        }

    }

    /**
     * Removes stored region info only when the Traefik gateway is active, and returns whether it
     * did so.
     */
    override fun clearRegionInfo():Boolean {
        if (isTraefikGatewayActive()) {
            PreferRegionInfoManager.instance.removeRegionInfo()
            return true
        }
        return false

    }


    /**
     * Runs the default selector, then interrupts the transmitter and keeps only the response.
     */
    override fun getDCDNRespondInfo( it: GatewayProtocolWiringData):Tasker<GatewayRespondInfo>{
        return Tasker.just(it)
            .taskMap(this::wiringTransmitDefault)
            .map(this::interruptAndGetRespond)
    }

    /**
     * Works like the DCDN path with the alternate selector, but also stamps the current
     * IP-priority flag onto the response.
     */
    override fun getHttpsRespondInfo(it:GatewayProtocolWiringData):Tasker<GatewayRespondInfo>{
        return Tasker.just(it)
            .taskMap(this::wiringTransmitAlt)
            .map(this::setIpPriorityAndInterrupt)
    }

    /**
     * Matches on exact class equality. TimeoutRequester and HttpsGatewayHttpRequester get their
     * own types, and every other requested class gets a DcdnGatewayHttpRequester.
     */
    override fun <T : IGatewayRequester?> createRequesterByClass(
        clazz: Class<T>,
        info: GatewayRouteRegionData
    ):T {

        if (clazz == TimeoutRequester::class.java) {
            // Both timeout slots take the same getConnectTimeout value.
            return TimeoutRequester(
                info,
                TimeoutConfig(
                    getConnectTimeout(),
                    getConnectTimeout()
                )
            ) as T
        }

        if (clazz == HttpsGatewayHttpRequester::class.java) {
            return HttpsGatewayHttpRequester(info) as T
        }

        return DcdnGatewayHttpRequester(info) as T
    }

    /**
     * Runs the timeout-aware selector, then shuts the state manager down before passing on the
     * response.
     */
    override fun getTcpRespondInfo(it:GatewayProtocolWiringData):Tasker<GatewayRespondInfo>{
        return Tasker.just(it)
            .taskMap(this::wiringTransmitWithTimeout)
            .map(this::shutdownStateManagerAndGetRespond)
    }

    override fun getGameRegionInfo():RegionInfo {
        // Resolved once: no game gateway service gives mode 1 and any other case gives mode 2, and
        // later calls reuse that result.
        if (gameRegionMode == 0) {
            gameRegionMode = if (ServiceFinderProxy.findService(
                    IGameGatewayService::class.java
                ) == null
            ) 1 else 2
        }
        return if (gameRegionMode == 1) {
            getIpRecommendRegionInfo()
        } else PreferRegionInfoManager.instance.getGameRegionInfo()
    }

    override fun getIpRecommendRegionInfo():RegionInfo {
        return PreferRegionInfoManager.instance.getIpRegionInfo()
    }

    override fun saveRegionInfo(regionInfo:RegionInfo) {
        PreferRegionInfoManager.instance.saveRegionInfo(regionInfo)
    }

    /**
     * Besides saving the IP region, forwards its id as a string to IGatewayService as the game
     * region id when that service exists.
     */
    override fun saveRegionInfoFromIpAndSetGameRegionId(regionInfo:RegionInfo) {
        Agl.i(
            "BaseRouteManager RouteManager 缓存 regionName : %s， regionID: %s",
            regionInfo.regionName,
            regionInfo.regionId
        )
        PreferRegionInfoManager.instance.saveIpRegionInfo(regionInfo)
        ServiceFinderProxy.findService(IGatewayService::class.java)?.setGameRegionId(regionInfo.regionId.toString())
    }

    override fun getCurrentRegionId(): Int {
        return PreferRegionInfoManager.instance.currentRegionId
    }

    override fun getCurrentRegionName():String {
        return PreferRegionInfoManager.instance.currentRegionName
    }

    private fun shutdownStateManagerAndGetRespond(
        transmitTransTuple: Tuple2<ITransmitter<INClient>, GatewayRespondInfo>
    ):GatewayRespondInfo {
        // The state manager is shut down so the connection it tracked does not outlive the
        // returned response.
        if(transmitTransTuple.item1 is IConnectStateManager) (transmitTransTuple.item1 as IConnectStateManager).shutdown()
        return transmitTransTuple.getItem2()
    }

    /**
     * The request info uses the current IP-priority flag and whether the game region has a name,
     * for example (false, true, false, true) when IP priority is on and no game region name is
     * stored.
     */
    private fun wiringTransmitDefault(item: GatewayProtocolWiringData):ITask<Tuple2<AbsHttpTransmitter, GatewayRespondInfo>> {
        return DefaultWiringSelector(
            item
        ).multipleWiringTransmit(GatewayAuxiliaryFunction.generateRegionRouteRequestInfo(false,isNeedIPPriority(),!TextUtils.isEmpty(getGameRegionInfo().regionName),true))
    }
    private fun wiringTransmitAlt(item: GatewayProtocolWiringData):ITask<Tuple2<AbsHttpTransmitter, GatewayRespondInfo>> {
        return AltWiringSelector(
            item
        ).multipleWiringTransmit(GatewayAuxiliaryFunction.generateRegionRouteRequestInfo(false, isNeedIPPriority(),!TextUtils.isEmpty(getGameRegionInfo().regionName),true))
    }
    /**
     * Unlike the DCDN and HTTPS paths, the request info is built without the fourth argument, and
     * the selector gets equal connect timeouts and the "sdk" tag.
     */
    private fun wiringTransmitWithTimeout(item: GatewayProtocolWiringData):ITask<Tuple2<ITransmitter<INClient>, GatewayRespondInfo>> {
        return NClientWiringSelector(
            item,
            TimeoutConfig(
                getConnectTimeout(),
                getConnectTimeout()
            ),
            "sdk"
        ).multipleWiringTransmit(GatewayAuxiliaryFunction.generateRegionRouteRequestInfo(false, isNeedIPPriority(),!TextUtils.isEmpty(getGameRegionInfo().regionName)))
    }
    private fun interruptAndGetRespond(
        transmitTransTuple: Tuple2<AbsHttpTransmitter, GatewayRespondInfo>
    ):GatewayRespondInfo {
        transmitTransTuple.item1.interrupt()
        return transmitTransTuple.getItem2()
    }
    /**
     * The flag is written before the interrupt, so the returned response records the IP-priority
     * state in effect when it was mapped.
     */
    private fun setIpPriorityAndInterrupt(
        transmitTransTuple: Tuple2<AbsHttpTransmitter, GatewayRespondInfo>
    ):GatewayRespondInfo {
        transmitTransTuple.getItem2().isIPPriority = isNeedIPPriority()
        transmitTransTuple.item1.interrupt()
        return transmitTransTuple.getItem2()
    }

    /**
     * True only when no game gateway service exists and an inner gateway service exists and
     * reports a Traefik gateway.
     */
    fun isTraefikGatewayActive(): Boolean {
        if(ServiceFinderProxy.findService(
                IGameGatewayService::class.java
            ) != null){
            return false
        }
        val inner = ServiceFinderProxy.findService(
            IGatewayInnerService::class.java
        )
        return inner != null && inner.isTraefikGateway
    }
}
