/*
 * Sends gateway requests through a transmitter that the subclass holds, and records a start and
 * end network log entry for each request under one trace key. request() reuses the current
 * transmitter or builds one with prepareTransmitter(), which gets it from the subclass's route
 * selector and installs it through updateTransmitter(). It then copies the request, fills in its
 * headers, logs the start, transmits, and logs the end with either the response or the error
 * message. Backend services are looked up lazily and cached in nullable fields, and one connection
 * listener slot is shared with subclasses through getConnectListener().
 */
package com.dc.angry.abstraction.gateway.requester

import android.text.TextUtils
import com.alibaba.fastjson.JSONObject
import com.dc.angry.abstraction.gateway.bean.GatewayRouteRegionData
import com.dc.angry.abstraction.gateway.bean.RouteWiringData
import com.dc.angry.abstraction.gateway.manager.GatewayAuxiliaryFunction
import com.dc.angry.abstraction.gateway.newlog.NewDistributeLog
import com.dc.angry.abstraction.gateway.selector.IRouteWiringSelector
import com.dc.angry.abstraction.gateway.transmitter.ITransmitter
import com.dc.angry.api.bean.log.NetworkLogInfo
import com.dc.angry.api.gateway.IBaseGatewayService
import com.dc.angry.api.interfaces.gateway.IGatewayNetworkChangeListener
import com.dc.angry.api.service.ServiceFinderProxy
import com.dc.angry.api.service.external.IGameGatewayService
import com.dc.angry.api.service.internal.IBackendLogService
import com.dc.angry.api.service.internal.IDataProcessorService
import com.dc.angry.api.service.internal.IDeviceInnerService
import com.dc.angry.base.arch.tuple.Tuple2
import com.dc.angry.base.task.ITask
import com.dc.angry.base.task.Tasker
import com.dc.angry.utils.common.ExHandleUtils
import com.dc.angry.utils.common.NetworkUtils
import kotlin.text.Charsets

/**
 * 抽象的网络请求器
 */
abstract class AbstractGatewayRequester<T>(private val mRegionData: GatewayRouteRegionData) : IGatewayRequester {
    companion object {
        /**
         * Builds a separate request object so that the header rewrite in request() never touches
         * the caller's instance. Headers are copied entry by entry, and the body is set again from
         * its UTF-8 decoded text.
         */
        private fun deepCopyRequestInfo(origin: IBaseGatewayService.GatewayRequestInfo): IBaseGatewayService.GatewayRequestInfo {
            val copied = IBaseGatewayService.GatewayRequestInfo()
            copied.servicePath = origin.servicePath
            copied.httpPath = origin.httpPath
            copied.isOneWay = origin.isOneWay
            copied.isGame = origin.isGame
            copied.isTraefikAndHttpRequest = origin.isTraefikAndHttpRequest
            copied.header.putAll(origin.header)
            copied.setBody(String(origin.getBodyByte(), Charsets.UTF_8))
            return copied
        }
    }

    /**
     * Each cache starts as null and is filled on first read by its getter below. If the lookup
     * also returns null, the field stays null and the next read looks the service up again.
     */
    private var mGameGatewayService: IGameGatewayService? = null
    private var mGatewayConnectListener: IGatewayNetworkChangeListener? = null
    private var mBackendLogService: IBackendLogService? = null
    private var mDataProcessorService: IDataProcessorService? = null
    private var mDeviceInnerService: IDeviceInnerService? = null

    /**
     * The subclass supplies these: the selector that produces new transmitters, the transmitter in
     * use (null when none), how a new one is installed, and the game flag passed to header
     * filling.
     */
    abstract fun getWiringSelector(): IRouteWiringSelector<out ITransmitter<T>>
    abstract fun getTransmitter(): ITransmitter<T>?
    abstract fun updateTransmitter(transmitter: ITransmitter<T>)
    abstract fun isGame(): Boolean

    override fun getRegionId(): Int {
        return mRegionData.regionId
    }

    override fun getRegionName(): String {
        return mRegionData.regionName
    }

