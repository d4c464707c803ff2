/*
 * Builds the HTTP headers and request descriptions used to call the gateways, and reads the
 * headers that come back. Each service it needs is found through ServiceFinderProxy on first use
 * and then kept in a nullable field. dumpRespondHeaders stores the token, client IP and a
 * per-gateway Gw-Storage value from each response. fillUpRequestHeaders sends that storage value
 * back on later requests, so a response must be processed before its value can be echoed. The file
 * also has helpers for compression, route and health-check requests, response success checks and
 * splitting host strings.
 */
package com.dc.angry.abstraction.gateway.manager

import android.text.TextUtils
import com.alibaba.fastjson.JSON
import com.alibaba.fastjson.JSONObject
import com.dc.angry.abstraction.gateway.bean.NetConfig
import com.dc.angry.api.gateway.IBaseGatewayService
import com.dc.angry.api.service.ServiceFinderProxy
import com.dc.angry.api.service.external.IDeviceService
import com.dc.angry.api.service.external.IPackageService
import com.dc.angry.api.service.internal.IDataProcessorService
import com.dc.angry.api.service.internal.IDeviceInnerService
import com.dc.angry.api.service.internal.IGameGatewayInnerService
import com.dc.angry.api.service.internal.IGatewayInnerService
import com.dc.angry.api.service.internal.IPackageInnerService
import com.dc.angry.api.service.internal.IUserService
import com.dc.angry.base.arch.tuple.Tuple2
import com.dc.angry.sdk_client.GatewayProtobuf
import com.dc.angry.utils.common.DateUtil
import com.dc.angry.utils.common.DeviceUtil
import com.dc.angry.utils.log.Agl

object GatewayAuxiliaryFunction {

    const val mUrlSchema = "https://"

    /**
     * Maps an httpPath to an Api-Gateway-Path value. fillUpRequestHeaders consults it only after
     * the three fixed servicePath cases and an explicit Api-Gateway-Path header have all failed to
     * match.
     */
    private val map = HashMap<String, String>()

    init {
        map["token/SaveToken"] = "device_push"
    }

    private var mDataProcessorService: IDataProcessorService? = null
    private var mDeviceService: IDeviceService? = null
    private var mPackageService: IPackageService? = null
    private var mPackageInnerService: IPackageInnerService? = null
    private var mUserService: IUserService? = null
    private var mGatewayInnerService: IGatewayInnerService? = null
    private var mGameGatewayInnerService: IGameGatewayInnerService? = null
    private var mDeviceInnerService: IDeviceInnerService? = null

    /**
     * Looks up the service once and caches it. The !! throws NullPointerException if the finder
     * returns null, and the lookup is retried on the next call because the field stays null.
     */
    private fun getDataProcessorService(): IDataProcessorService {
        if (mDataProcessorService == null) {
            mDataProcessorService = ServiceFinderProxy.findService(IDataProcessorService::class.java)
        }
        return mDataProcessorService!!
    }

    private fun getDeviceInnerService(): IDeviceInnerService {
        if (mDeviceInnerService == null) {
            mDeviceInnerService = ServiceFinderProxy.findService(IDeviceInnerService::class.java)
        }
        return mDeviceInnerService!!
    }

    private fun getDeviceService(): IDeviceService {
        if (mDeviceService == null) {
            mDeviceService = ServiceFinderProxy.findService(IDeviceService::class.java)
        }
        return mDeviceService!!
    }

    /**
     * Unlike the other getters, a missing game gateway service is returned as null here, so
     * callers must handle its absence.
     */
    private fun getGameGatewayInnerService(): IGameGatewayInnerService? {
        if (mGameGatewayInnerService == null) {
            mGameGatewayInnerService = ServiceFinderProxy.findService(IGameGatewayInnerService::class.java)
        }
        return mGameGatewayInnerService
    }

    private fun getGatewayInnerService(): IGatewayInnerService {
        if (mGatewayInnerService == null) {
            mGatewayInnerService = ServiceFinderProxy.findService(IGatewayInnerService::class.java)
        }
        return mGatewayInnerService!!
    }

