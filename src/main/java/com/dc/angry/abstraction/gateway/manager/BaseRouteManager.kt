/*
 * Loads the region route table and hands out a gateway requester for one region. getRouteData asks
 * the configured hosts over HTTPS, then TCP (DCRPC), then DCDN. It parses the reply and caches it
 * in companion state that every instance shares. getRequester then picks a region in this order:
 * an explicit name, the cached region, the IP-recommended region, and finally a race across all
 * regions. getRegionConfigByType filters hosts by a mode field, and the error path of getRouteData
 * advances that mode and retries. angryEventHttpsError probes each HTTPS host on a background
 * Handler and reports one summary event.
 */
package com.dc.angry.abstraction.gateway.manager

import android.os.Handler
import android.os.Message
import android.text.TextUtils
import android.util.Log
import com.alibaba.fastjson.JSON
import com.dc.angry.abstraction.abs.exception.AbsBusinessCodeException
import com.dc.angry.abstraction.gateway.bean.GatewayProtocolWiringData
import com.dc.angry.abstraction.gateway.bean.GatewayRouteEntireData
import com.dc.angry.abstraction.gateway.bean.GatewayRouteRegionData
import com.dc.angry.abstraction.gateway.bean.GatewayRouteServerData
import com.dc.angry.abstraction.gateway.bean.HttpsRouterFailedData
import com.dc.angry.abstraction.gateway.bean.NetConfig
import com.dc.angry.abstraction.gateway.bean.RouteStage
import com.dc.angry.abstraction.gateway.bean.SDKRouteBean
import com.dc.angry.abstraction.gateway.exception.GatewayConnectException
import com.dc.angry.abstraction.gateway.requester.IGatewayRequester
import com.dc.angry.abstraction.gateway.util.angryLogEvent
import com.dc.angry.abstraction.impl.log.AKLogger
import com.dc.angry.api.gateway.IBaseGatewayService.GatewayRespondInfo
import com.dc.angry.api.gateway.IBaseGatewayService.RegionInfo
import com.dc.angry.api.service.ServiceFinderProxy
import com.dc.angry.api.service.external.INotifyService
import com.dc.angry.base.task.IAwait
import com.dc.angry.base.task.ITask
import com.dc.angry.base.task.Tasker
import com.dc.angry.utils.common.ConvertUtils
import com.dc.angry.utils.common.MapUtils
import com.dc.angry.utils.common.NetworkUtils
import com.dc.angry.utils.common.UIHandler
import com.dc.angry.utils.log.Agl
import com.dc.angry.utils.time.SingleThread
import com.dc.angry.utils.time.WaitLock
import okhttp3.OkHttpClient
import okhttp3.Request
import java.net.InetAddress
import java.net.NoRouteToHostException
import java.net.SocketException
import java.net.SocketTimeoutException
import java.net.UnknownHostException
import java.net.UnknownServiceException
import java.util.concurrent.CopyOnWriteArrayList
import java.util.concurrent.TimeUnit
import java.util.concurrent.atomic.AtomicBoolean

/**
 * 路由管理基类
 */
abstract class BaseRouteManager : IRouteManager {
  /**
   * Filled lazily by getNotifyService through the service finder the first time it is needed while
   * still null.
   */
  var mNotifyService: INotifyService? = null

  /**
   * 缓存游戏本地配置
   */
  private var httpsNetConfig: NetConfig? = null
  /**
   * A null config makes getRegionConfigByType return null, so that stage of getRouteData throws
   * configDataError and control moves on to the next protocol.
   */
  private var tcpNetConfig: NetConfig? = null
  private var dcdnNetConfig: NetConfig? = null

  /**
   * 需要缓存的SDK路由数据
   */
  private var mSdkRouteData: GatewayRouteEntireData? = null

  private var needIPPriority: Boolean = false

  /**
   *     配置默认 request_timeout
   */
  private var request_timeout: Int = 15 * 1000

  /**
   *     配置默认 connect_timeout
   */
  private var connect_timeout: Int = 10 * 1000

  override fun getRequestTimeout(): Int {
    return request_timeout
  }

  /**
   * The if-expression returns early for values of 4 or less, so those are ignored: passing 3 keeps
   * the current value (15000 by default), while passing 5 stores 5.
   */
  override fun setRequestTimeout(request_timeout: Int) {
    this.request_timeout =
      if (request_timeout > 4) request_timeout
      else return
  }

  override fun getConnectTimeout(): Int {
    return connect_timeout
  }

  /**
   * Unlike setRequestTimeout, any value is stored here, with no lower bound.
   */
  override fun setConnectTimeout(connect_timeout: Int) {
    this.connect_timeout = connect_timeout
  }

  override fun isNeedIPPriority(): Boolean {
    return needIPPriority
  }