    private val backendLogService: IBackendLogService?
        private get() {
            if (mBackendLogService == null) {
                mBackendLogService = ServiceFinderProxy.findService(IBackendLogService::class.java)
            }
            return mBackendLogService
        }
    /**
     * Unlike its neighbours, this getter asserts non-null, so a failed lookup throws here. Its
     * only callers sit inside statisticsLogStart's try block.
     */
    private val dataProcessorService: IDataProcessorService
        private get() {
            if (mDataProcessorService == null) {
                mDataProcessorService = ServiceFinderProxy.findService(IDataProcessorService::class.java)
            }
            return mDataProcessorService!!
        }
    private val deviceInnerService: IDeviceInnerService?
        private get() {
            if (mDeviceInnerService == null) {
                mDeviceInnerService = ServiceFinderProxy.findService(IDeviceInnerService::class.java)
            }
            return mDeviceInnerService
        }

    private fun statisticsLogStart(key: String, info: IBaseGatewayService.GatewayRequestInfo) {
        try {
            // One-way calls, the "sdkerr" path and health checks get no start entry. Because
            // statisticsLogEnd only acts on an existing entry, these requests are never logged at
            // all.
            if (info.isOneWay ||
                    "sdkerr" == info.servicePath ||
                    NewDistributeLog.isHealthCheck(info)) {
                return
            }
            val logInfo = NetworkLogInfo()
            logInfo.req_ip = deviceInnerService?.clientIPAddress
            logInfo.req_path = info.servicePath
            logInfo.req_net_type = NetworkUtils.getNetworkType().name
            // Host and port fall back to an empty string when there is no transmitter or it
            // reports null.
            logInfo.req_host = if (getTransmitter() != null && getTransmitter()!!.getHost() != null) getTransmitter()!!.getHost() else ""
            logInfo.req_port = if (getTransmitter() != null && getTransmitter()!!.getPort() != null) getTransmitter()!!.getPort() else ""
            logInfo.req_compress = dataProcessorService.compressType.name
            logInfo.req_crypt = dataProcessorService.encryptType.name
            val networkContext = JSONObject()
            networkContext["traceKey"] = key
            networkContext["header"] = info.header
            networkContext["body"] = if (info.getBodyByte() != null) String(info.getBodyByte(), Charsets.UTF_8) else ""
            // The request context is stored with flag true; statisticsLogEnd stores the response
            // context with false.
            logInfo.setNetworkContext(networkContext, true)
            if (backendLogService != null && backendLogService!!.getNetworkDetector() != null) {
                backendLogService!!.getNetworkDetector().start(key, logInfo)
            }
        } catch (e: Exception) {
            // Any logging failure is printed and swallowed, so statistics never break the request
            // chain.
            e.printStackTrace()
        }
    }

    private fun statisticsLogEnd(key: String, info: IBaseGatewayService.GatewayRespondInfo?, errorMessage: String?) {
        try {
            // Looks up the entry that statisticsLogStart made under the same key. If that entry is
            // missing, nothing below runs.
            var logInfo: NetworkLogInfo? = if (backendLogService?.networkDetector != null) backendLogService!!.networkDetector.getLogInfo(key) else null
            if (logInfo != null) {
                if (info != null) {
                    val networkContext = JSONObject()
                    networkContext["traceKey"] = key
                    networkContext["header"] = info.header
                    networkContext["body"] = info.body
                    // The response's data-handling type is read from the headers
                    // case-insensitively and recorded as rsp_crypt.
                    logInfo.rsp_crypt = GatewayAuxiliaryFunction.readValueFromMapIgnoreCase(info.header, "Gw-Datahandle-Type")
                    logInfo.setNetworkContext(networkContext, false)
                    logInfo.isSuccess = GatewayAuxiliaryFunction.isGatewayRespondSuccess(info)
                } else {
                    // With no response, this is the error path: the entry is marked failed and
                    // carries the exception message.
                    logInfo.isSuccess = false
                    logInfo.net_error_stack = errorMessage
                }
                if (backendLogService != null && backendLogService!!.getNetworkDetector() != null) {
                    backendLogService!!.getNetworkDetector().end(key)
                }
            }
        } catch (e: Exception) {
            e.printStackTrace()
        }
    }