    private fun getPackageInnerService(): IPackageInnerService {
        if (mPackageInnerService == null) {
            mPackageInnerService = ServiceFinderProxy.findService(IPackageInnerService::class.java)
        }
        return mPackageInnerService!!
    }

    private fun getPackageService(): IPackageService {
        if (mPackageService == null) {
            mPackageService = ServiceFinderProxy.findService(IPackageService::class.java)
        }
        return mPackageService!!
    }

    private fun getUserService(): IUserService {
        if (mUserService == null) {
            mUserService = ServiceFinderProxy.findService(IUserService::class.java)
        }
        return mUserService!!
    }

    private fun str2Ascii(value: String): String {
        val sbu = StringBuilder()
        val length = value.length
        for (i in 0 until length) {
            val chr1 = value[i]
            if (chr1.code in 0..127) {
                sbu.append(chr1)
            } else {
                sbu.append("\\u")
                val strHex = String.format("%04x", chr1.code)
                sbu.append(strHex)
            }
        }
        return sbu.toString()
    }

    /**
     * The compression type is read again on every call, so compress and decompress use the same
     * type only while the data processor keeps reporting it.
     */
    fun compress(raw: ByteArray) = getDataProcessorService().compress(currentCompressType(), raw)

    fun currentCompressType(): GatewayProtobuf.CompressType = getDataProcessorService().getCompressType()

    fun decompress(raw: ByteArray) = getDataProcessorService().decompress(currentCompressType(), raw)


    /**
     * Stays empty until a non-game response carries Gw-Storage, and until then it is sent back as
     * an empty header.
     */
    private var mGwStorage = ""

    private var mGameGwStorage = ""

    /**
     * All lookups are case-insensitive, and a header that is absent leaves the stored value
     * untouched.
     */
    fun dumpRespondHeaders(respondHead: MutableMap<String, String>, isGame: Boolean) {
        //GW Token
        readValueFromMapIgnoreCase(respondHead, "Gw-Token")?.let {
            getUserService().updateGWToken(it)
        }

        readValueFromMapIgnoreCase(respondHead, "Gw-Storage")?.let {
            if ((if (isGame) mGameGwStorage else mGwStorage) != it) {
                Agl.i(it::class.java.simpleName + "gw-storage has changed : gw-storage " + it)
            }
            // The game and non-game gateways keep separate storage values, so each gateway is only
            // sent back its own.
            if (isGame) mGameGwStorage = it else mGwStorage = it
        }

        //Sdk Client ip
        readValueFromMapIgnoreCase(respondHead, "Client-Ip")?.let {
            getDeviceInnerService().updateClientIp(it)
        }
    }