  override fun setNeedIPPriority(needIPPriority: Boolean) {
    this.needIPPriority = needIPPriority
  }

  /**
   * A non-game getRequester dereferences this with !!, so it has to be set before such a call;
   * getRouteData also returns it directly for non-game calls.
   */
  override fun setSDKRouteData(gatewayRouteEntireData: GatewayRouteEntireData) {
    mSdkRouteData = gatewayRouteEntireData
  }

  /**
   * Reads the companion-level cache, so every instance sees the same game route data.
   */
  override fun getGameRouteData(): GatewayRouteEntireData? {
    return mGameRouteData
  }

  /**
   * The stage depends only on whether game route data has been cached.
   */
  override fun getRouteStage(): RouteStage {
    return if (mGameRouteData != null) RouteStage.APP_ROUTE else RouteStage.WEB_CONFIG
  }

  override fun updateHttpsConfig(httpsNetConfig: NetConfig?) {
    this.httpsNetConfig = httpsNetConfig
  }

  override fun updateTcpConfig(tcpNetConfig: NetConfig?) {
    this.tcpNetConfig = tcpNetConfig
  }

  override fun updateDCDNConfig(dcdnNetConfig: NetConfig?) {
    this.dcdnNetConfig = dcdnNetConfig
  }

  /**
   * 根据配置构建服务器列表
   */
  private fun createConfiguredWiringData(
    configured: List<NetConfig.HostAndPortBean>? = null,
    protocol: String
  ): GatewayProtocolWiringData {
    // Marks the wiring as local configuration, so the hosts come from the game's NetConfig rather
    // than from server route data.
    val wiringData = GatewayProtocolWiringData()
    wiringData.setProtocol(protocol)
    wiringData.setLocalConfig(true)
    wiringData.resetLocalHosts(configured)

    return wiringData
  }

  /**
   * https线网的 地域酒店配置
   */
  private val regionInfoMap: HashMap<String, RegionInfo> = HashMap()

  private var isFirstGetRouteData: Boolean = true


  /**
   * Read-only view of the SDK route data set through setSDKRouteData.
   */
  val SDKCacheRouteData: GatewayRouteEntireData?
    get() = mSdkRouteData

  /**
   * Defaults to true. A subclass returning false makes non-game getRouteData return the SDK data
   * at once, and lets the race in getRequester include regions whose id is 0 or less.
   */
  open fun isNeedRequestRouter(): Boolean{
    return true
  }

  /**
   * Wraps name and id into a RegionInfo and passes it to the RegionInfo overload, which is what
   * getRequester uses to remember the chosen region.
   */
  private fun saveRegionInfo(regionName: String, newRegionId: Int) {
    saveRegionInfo(RegionInfo(regionName, newRegionId))
  }

  /**
   * No-op hook. getRouteData calls it only when the IP-recommended region was matched and the game
   * has no cached region name.
   */
  open fun saveRegionInfoFromIpAndSetGameRegionId(regionInfo: RegionInfo){

  }

  /**
   *   提供一个获取缓存大区信息给用户
   */
  open fun getGameRegionInfo(): RegionInfo {
    // The default empty name and id -1 mean nothing is cached. getRouteData copies these values
    // into guide and region when the server sends no guide.
    return RegionInfo("", -1)
  }

  open fun getIpRecommendRegionInfo(): RegionInfo {
    return RegionInfo("", -1)
  }

  /**
   *  请求SDK路由策底的标识
   */
  private var regionConfigType: Int = GET_ALL_REGION_CONFIG
  /**
   * Returns a copy that keeps the timeouts but filters hosts by regionConfigType. Mode 4 keeps
   * only hosts whose region is a key of regionInfoMap, even when none remain. Otherwise, when a
   * cached region name exists, mode 1 is promoted to 2 as a side effect. Mode 2 keeps hosts of
   * that region and mode 3 keeps all other hosts. Example: hosts in regions A, B, A with cached A
   * give the two A hosts in mode 2 and the B host in mode 3.
   */
  private fun getRegionConfigByType(config: NetConfig?): NetConfig? {
    if (config == null) return null
    // The copy starts from the timeouts only; its hosts are assigned below from the filtered list.
    val tempConfig = NetConfig(config.request_timeout, config.connect_timeout)
    val hostList = ArrayList<NetConfig.HostAndPortBean>()
    if (GET_REGION_CONFIG_NOT_MATCH == regionConfigType){//配置信息中地域未配置信息无法匹配上
      for(item in config.allHost){
        if(regionInfoMap.containsKey(item.region)){
          hostList.add(item)
        }
      }
      tempConfig.allHost = hostList
      return tempConfig
    }
    val currentRegionName = getCurrentRegionName()
    if (!TextUtils.isEmpty(currentRegionName)) {
      // Promoting to mode 2 here is what lets the error path in getRouteData later switch to mode
      // 3 and retry the remaining regions.
      if (GET_ALL_REGION_CONFIG == regionConfigType) {
        regionConfigType = GET_CACHE_REGION_CONFIG
      }
      for(item in config.allHost) {
        if (GET_CACHE_REGION_CONFIG == regionConfigType && currentRegionName.equals(item.region)) {
          hostList.add(item)
        }
        if (GET_EXCEPT_CACHE_REGION_CONFIG == regionConfigType && !currentRegionName.equals(item.region)) {
          hostList.add(item)
        }
      }
      // An empty filter result falls through to the unfiltered config, so a mode never leaves a
      // protocol with no hosts, except mode 4.
      if(hostList.isNotEmpty()){
        tempConfig.allHost = hostList
        return tempConfig
      }
    }
    // 没有筛选出线路时使用原配置
    return config
  }