    override fun request(originInfo: IBaseGatewayService.GatewayRequestInfo): ITask<IBaseGatewayService.GatewayRespondInfo> {
        // One key is computed per call and shared by the start and end log entries of this
        // request.
        val traceKey = originInfo.hashCode().toString()
        return Tasker.from { ->
            val existTransmitter = getTransmitter()
            if (existTransmitter != null) {
                Tasker.success(existTransmitter)
            } else {
                // prepareTransmitter() already installs the new transmitter, so later calls take
                // the branch above. item1 is typed as a wildcard and is cast back to
                // ITransmitter<T>.
                Tasker.from(prepareTransmitter())
                        .map { tuple -> tuple.item1 as ITransmitter<T> }
                        .toTask()
            }
        }
                /**
                 * 将网关请求字段补全
                 */
                .map<Tuple2<ITransmitter<T>, IBaseGatewayService.GatewayRequestInfo>> { transmitter ->
                    val copied = deepCopyRequestInfo(originInfo)
                    // Headers are rebuilt from the region id, the game flag and the host of the
                    // chosen transmitter. The copy's map is then cleared and refilled, so only the
                    // filled-up set is sent.
                    val filledUpHeaders: Map<String, String?> = GatewayAuxiliaryFunction.fillUpRequestHeaders(copied, getRegionId(), isGame(), transmitter.getHost())
                    copied.header.clear()
                    copied.header.putAll(filledUpHeaders)
                    // The start log is written after the headers are filled, so it records exactly
                    // what goes over the wire.
                    statisticsLogStart(traceKey, copied)
                    Tuple2(transmitter, copied)
                }
                .taskMap { tuple -> tuple.item1.transmit(tuple.item2) }
                .map { universeRespondInfo ->
                    /** 打印响应log  */
                    GatewayAuxiliaryFunction.dumpRespondHeaders(universeRespondInfo.header, isGame())
                    // On success the end entry takes the response and its success flag comes from
                    // isGatewayRespondSuccess.
                    statisticsLogEnd(traceKey, universeRespondInfo, null)
                    universeRespondInfo
                }
                .doOnError { throwable ->
                    statisticsLogEnd(traceKey, null, ExHandleUtils.exMsg(throwable))
                    // The end entry is written before the error is passed on, so failed requests
                    // still close their log entry.
                    Tasker.error(throwable)
                }.toTask()
    }

    /**
     * 准备数据传送器
     */
    override fun prepareTransmitter(): ITask<Tuple2<ITransmitter<*>, Long>> {
        // The start time is captured before the selector is asked for a transmitter, with argument
        // 3. The result is installed, the listener is told onConnected, and the elapsed
        // milliseconds are returned with it; for example, a start at 1000 and a finish at 1250
        // yields 250.
        return Tasker.just(System.currentTimeMillis())
                .taskMap { timeStart: Long ->
                    Tasker.from(getWiringSelector().getTransmitter(3))
                            .map { transmitter: ITransmitter<T> ->
                                updateTransmitter(transmitter)
                                if (null != getConnectListener()) {
                                    getConnectListener()!!.onConnected()
                                }
                                Tuple2<ITransmitter<*>, Long>(transmitter, System.currentTimeMillis() - timeStart)
                            }
                            .toTask()
                }.toTask()
    }

    override fun getInUseRouteWiringData(): RouteWiringData {
        if (getTransmitter() == null) {
            // With no transmitter, fixed fallback values are returned instead of null.
            return RouteWiringData("0.0.0.0", "0000")
        }
        var useHost = getTransmitter()!!.getHost()
        // Empty or null host and port get the same fallbacks one at a time, so a valid host can
        // pair with the "0000" port.
        if (TextUtils.isEmpty(useHost)) {
            useHost = "0.0.0.0"
        }
        var usePort = getTransmitter()!!.getPort()
        if (TextUtils.isEmpty(usePort)) {
            usePort = "0000"
        }
        return RouteWiringData(useHost, usePort)
    }

    override fun registerGatewayConnectListener(listener: IGatewayNetworkChangeListener) {
        // Only one listener is kept, so registering replaces the previous one.
        mGatewayConnectListener = listener
    }

    override fun removeGatewayConnectListener() {
        mGatewayConnectListener = null
    }

    fun getConnectListener(): IGatewayNetworkChangeListener? {
        return mGatewayConnectListener
    }

    val gatewayService: IGameGatewayService?
        get() {
            if (mGameGatewayService == null) {
                mGameGatewayService = ServiceFinderProxy.findService(IGameGatewayService::class.java)
            }
            return mGameGatewayService
        }

    override fun dump(): String {
        val userTransmitter = getTransmitter()
        val jsonObject = JSONObject()
        jsonObject["regionName"] = getRegionName()
        jsonObject["regionId"] = getRegionId()
        // Host and port are left out of the JSON when no transmitter is held.
        if (userTransmitter != null) {
            jsonObject["host"] = userTransmitter.getHost()
            jsonObject["port"] = userTransmitter.getPort()
        }
        jsonObject["protocol"] = protocol().name
        return jsonObject.toJSONString()
    }
}