    fun fillUpRequestHeaders(
        info: IBaseGatewayService.GatewayRequestInfo,
        regionId: Int?,
        isGame: Boolean,
        host: String?,
    ): MutableMap<String, String> {
        // A fresh map is built on each call. Caller headers with null or empty values are dropped,
        // and the fixed headers set below overwrite any caller entry with the same key.
        val tempHeader: MutableMap<String, String> = HashMap()

        info.header.forEach {
            if (!it.value.isNullOrEmpty()) {
                tempHeader[it.key] = it.value
            }
        }

        // Gw-Token is added only when a non-empty token has been stored, for example by
        // dumpRespondHeaders.
        if (!TextUtils.isEmpty(getUserService().getGWToken())) {
            tempHeader["Gw-Token"] = getUserService().getGWToken()!!
        }
        //Gw Key auth must
        tempHeader["Gw-Key"] = getGatewayKey(isGame)

        // timestamp@uuid nonce
        tempHeader["Gw-Nonce"] = DateUtil.timestamp(false).toString() + "@" + DeviceUtil.getUUID()

        //sdk version info | app info
        tempHeader["SDK-Version"] = getPackageService().getSdkVersion()
        tempHeader["SDK-OS-TYPE"] = "android"

        // For the game gateway, Logical-Region-Id comes only from regionId. For the non-game
        // gateway, regionId goes into Gw-SDK-Logical-Region-Id, while Logical-Region-Id prefers
        // the game gateway's logical region (unless it is null or -1), then the gateway's game
        // region id, and then regionId. For example, a result of -1, an empty game region id and
        // regionId 3 give "3".
        if (isGame) {
            regionId?.let {
                tempHeader["Logical-Region-Id"] = it.toString()
            }
        } else {
            regionId?.let {
                tempHeader["Gw-SDK-Logical-Region-Id"] = it.toString()
            }

            val regionId1 = getGameGatewayInnerService()?.getLogicalRegionId()
            if (regionId1 != null && regionId1 != -1) {
                tempHeader["Logical-Region-Id"] = regionId1.toString()
            } else if (!TextUtils.isEmpty(getGatewayInnerService().getGameRegionId())) {
                tempHeader["Logical-Region-Id"] = getGatewayInnerService().getGameRegionId()!!
            } else {
                regionId?.let { tempHeader["Logical-Region-Id"] = it.toString() }
            }
        }

        tempHeader["Retail-Id"] = getPackageService().getRetailId()
        tempHeader["App-Key"] = getPackageService().getAppKey()
        tempHeader["Game-Id"] = getPackageService().getGameId()
        tempHeader["App-Id"] = getPackageService().getGameId()
        tempHeader["sdk-device-id"] = getDeviceService().getDcDeviceId()
        if (!TextUtils.isEmpty(host)){
            tempHeader["sdk-gateway-addr"] = host!!
        }
        // Each timestamp comes from its own currentTimeMillis call, so X-Request-Ts and
        // Client-Req-Time can differ slightly.
        tempHeader["X-Request-Ts"] = System.currentTimeMillis().toString()
        if (isGame) {
            tempHeader["Gw-Storage"] = mGameGwStorage
            tempHeader["Client-Req-Time"] = System.currentTimeMillis().toString()
        } else {
            tempHeader["Gw-Storage"] = mGwStorage
            val authorizationToken = getGatewayInnerService().getAuthorizationToken()
            val isAuthorizationTokenEmpty = TextUtils.isEmpty(authorizationToken)
            // With an authorization token, the request also gets Authorization, an optional
            // Event-Payload and Api-Gateway-Path, and any Logical-Region-Id set above is removed.
            if (!isAuthorizationTokenEmpty) {
                tempHeader["Authorization"] = authorizationToken
                if (getPackageInnerService().isEventPayloadHeader()) {
                    val eventPayload: String? = JSON.toJSONString(getPackageInnerService().getEventPayload())
                    // The serialized payload is escaped with str2Ascii, so the header value
                    // contains only characters in the range 0..127.
                    tempHeader["Event-Payload"] = str2Ascii(eventPayload!!)
                }
                // The order of the checks sets priority. For example, servicePath "usercenter-v4"
                // always gives "user_center_v4". httpPath "token/SaveToken" with another
                // servicePath and no Api-Gateway-Path header gives "device_push". Otherwise
                // servicePath is used.
                val path = when {
                    info.servicePath == "usercenter-v4" -> "user_center_v4"
                    info.servicePath == "thirdpartcenter" -> "third_part_service"
                    info.servicePath == "anti-addiction" -> "anti_addiction"
                    info.header.containsKey("Api-Gateway-Path") && !TextUtils.isEmpty(info.header["Api-Gateway-Path"]) -> info.header["Api-Gateway-Path"]
                    map[info.httpPath]?.isNotEmpty() == true -> map[info.httpPath]
                    else -> info.servicePath
                }

                tempHeader["Api-Gateway-Path"] = path!!
                //传了认证token就不传RegionHeader
                tempHeader.remove("Logical-Region-Id")
            }
        }
        return tempHeader
    }

    /**
     * Builds a probe request with no headers filled in. A non-game HTTP request that has an
     * authorization token gets httpPath "ping" and returns early. Every other request gets
     * servicePath "healthcheck" instead.
     */
    fun generateRegionRouteRequestInfo(
        isGame: Boolean,
        isHttpRequest: Boolean = false,
    ): IBaseGatewayService.GatewayRequestInfo {
        val info = IBaseGatewayService.GatewayRequestInfo()
        info.isTraefikAndHttpRequest =
            !isGame && !TextUtils.isEmpty(getGatewayInnerService().getAuthorizationToken()) && isHttpRequest
        if (info.isTraefikAndHttpRequest) {
            info.httpPath = "ping"
            return info
        }
        info.servicePath = "healthcheck"
        return info
    }