  /**
   *  先在路由数据中按指定大区或缓存大区查找，未命中则对所有大区竞速请求
   */
  override fun <T : IGatewayRequester?> getRequester(clazz: Class<T>, regionName: String?, isGame: Boolean): ITask<T> {
    Agl.i("--gateway isGame:%s 请求大区路由开始 getRequester", isGame)
    // Waits for route data from getRouteData, then chooses the region inside taskMap; every
    // failure is converted to GatewayConnectException at the end.
    return Tasker.from(getRouteData(isGame)).taskMap { taskResult: GatewayRouteEntireData ->

      var taskRouteData = taskResult
      // Runs for non-game calls only once, while the companion mapping is empty and game data
      // exists. It maps region name to game region id, then backfills SDK regions that have an id
      // of 0 or less. Example: an SDK region "X" with id 0 and a game region "X" with id 7 leaves
      // the SDK region with id 7.
      if(!isGame && mRegionNameMapping.isEmpty() && mGameRouteData != null){
        mGameRouteData!!.routeItemDataList.forEach { gatewayRouteRegionData: GatewayRouteRegionData? ->
          mRegionNameMapping.put(gatewayRouteRegionData!!.regionName, gatewayRouteRegionData.regionId)
          Agl.i("--gateway isGame:false 遍历将获取到的大区缓存到mRegionNameMapping中 regionName : %s-- regionId:%s", gatewayRouteRegionData.regionName, gatewayRouteRegionData.regionId)
        }
        if(mSdkRouteData != null){
          Agl.i("--gateway isGame:false 将获取到的大区regionId映射到mSdkRouteData中")
          mSdkRouteData!!.routeItemDataList.forEach { gatewayRouteRegionData: GatewayRouteRegionData? ->
            if(gatewayRouteRegionData!!.regionId <= 0 && mRegionNameMapping.containsKey(gatewayRouteRegionData.regionName)){
              val regionId: Int = mRegionNameMapping.get(gatewayRouteRegionData.regionName)!!
              gatewayRouteRegionData.regionId = regionId
              Agl.i("--gateway isGame:false 找到开始开始映射到mSdkRouteData中 regionName:%s；regionId:%s", gatewayRouteRegionData.regionName, gatewayRouteRegionData.regionId)
            }
            Agl.i("--gateway isGame:false mSdkRouteData!!.routeItemDataList  gatewayRouteRegionData regionName : %s", gatewayRouteRegionData.regionName)
          }
        }
      }
      // Non-game calls ignore the task result and always pick from the SDK route data.
      if (!isGame) {
        taskRouteData = mSdkRouteData!!
      }

      val routeData = taskRouteData

      // 如果在缓存中能找到，就直接返回缓存项
      val cacheRegionName: String? = getCurrentRegionName()
      val cacheRegionId: Int = getCurrentRegionId()
      Agl.d("--gateway isGame:%s getRequester cacheRegionName: %s", isGame, cacheRegionName)

      // An explicit name must match exactly; otherwise regionNotFound is returned, with no
      // fallback to the cache or the race.
      if (regionName != null) {//指定了大区名称
        for (gatewayRouteRegionData in routeData.routeItemDataList) {
          if (gatewayRouteRegionData.regionName == regionName) {
            return@taskMap Tasker.success(createRequesterByClass(clazz, gatewayRouteRegionData))
          }
        }
        return@taskMap Tasker.error(GatewayConnectException.regionNotFound("select region is: $regionName, but region data is: ${MapUtils.toJsonString(routeData)}"))
      } else {
        var ipRecommendRegion: GatewayRouteRegionData? = null
        // The first region matching the cached name wins at once. A region equal to
        // routeData.region found earlier is only remembered as the IP recommendation.
        if (!TextUtils.isEmpty(cacheRegionName)) {
          for (gatewayRouteRegionData in routeData.routeItemDataList) {
            if (gatewayRouteRegionData.regionName.equals(cacheRegionName)) {
              // Keeps the stored id in line with the server: cached id 3 with server id 5 stores
              // 5.
              if (cacheRegionId != gatewayRouteRegionData.regionId) {//缓存的大区ID请求的大区ID不一样需要对缓存的进行更新覆盖
                saveRegionInfo(cacheRegionName!!, gatewayRouteRegionData.regionId)
              }
              return@taskMap Tasker.success(createRequesterByClass(clazz, gatewayRouteRegionData))
            } else if (gatewayRouteRegionData.regionName.equals(routeData.region)) {
              ipRecommendRegion = gatewayRouteRegionData
            }
          }
        } else {
          for (gatewayRouteRegionData in routeData.routeItemDataList) {
            if (gatewayRouteRegionData.regionName.equals(routeData.region)) {
              ipRecommendRegion = gatewayRouteRegionData
            }
          }
        }

        // With no cached region matched, the server-recommended region is saved as the current one
        // and used.
        if (ipRecommendRegion != null) {//如果没有缓存的信息存在的话
          saveRegionInfo(ipRecommendRegion!!.regionName, ipRecommendRegion!!.regionId)//直接用SDK返回的大区接入即可
          Agl.d("gateway--game getRequester 返回数据中直接有 regionName: %s  requestProtocol11 ", ipRecommendRegion.regionName)
          return@taskMap Tasker.success(createRequesterByClass(clazz, ipRecommendRegion!!))
        } else {
          // Races on a sub thread. The WaitLock count is the number of regions. The first prepared
          // transmitter calls interrupt, saves its region and completes the await. Later successes
          // find the lock terminated and destroy their transmitter. Each error ticks the lock and
          // destroys its transmitter.
          return@taskMap Tasker.just(routeData)
            .runOnSubThread(UIHandler.sub())
            .hookMap { taskData: GatewayRouteEntireData, await: IAwait<T> ->
              // 触发请求大区路由器内部接口
              // 策底:所有大区和所有接口一轮询，选出最快的
              val lock = WaitLock(taskData.routeItemDataList.size)
              for (item in taskData.routeItemDataList) {
                // With isNeedRequestRouter true, regions with no positive id are left out of the
                // race.
                if (isNeedRequestRouter() && item.regionId <= 0) {
                  lock.tick()
                  continue
                }
                val requester = createRequesterByClass(clazz, item)!!
                // Only success matters here; the Long taken from item2 is not used.
                Tasker.from(requester.prepareTransmitter())
                  .map { tuple -> tuple.item2 }
                  .await(object : Tasker.StubAwait<Long>() {
                    override fun onSuccess(t: Long) {
                      if (lock.terminated()) {
                        requester.destroyTransmitter()
                        return
                      }
                      lock.interrupt()
                      saveRegionInfo(requester.getRegionName(), requester.getRegionId())//策底成功后缓存大区信息
                      Agl.d("gateway--game getRequester 返回数据没有从最快的那条路获取 regionName: %s  requestProtocol22:%s ", requester.getRegionName(), requester.protocol().name)
                      await.onSuccess(requester)
                    }

                    override fun onError(e: Throwable) {
                      lock.tick()
                      requester.destroyTransmitter()
                    }
                  })
              }
              // 如果超时，那么直接返回错误
              if (!lock.lockWithExpect()) {
                await.onError(GatewayConnectException.serverDataUnreachable("${clazz.simpleName} find route failed, entire route data: ${MapUtils.toJsonString(taskData)}"))
              }
            }.toTask()
        }
      }
    }.doOnError { e ->
      Tasker.error(if (e !is GatewayConnectException) GatewayConnectException.unknown(e) else e)
    }
      .toTask()
  }