    fun generateRegionRouteRequestInfo(
        isGame: Boolean,
        isNeedIPPriority: Boolean,
        isCache: Boolean,
        isHttpRequest: Boolean = false,
    ): IBaseGatewayService.GatewayRequestInfo {
        val info = IBaseGatewayService.GatewayRequestInfo()
        val body = JSONObject()
        info.servicePath = "region_router"
        body.put("app_key", getAppKey())
        info.isGame = isGame
        // The guide endpoint is used only when IP priority is requested and the result is not
        // cached; every other combination queries the router by app key.
        info.httpPath = if (isNeedIPPriority && !isCache) "guide/GetGuideAndRegion" else "approuter/GetRegionRouterByAppKey"
        Agl.i(
            "BaseRouteManager isCache: %s  isNeedIPPriority: %s  isGame: %s  httpPath: %s",
            isCache, isNeedIPPriority, isGame, info.httpPath
        )
        info.setBody(body.toJSONString())
        info.isTraefikAndHttpRequest =
            !isGame && !TextUtils.isEmpty(getGatewayInnerService().getAuthorizationToken()) && isHttpRequest
        // Headers are built with no region and no host, so region headers appear only from the
        // non-game fallbacks. putAll writes the result back over info.header, which
        // fillUpRequestHeaders has already copied from.
        info.header.putAll(fillUpRequestHeaders(info, null, isGame, null))
        return info
    }

    fun getAppKey(): String {
        return getPackageService().getAppKey()
    }

    /**
     * The game branch asserts that the game gateway service exists and throws NullPointerException
     * if it is missing.
     */
    fun getGatewayKey(isGame: Boolean): String {
        return if (isGame) {
            getGameGatewayInnerService()!!.getGwKey()
        } else {
            getGatewayInnerService().getGwKey()
        }
    }


    /**
     * A response without a Gw-Code header counts as success. Otherwise the value must be exactly
     * "1", so "0" or "01" give false.
     */
    fun isGatewayRespondSuccess(info: IBaseGatewayService.GatewayRespondInfo): Boolean {
        var isSuccess = true
        for (k in info.header.keys) {
            if (k.equals("Gw-Code", ignoreCase = true)) {
                isSuccess = "1" == readValueFromMapIgnoreCase(info.header, "Gw-Code")
            }
        }

        return isSuccess
    }

    /**
     * Scans the entries in order and returns the first key that matches case-insensitively. When
     * keys differ only in case, the map's iteration order decides which value wins, and null means
     * no match.
     */
    fun readValueFromMapIgnoreCase(map: MutableMap<String, String>, key: String): String? {
        for ((k, v) in map) {
            if (k.equals(key, true)) {
                return v
            }
        }
        return null;
    }

    fun splitHostIfWithPort(host: NetConfig.HostAndPortBean): Tuple2<String, String> {
        return if (host.host.contains(":")) {
            val strings = host.host.split(":".toRegex())
            if (strings.size == 2 && !TextUtils.isEmpty(strings[1])) {
                Tuple2(strings[0], strings[1])
            } else {
                Tuple2(strings[0], host.port.toString())
            }
        } else {
            Tuple2(host.host, host.port.toString())
        }
    }

    /**
     * Follows the same rules as the overload above but falls back to defaultPort, which may be
     * null.
     */
    fun splitHostIfWithPort(host: String, defaultPort: String?): Tuple2<String, String?> {
        return if (host.contains(":")) {
            val strings = host.split(":".toRegex())
            if (strings.size == 2 && !TextUtils.isEmpty(strings[1])) {
                Tuple2(strings[0], strings[1])
            } else {
                Tuple2(strings[0], defaultPort)
            }
        } else {
            Tuple2(host, defaultPort)
        }
    }

    fun stripHostSchema(host : String): String {
        var host = host
        if (host.startsWith(mUrlSchema)) {
            host = host.replace(mUrlSchema, "")
        }
        return host
    }
}