  /**
   * 优先请求顺序
   * HTTPS，TCP，然后才是DCDN的通道
   */
  override fun getRouteData(isGame: Boolean): ITask<GatewayRouteEntireData> {
    // Non-game callers whose subclass disables router requests get the SDK data as it stands, even
    // when it is null.
    if (!isGame && !isNeedRequestRouter()) {
      return Tasker.success(mSdkRouteData)
    }
    // 如果本地已经有大区路由信息，那么则返回本地大区信息，否者进入提取流程
    mGameRouteData?.let {//有缓存先使用缓存快速返回
      // With game data cached, non-game calls get the SDK data. Game calls first save any pending
      // IP-recommended RegionInfo exactly once and then clear it.
      if (!isGame) return Tasker.success(mSdkRouteData)
      mRegionInfo?.let {
        saveRegionInfo(it)
        mRegionInfo = null
      }
        return Tasker.success(mGameRouteData)
    }

    // 如果没有 data 那么就尝试进行配置提取
    if (isGame) return Tasker.error(GatewayConnectException.configDataUnreachable("Game route is not found"))

    // Collects each failed stage's error so the final exception carries all of them as suppressed
    // errors; the list is fresh for every attempt, including retries.
    val list = CopyOnWriteArrayList<Throwable>()
    val mRouteDataBean = SDKRouteBean()
    // The same traceId appears on every sdk_route event of this attempt, tying START, PROCESS and
    // END together.
    mRouteDataBean.traceId = mRouteDataBean.hashCode()
    // 开始进行策底
    return Tasker.just {
      // Game calls have already returned above, so this branch always runs here.
      if (!isGame) {
        Agl.i("--gateway isGame: false getRouteData start")
        getNotifyService()?.notify("region_get_start", null, null)
        mRouteDataBean.process = GET_SDK_ROUTE_START
        angryLogEvent(SDK_ROUTE, mRouteDataBean)
      }
      Tasker.success(null)
    }
    .map {
      // HTTPS 策底
      val config = getRegionConfigByType(httpsNetConfig)
        ?: throw GatewayConnectException.configDataError("https 线路未配置！")
      // A missing HTTPS config throws inside map, and the next doOnError turns that into the TCP
      // attempt.
      return@map createConfiguredWiringData(config.allHost, "HTTPS")
    }.taskMap { wiringData: GatewayProtocolWiringData? ->
      // 触发 HTTPS 网络请求
      Agl.d("--gateway isGame: false  请求Https开始")
      mRouteDataBean.process = GET_SDK_ROUTE_PROCESS
      mRouteDataBean.protocol = "HTTPS"
      angryLogEvent(SDK_ROUTE, mRouteDataBean)
      getHttpsRespondInfo(wiringData!!).toTask()
    }.doOnError { e: Throwable? ->
      // HTTPS 请求失败，尝试进行 TCP 策底
      Agl.w("--gateway isGame: false  请求Https异常，开始请求TCP\n  %s", Log.getStackTraceString(e))
      // The HTTPS error is recorded before TCP starts; the TCP handler below does the same before
      // trying DCDN.
      GatewayErrorMapperManager.fillWithSuppressedErrors(list, e)
      Tasker.just {
        val config = getRegionConfigByType(tcpNetConfig)
          ?: throw GatewayConnectException.configDataError("tcp 线路未配置！")
        return@just createConfiguredWiringData(config.allHost, "DCRPC")
      }.taskMap { wiringData: GatewayProtocolWiringData? ->
        mRouteDataBean.process = GET_SDK_ROUTE_PROCESS
        mRouteDataBean.protocol = "DCRPC"
        angryLogEvent(SDK_ROUTE, mRouteDataBean)
        getTcpRespondInfo(wiringData!!).toTask()
      }.toTask()
    }.doOnError { e: Throwable? ->
      // TCP 策底失败，尝试进行 DCDN 策底
      GatewayErrorMapperManager.fillWithSuppressedErrors(list, e)
      Agl.w("--gateway isGame: false 请求TCP异常，开始请求DCDN  \n%s", Log.getStackTraceString(e))
      Tasker.just {
        val config = getRegionConfigByType(dcdnNetConfig)
          ?: throw GatewayConnectException.configDataError("dcdn 线路未配置！")
        // DCDN also rejects an empty host list, because it is the last protocol and has nothing to
        // fall back to.
        if (config.allHost.size ?: 0 == 0) {
          throw GatewayConnectException.configDataError("dcdn 线路未配置！")
        }
        return@just createConfiguredWiringData(config.allHost, "DCDN")
      }.taskMap { wiringData: GatewayProtocolWiringData? ->
        mRouteDataBean.process = GET_SDK_ROUTE_PROCESS
        mRouteDataBean.protocol = "DCDN"
        angryLogEvent(SDK_ROUTE, mRouteDataBean)
        getDCDNRespondInfo(wiringData!!).toTask()
      }.toTask()
    }.map { parentData: GatewayRespondInfo? ->
      // 解析大区路由返回数据
      val gatewayRespondInfo = parentData!!
      // A gateway-level failure skips parsing and throws from the Gw-Code and Gw-Info headers
      // instead.
      if (GatewayAuxiliaryFunction.isGatewayRespondSuccess(gatewayRespondInfo)) {
        GatewayAuxiliaryFunction.dumpRespondHeaders(gatewayRespondInfo.header, isGame)
        // 检测返回结果，如果正确，不需要任何编码和判断，直接进行反序列化
        val gatewayRouteServerData = JSON.parseObject(gatewayRespondInfo.body, GatewayRouteServerData::class.java)
        // The body must report success and carry a non-empty region list; anything else reaches
        // serverDataError below.
        if (gatewayRouteServerData.isRespondSuccess && gatewayRouteServerData.data != null && gatewayRouteServerData.data.routeItemDataList!= null && !gatewayRouteServerData!!.data!!.routeItemDataList.isNullOrEmpty()) {
          val cacheRegionName = getGameRegionInfo().regionName
          Agl.i("--gateway isGame: false BaseRouteManager 是否开启优先通过IP获取大区路由： isIPPriority： %s", gatewayRespondInfo.isIPPriority)
          // With no guide from the server, guide becomes the cached game region id and region the
          // cached name. Cached ("east", 3) gives guide "3" and region "east".
          if (TextUtils.isEmpty(gatewayRouteServerData.data.guide)) {
            gatewayRouteServerData.data.guide = getGameRegionInfo().regionId.toString()//存储的Id
            gatewayRouteServerData.data.region = getGameRegionInfo().regionName
            Agl.i("--gateway isGame: false BaseRouteManager guide is null 将缓存的RegionInfo设置到请求回来的数据中 regionName:%s; regionId:%s", gatewayRouteServerData.data.guide, gatewayRouteServerData.data.region)
            mGameRouteData = gatewayRouteServerData.data
            return@map gatewayRouteServerData.data
          } else if (gatewayRespondInfo.isIPPriority) {//勾选了IP推荐
            Agl.i("--gateway isGame: false 请求大区路由成功 勾选了IP推荐")
            gatewayRouteServerData.data.region = cacheRegionName
            gatewayRouteServerData.data.guide = if (!TextUtils.isEmpty(gatewayRouteServerData.data.guide)) gatewayRouteServerData.data.guide else getGameRegionInfo().regionId.toString()//存储的Id
            // A non-empty cached name wins over the IP recommendation, so the data is cached
            // without searching.
            if (!TextUtils.isEmpty(cacheRegionName)) {
              mGameRouteData = gatewayRouteServerData.data
              return@map gatewayRouteServerData.data
            } else {
              val gatewayRouteRegionDataList =
                gatewayRouteServerData.data.routeItemDataList
              Agl.i("--gateway isGame: false BaseRouteManager  guide : %s--isIPPriority:%s", gatewayRouteServerData.data.guide, gatewayRespondInfo.isIPPriority)
              var isFound = false
              for (routeRegionData in gatewayRouteRegionDataList) {
                var apiSelected = routeRegionData.regionName
                val item = RegionInfo(routeRegionData.regionName, routeRegionData.regionId)
                // In this branch isIPPriority is true, so configSelected is always guide and
                // apiSelected is the region id as text. For example, guide "7" matches regionId 7
                // and takes that region's name.
                val configSelected = if (gatewayRespondInfo.isIPPriority) gatewayRouteServerData.data.guide else gatewayRouteServerData.data.region
                if (gatewayRespondInfo.isIPPriority) apiSelected = routeRegionData.regionId.toString()
                if (!TextUtils.isEmpty(apiSelected) && apiSelected == configSelected) {
                  isFound = true
                  gatewayRouteServerData.data.region = routeRegionData.regionName
                  mGameRouteData = gatewayRouteServerData.data
                  // 游戏缓存的大区名称为空时，才使用IP推荐的大区
                  if (gatewayRespondInfo.isIPPriority && TextUtils.isEmpty(getGameRegionInfo().regionName)) {
                    // Held until the next game getRouteData, which saves it through
                    // saveRegionInfo.
                    mRegionInfo = item
                    saveRegionInfoFromIpAndSetGameRegionId(item)
                  }
                  break
                }
              }
              // No region matches the guide, so region is emptied and getRequester falls back to
              // racing.
              if(!isFound){
                Agl.i("--gateway isGame: false BaseRouteManager isFound: false  guide: %s", gatewayRouteServerData.data.guide)
                gatewayRouteServerData.data.region = ""
                mGameRouteData = gatewayRouteServerData.data
              }
              // A successful IP lookup resets host filtering, so the next getRouteData starts
              // again from mode 1.
              regionInfoMap.clear()//清空缓存的地域信息
              isFirstGetRouteData = true
              regionConfigType = GET_ALL_REGION_CONFIG
              return@map mGameRouteData!!
            }
          } else {
            Agl.i("--gateway isGame: false 请求大区路由成功 没有勾选了IP推荐")
            mGameRouteData = gatewayRouteServerData.data
            return@map gatewayRouteServerData.data
          }
        }
        throw GatewayConnectException.serverDataError("server route data error, respond data is: ${MapUtils.toJsonString(gatewayRespondInfo)}")
      } else {
        // Gw-Code is read case-insensitively and converted to an int for the exception.
        val gwCode = ConvertUtils.s2i(GatewayAuxiliaryFunction.readValueFromMapIgnoreCase(gatewayRespondInfo.header, "Gw-Code"))
        throw GatewayConnectException.gatewayRespondError(gwCode, GatewayAuxiliaryFunction.readValueFromMapIgnoreCase(gatewayRespondInfo.header, "Gw-Info"))
      }
    }.map {
      // 完成一切工作
      Agl.d("--gateway isGame: false  获取大区路由成功 ")
      // state 1 marks success on the END event; the error path below sets 0.
      if (!isGame) {
        getNotifyService()?.notify("region_get_end", null, null)
        mRouteDataBean.state = 1
        mRouteDataBean.process = GET_SDK_ROUTE_END
        angryLogEvent(SDK_ROUTE, mRouteDataBean)
      }
      it
    }.doOnError { e ->
      // 未获取到路由数据，上报异常
      mRouteDataBean.state = 0
      mRouteDataBean.process = GET_SDK_ROUTE_END
      angryLogEvent(SDK_ROUTE, mRouteDataBean)
        val isGateWayConnectException = e is GatewayConnectException
        // Code 802011 switches to mode 4, keeping only hosts whose region is in regionInfoMap, and
        // reruns the whole getRouteData with a fresh event bean and error list.
        if (e is GatewayConnectException && e.code == 802011){//Code:802011无相关配置信息
          regionConfigType = GET_REGION_CONFIG_NOT_MATCH
          return@doOnError getRouteData(isGame)
        }
        //缓存大区的线路请求失败，改用其余大区的线路重试
        if(regionConfigType == GET_CACHE_REGION_CONFIG){
          regionConfigType = GET_EXCEPT_CACHE_REGION_CONFIG
          return@doOnError getRouteData(isGame)
        }
        regionConfigType = GET_ALL_REGION_CONFIG
      Agl.e("--gateway isGame: false  请求大区路由策底失败 \n%s", Log.getStackTraceString(e))
      GatewayErrorMapperManager.printErrorChain(e)
      // Anything that is not a GatewayConnectException is wrapped in unknown, so callers always
      // see one type carrying the per-stage errors.
      val mGatewayConnectException: AbsBusinessCodeException =
        if (isGateWayConnectException) e as GatewayConnectException else GatewayConnectException.unknown(e)
      mGatewayConnectException.addAllSuppressException(list)
      return@doOnError Tasker.error(mGatewayConnectException)
    }.toTask()
  }

  /**
   * startAngryEvent allows only one diagnostic round at a time, and the last handled message
   * clears it. One message is posted per HTTPS host, delayed pos × 300 ms, so 3 hosts start at 0,
   * 300 and 600 ms. arg1 carries the index and arg2 the total.
   */
  fun angryEventHttpsError() {
    if (!startAngryEvent.get()) {
      startAngryEvent.set(true)
      https_info_lists.clear()
      if (mClient == null) {
        mClient = OkHttpClient.Builder()
          .readTimeout(5000, TimeUnit.MILLISECONDS)
          .writeTimeout(5000, TimeUnit.MILLISECONDS)
          .connectTimeout(5000, TimeUnit.MILLISECONDS)
          .build()
      }
      val netConfig = getRegionConfigByType(httpsNetConfig)
      if (netConfig == null || netConfig.allHost.isNullOrEmpty()) {
        startAngryEvent.set(false)
        return
      }
      val hostAndPortBeans = netConfig.allHost
      var pos = 0
      for (hostAndPortBean in hostAndPortBeans) {
        val message = handler.obtainMessage()
        message.obj = hostAndPortBean
        message.arg1 = pos
        message.arg2 = hostAndPortBeans.size
        Agl.i("RouteManager sendMessage分析数据 pos:%d totalSize:%d; host:%s; port: %d", pos, hostAndPortBeans.size, hostAndPortBean.host, hostAndPortBean.port)
        handler.sendMessageDelayed(message, pos * 300L)
        pos++
      }
    }
  }

  private fun getNotifyService(): INotifyService? {
    if (mNotifyService == null) mNotifyService = ServiceFinderProxy.findService(INotifyService::class.java)
    return mNotifyService
  }

  /**
   * Cleared at the start of each round and appended to on the handler thread, one entry per host.
   */
  val https_info_lists = ArrayList<HttpsRouterFailedData.HttpsInfo>()
  val startAngryEvent = AtomicBoolean(false)
  /**
   * Runs on the SingleThread looper, so hosts are probed one at a time in posting order. Each run
   * resolves DNS, sends HEAD /healthcheck, and records the HTTP code or a negative code chosen by
   * exception type.
   */
  var handler: Handler = object : Handler(SingleThread.getLooper()) {
    override fun handleMessage(msg: Message) {
      val hostAndPortBean = msg.obj as NetConfig.HostAndPortBean
      val totalSize = msg.arg2
      val pos = msg.arg1
      val httpsInfo: HttpsRouterFailedData.HttpsInfo = HttpsRouterFailedData.HttpsInfo()
      httpsInfo.network_type = NetworkUtils.getNetworkType().name
      httpsInfo.url = hostAndPortBean.host
      httpsInfo.port = hostAndPortBean.port.toString()
      val host = hostAndPortBean.host
      Agl.i("RouteManager handleMessage分析数据 pos:%d totalSize:%d; host:%s; port: %d", pos, totalSize, hostAndPortBean.host, hostAndPortBean.port)
      try {
        // A failure anywhere before or outside the request, including resolving with getByName, is
        // caught by the outer block and recorded as -1006.
        val inetAddress = InetAddress.getByName(host)
        var ip = inetAddress.hostAddress
        // Falls back to hostName when the address text is empty, so dns_resolve_ip has a value
        // whenever either one is present.
        if (TextUtils.isEmpty(ip)) {
          ip = inetAddress.hostName
        }
        if (!TextUtils.isEmpty(ip)) {
          httpsInfo.dns_resolve_ip = ip
        }
        val request: Request = Request.Builder().url("https://" + hostAndPortBean.host + ":" + hostAndPortBean.port + "/healthcheck").method("HEAD", null).build()
        try {
          // mClient is built in angryEventHttpsError before any message is posted, so the safe
          // call does not skip the probe in normal use.
          val response = mClient?.newCall(request)?.execute()
          if (response != null) {
            httpsInfo.code = response.code
            if(!(response.isSuccessful)){
              httpsInfo.des = response.message
            }
            response.close()
          }
        } catch (e: Exception) {
          httpsInfo.des = e.message
          httpsInfo.class_type = e.javaClass.name
          // NoRouteToHostException is a SocketException subclass, so it has to be tested before
          // the general SocketException check to keep -1003.
          if (e is SocketTimeoutException) {
            httpsInfo.code = -1001
          } else if (e is NoRouteToHostException) {
            httpsInfo.code = -1003
          } else if (e is UnknownHostException) {
            httpsInfo.code = -1004
          } else if (e is UnknownServiceException) {
            httpsInfo.code = -1011
          } else if (e is SocketException) {
            httpsInfo.code = -1017
          } else {
            httpsInfo.code = -1
          }
        }
      } catch (e: Exception) {
        httpsInfo.code = -1006
        httpsInfo.des = e.message
      }
      https_info_lists.add(httpsInfo)
      // Only the last host's message sends the report; with a total of 3, pos 2 triggers it and
      // re-arms startAngryEvent.
      if (totalSize == pos + 1) {
        val `object` = JSON.parseObject(JSON.toJSONString(HttpsRouterFailedData(https_info_lists)))
        AKLogger.event("android_net", "https_router_failed", `object`)
        startAngryEvent.set(false)
      }
    }
  }
  /**
   * Built lazily with 5-second timeouts, and reused by later diagnostic rounds.
   */
  private var mClient: OkHttpClient? = null

  /**
   * Companion fields are shared by every BaseRouteManager. Game route data, the pending IP region
   * and the name-to-id mapping therefore survive across instances, while the host filter mode
   * stays per instance.
   */
  companion object {
    //游戏大区路由数据
    private var mGameRouteData: GatewayRouteEntireData? = null

    //缓存记录获取IP推荐的缓存--ipRecommendRegionInfo
    private var mRegionInfo: RegionInfo? = null

    /**
     * Host filter modes for getRegionConfigByType: 1 is all hosts, 2 the cached region, 3 every
     * other region, 4 regions known to regionInfoMap.
     */
    private val GET_ALL_REGION_CONFIG = 1
    private val GET_CACHE_REGION_CONFIG = 2
    private val GET_EXCEPT_CACHE_REGION_CONFIG = 3
    private val GET_REGION_CONFIG_NOT_MATCH = 4

    //缓存游戏获取传入名称映射游戏内部的大区Id
    private var mRegionNameMapping : HashMap<String, Int> = HashMap<String, Int>()

    /**
     * SDK路由打点事件名
     */
    private val SDK_ROUTE: String = "sdk_route"
    /**
     * Values for the process field of sdk_route events. One attempt logs START, then PROCESS once
     * per protocol tried, then END.
     */
    private val GET_SDK_ROUTE_START: String = "START" // 开始
    private val GET_SDK_ROUTE_PROCESS: String = "PROCESS" // 进行中
    private val GET_SDK_ROUTE_END: String = "END" // 结束
  }
}
