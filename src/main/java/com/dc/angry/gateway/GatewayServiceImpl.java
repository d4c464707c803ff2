/*
 * Routes the SDK's gateway requests through one current requester. distribute sends each request
 * through it and parks the request on a retry queue when no requester exists or a connect is
 * running; network and connect failures are parked there too. A connector hands in new requesters
 * through refreshRequester, which swaps out the old one, forwards its connection events to the
 * shared monitor list and resends the parked requests. onServiceLoad must run first: it stores the
 * config that every token and region method reads, and it turns the configured routes into
 * per-protocol host configs. onServiceStart then starts network monitoring and the first connect.
 */
package com.dc.angry.gateway;

import android.text.TextUtils;

import com.dc.angry.abstraction.abs.exception.AbsBusinessCodeException;
import com.dc.angry.abstraction.gateway.BaseGatewayService;
import com.dc.angry.abstraction.gateway.bean.GatewayProtocolWiringData;
import com.dc.angry.abstraction.gateway.bean.GatewayRouteEntireData;
import com.dc.angry.abstraction.gateway.bean.GatewayRouteRegionData;
import com.dc.angry.abstraction.gateway.bean.NetConfig;
import com.dc.angry.abstraction.gateway.bean.Protocol2Data;
import com.dc.angry.abstraction.gateway.bean.ProtocolType;
import com.dc.angry.abstraction.gateway.beeper.ISystemNetworkChangeListener;
import com.dc.angry.abstraction.gateway.beeper.SystemNetworkStatusDetector;
import com.dc.angry.abstraction.gateway.exception.GatewayConnectException;
import com.dc.angry.abstraction.gateway.exception.HttpRequestException;
import com.dc.angry.abstraction.gateway.exception.NetworkUnavailableException;
import com.dc.angry.abstraction.gateway.exception.SocketException;
import com.dc.angry.abstraction.gateway.manager.GatewayAuxiliaryFunction;
import com.dc.angry.abstraction.gateway.manager.GatewayErrorMapperManager;
import com.dc.angry.abstraction.gateway.newlog.DistributeLogProcessorDelegate;
import com.dc.angry.abstraction.gateway.newlog.NewDistributeLog;
import com.dc.angry.abstraction.gateway.requester.IGatewayRequester;
import com.dc.angry.abstraction.impl.log.AKLogger;
import com.dc.angry.abstraction.impl.log.operator.InitEventDelegate;
import com.dc.angry.api.interfaces.gateway.IGatewayNetworkChangeListener;
import com.dc.angry.api.service.IServiceLifecycle;
import com.dc.angry.api.service.external.IGatewayService;
import com.dc.angry.api.service.internal.IGatewayInnerService;
import com.dc.angry.base.apt.ano.ServiceProvider;
import com.dc.angry.base.apt.ano.ServiceProviders;
import com.dc.angry.base.arch.tuple.Tuple2;
import com.dc.angry.base.task.ITask;
import com.dc.angry.base.task.Tasker;
import com.dc.angry.gateway.manager.GatewayRouteManager;
import com.dc.angry.gateway.manager.PreferRegionInfoManager;
import com.dc.angry.utils.common.ExHandleUtils;
import com.dc.angry.utils.common.MapUtils;
import com.dc.angry.utils.common.UIHandler;
import com.dc.angry.utils.log.Agl;
import com.dc.angry.utils.sp.PreferManager;

import java.util.ArrayList;
import java.util.List;
import java.util.Map;

import kotlin.Unit;

@ServiceProviders({
        @ServiceProvider(IGatewayService.class),
        @ServiceProvider(IGatewayInnerService.class)
})
public class GatewayServiceImpl extends BaseGatewayService implements IGatewayService, IGatewayInnerService,
        IServiceLifecycle<BaseGatewayService.Config> {

    // Cached game region id, set by setGameRegionId or loaded on demand from preferences in
    // getGameRegionId.
    private String gameRegionId;
    // Holds requests that distribute could not send yet. refreshRequester drains it, and
    // noticeConnectFailed makes it give up with the connect error.
    private final RetryQueue mRequesterRetryTool = new RetryQueue(this);
    // Its isConnecting flag gates distribute, requestConnect and registerGatewayMonitor, so
    // requests and monitors wait while a connect runs.
    private final GatewayConnector mConnectTool = new GatewayConnector(this);

    // Null means the gateway is not prepared. Only refreshRequester sets it, under the instance
    // lock, and only releaseRequester clears it.
    private IGatewayRequester mRequester;
    public IGatewayRequester getRequester() {
        return mRequester;
    }

    // Skips the call when a connect is already running, so repeated calls cannot start parallel
    // attempts.
    public void requestConnect(){
        if(!mConnectTool.isConnecting()){
            mConnectTool.connectGatewayQuietly();
        }
    }

    // Hands the connect failure to the retry queue so parked requests end with that error instead
    // of waiting.
    public void noticeConnectFailed(GatewayConnectException connectException){
        mRequesterRetryTool.giveUpRetry(connectException);
    }

    // The lock keeps the release of the old requester and the install of the new one in a single
    // step against other refresh calls.
    public void refreshRequester(IGatewayRequester requester) {
        synchronized (this) {
            // The old requester is released first so its listener and transmitter do not outlive
            // it, and monitors see its disconnect before the new connect.
            releaseRequester();
            this.mRequester = requester;
            requester.registerGatewayConnectListener(new IGatewayNetworkChangeListener() {
                @Override
                public void onConnected() {
                    monitorOperator.connected();
                }

                @Override
                public void onDisconnected(Throwable throwable) {
                    monitorOperator.disConnected(throwable);
                }

                @Override
                public void onSocketConnected() {
                    monitorOperator.socketConnected();
                }
            });
            // The new requester counts as connected at once; the listener registered above only
            // covers later changes.
            monitorOperator.connected();
            // resend the requests queued while no requester was available
            UIHandler.INSTANCE.runOnSubThread(mRequesterRetryTool::retryPending);
        }
    }

    @Override
    public boolean isGatewayPrepared() {
        // Only checks that a requester exists; a connect may still be running, which callers check
        // separately through the connector.
        return mRequester != null;
    }

    @Override
    public ITask<Unit> checkGatewayConnection() {
        if (isGatewayPrepared()) {
            return Tasker.success(Unit.INSTANCE);
        } else {
            Agl.i("--gateway isGame:"+isGame()+" checkGatewayConnection--" + "prepareConnectGateway");
            // With no requester, starts a connect with argument true, and the returned task
            // completes with that connect's outcome.
            return Tasker.from(mConnectTool.connectGateway(true)).toTask();
        }
    }

    // Ties system network changes to the current requester's transmitter, but only after the
    // package service is initialized and while a requester exists.
    private void registerNetworkStatusListener() {
        SystemNetworkStatusDetector.getInstant().registerSystemNetworkListener(new ISystemNetworkChangeListener() {
            @Override
            public void onSystemNetworkConnected() {
                if (mPackageInnerService.isInitialized() && isGatewayPrepared() && getRequester() != null) {
                    //这里是触发网络后的初始化连接
                    getRequester().prepareTransmitter().await(new Tasker.StubAwait<>());
                }
            }

            @Override
            public void onSystemNetworkDisconnect() {
                if (mPackageInnerService.isInitialized() && isGatewayPrepared() && getRequester() != null) {
                    // Only the transmitter is destroyed; the requester stays, so a later reconnect
                    // event can prepare the transmitter again on it.
                    getRequester().destroyTransmitter();
                }
            }
        });
    }


    @Override
    public boolean isTraefikGateway() {
        // Follows getAuthorizationToken, so a configured token of "studio_test" counts as not
        // Traefik.
        return !TextUtils.isEmpty(getAuthorizationToken());
    }

    @Override
    public void cleanRegionCache() {
        // With a configured token the call does nothing. Otherwise the stored region and the
        // requester are dropped, so later requests are parked until a new connect.
        if(!TextUtils.isEmpty(mConfig.authorizationToken)){
            return;
        }
        PreferRegionInfoManager.instance.removeRegionInfo();
        releaseRequester();
    }


    // Wraps the inner distribute with counts that ignore retries: the total is counted before
    // sending and the success after, and errors are mapped to gateway exceptions.
    @Override
    public ITask<GatewayRespondInfo> distribute(GatewayRequestInfo requestInfo) {
        return Tasker.just(() -> {
            DistributeLogProcessorDelegate.sdkProcessor().statisticsTotalCountWithoutRetry(requestInfo);
            return requestInfo;
        }).taskMap(info -> distribute(requestInfo, false))
                .map(info -> {
                    DistributeLogProcessorDelegate.sdkProcessor().statisticsSuccessCountWithoutRetry(requestInfo);
                    return info;
                })
                .doOnError(it -> Tasker.error(GatewayErrorMapperManager.mapToGatewayException(it)))
                .toTask();
    }

    @Override
    public ITask<GatewayRespondInfo> distributeDiagnosis(GatewayRequestInfo requestInfo) {
        // Runs the diagnosis with whatever requester is current, which may be null.
        return diagnosis(requestInfo,mRequester);
    }

    @Override
    public <T> ITask<Tuple2<GatewayRespondInfo, T>> distributeWithConvert(GatewayRequestInfo requestInfo, Class<T> cls) {
        // Parses the body into cls only after distribute succeeds; the tuple also keeps the raw
        // response.
        return Tasker.from(distribute(requestInfo))
                .<Tuple2<GatewayRespondInfo, T>>map(it -> new Tuple2<>(it, MapUtils.INSTANCE.convertJsonToObject(it.body, cls)))
                .toTask();
    }

    // When isDiagnosis is true, network and connect failures are not parked for retry, and the log
    // calls are told the request is a diagnosis.
    public ITask<GatewayRespondInfo> distribute(GatewayRequestInfo requestInfo, boolean isDiagnosis) {
        // A single log record per call, shared by the start, success and failure log entries.
        final NewDistributeLog.DistributeLog distributeLog = new NewDistributeLog.DistributeLog();
        return Tasker.<GatewayRespondInfo>from(() -> {
                    DistributeLogProcessorDelegate.sdkProcessor().logStart(distributeLog, requestInfo, getRequester(), isDiagnosis);
                    // A null request fails at once with the parameter error and is never parked.
                    if (requestInfo == null) {
                        Throwable throwable = GatewayExFactory.GATEWAY_PARAM_ERROR.create();
                        UIHandler.INSTANCE.runOnSubThread(() -> {
                            DistributeLogProcessorDelegate.sdkProcessor().logFailed(distributeLog, null, getRequester(), isDiagnosis, throwable);
                        });
                        return Tasker.<GatewayRespondInfo>error(throwable);
                    }
                    // The request waits on the retry queue when there is no requester or a connect
                    // is running. The null cause means no error led to the wait.
                    if (!isGatewayPrepared() || mConnectTool.isConnecting()) {
                        return mRequesterRetryTool.enqueueRetry(requestInfo, null);
                    }

                    IGatewayRequester gatewayRequester = getRequester();
                    // Only non-DCRPC requesters get the Traefik HTTP flag, set from whether a
                    // bearer token exists; DCRPC requests keep their own value.
                    if(!ProtocolType.DCRPC.equals(gatewayRequester.protocol())){
                        requestInfo.isTraefikAndHttpRequest = !TextUtils.isEmpty(getAuthorizationToken());
                    }
                    return gatewayRequester.request(requestInfo);
                })
                .map(result -> {
                    // A failed response header becomes a gateway error, except for one-way
                    // requests, which pass with any response.
                    if (!GatewayAuxiliaryFunction.INSTANCE.isGatewayRespondSuccess(result) && !requestInfo.isOneWay) {
                        throw GatewayErrorMapperManager.asGatewayRespondError(result.header);
                    }
                    UIHandler.INSTANCE.runOnSubThread(() -> {
                        DistributeLogProcessorDelegate.sdkProcessor().logSuccess(distributeLog, requestInfo, getRequester(), result, isDiagnosis);
                    });
                    return result;
                })
                .doOnError(it -> {
                    UIHandler.INSTANCE.runOnSubThread(() -> {
                        DistributeLogProcessorDelegate.sdkProcessor().logFailed(distributeLog, requestInfo, getRequester(), isDiagnosis, it);
                    });
                    // An HttpRequestException fails at once unless its code is 807002; that code
                    // goes on to the checks below.
                    if (it instanceof HttpRequestException && ((HttpRequestException) it).getCode().intValue() != 807002) {
                        return Tasker.error(it);
                    }
                    // Network-unavailable and connect failures of normal requests are parked with
                    // their error. The cast relies on both being AbsBusinessCodeException.
                    if (!isDiagnosis && (it instanceof NetworkUnavailableException || it instanceof GatewayConnectException)) {
                        AKLogger.warn("请求时发生网络不可达异常，错误信息【" + ExHandleUtils.exMsg(it) + "】");
                        return mRequesterRetryTool.enqueueRetry(requestInfo, (AbsBusinessCodeException)it);
                    }
                    return Tasker.error(it);
                })
                .toTask();
    }

    @Override
    public boolean isGame() {
        // Always false in this class; the value only appears in the log lines.
        return false;
    }

    @Override
    public RegionInfo getCurrentRegion() {
        // With a configured token, returns a placeholder region with an empty name and id -1
        // instead of the stored one.
        if(!TextUtils.isEmpty(mConfig.authorizationToken)){
            return new RegionInfo("",-1);
        }
        return PreferRegionInfoManager.instance.getRegionInfo();
    }

    @Override
    public Map<String, List<RequesterInfo>> getIPsByRegionName(String region) {
        return getIPByRegionName(GatewayRouteManager.INSTANCE.getSDKCacheRouteData(),region);
    }

    @Override
    public String getAuthorizationToken() {
        // An empty token and the exact token "studio_test" both give "". Any other token gets a
        // prefix, so "abc" becomes "Bearer abc".
        if (TextUtils.isEmpty(mConfig.authorizationToken)) {
            return "";
        }
        if (mConfig.authorizationToken.equals("studio_test")) {
            return "";
        } else {
            return "Bearer " + mConfig.authorizationToken;
        }
    }

    @Override
    public String getCurrentTraefikToken() {
        // Returns the raw configured token, with no prefix and without the "studio_test" rule.
        return mConfig.authorizationToken;
    }

    @Override
    public boolean setTraefikToken(String token) {
        // Works only in Traefik mode with a non-empty token. It then replaces the config token and
        // stores it under "userDefinedTraefikToken"; otherwise it returns false and changes
        // nothing.
        if (!isTraefikGateway() || TextUtils.isEmpty(token)) {
            return false;
        }

        mConfig.authorizationToken = token;
        PreferManager.useDefault().set("userDefinedTraefikToken", token);
        return true;
    }

    // Tries sources in order: a positive logical id from the game gateway service, then the cached
    // field, then the stored "game_region_id", then getLogicalRegionId. For example, if the game
    // service returns 0 and nothing is cached or stored, a current region id of 3 gives "3".
    @Override
    public String getGameRegionId() {
        if(this.mGameGatewayInnerService != null){
            int logicalRegionId = this.mGameGatewayInnerService.getLogicalRegionId();
            if(logicalRegionId > 0){
                return String.valueOf(logicalRegionId);
            }
        }
        if(!TextUtils.isEmpty(gameRegionId)) {
            return gameRegionId;
        }
        gameRegionId = (String) PreferManager.useDefault().get("game_region_id","");
        if(!TextUtils.isEmpty(gameRegionId)) {
            return gameRegionId;
        }
        return getLogicalRegionId() + "";
    }

    @Override
    public String getGwKey() {
        return mConfig.gw_key;
    }

    @Override
    public String getGwSecret() {
        return mConfig.gw_secret;
    }

    // The field is always updated, but it is written to preferences only when no token is
    // configured.
    @Override
    public void setGameRegionId(String mGameRegionId) {
        gameRegionId = mGameRegionId;
        if(!TextUtils.isEmpty(mConfig.authorizationToken)){
            return;
        }
        PreferManager.useDefault().set("game_region_id", gameRegionId);
    }

    @Override
    public int getLogicalRegionId() {
        int regionId = PreferRegionInfoManager.instance.getCurrentRegionId();
        return regionId;
    }

    @Override
    public ITask<List<String>> getRegionList() {
        // Route-based region lists are refused when a token is configured.
        if(!TextUtils.isEmpty(mConfig.authorizationToken)){
            return Tasker.error(GatewayExFactory.GATEWAY_TRAFIK_ERROR.create());
        }

        // Fetches route data with argument false and keeps the region names in their order.
        return Tasker.from(GatewayRouteManager.INSTANCE.getRouteData(false))
                .map(it -> {
                    List<String> regions = new ArrayList<>();
                    List<GatewayRouteRegionData> list = it.getRouteItemDataList();
                    if(list != null && list.isEmpty() == false){
                        for(GatewayRouteRegionData routeRegionData : list){
                            // Regions with empty names are skipped; a null or empty region list
                            // gives an empty result.
                            if(TextUtils.isEmpty(routeRegionData.getRegionName()))
                                continue;
                            regions.add(routeRegionData.getRegionName());
                        }
                    }
                    return regions;
                })
                .doOnError(it -> Tasker.error(GatewayErrorMapperManager.mapToGatewayException(it)))
                .toTask();
    }

    @Override
    public RegionInfo getRegionInfoByIp() {
        if(!TextUtils.isEmpty(mConfig.authorizationToken)){
            return new RegionInfo("",-1);
        }
        return GatewayRouteManager.INSTANCE.getIpRecommendRegionInfo();
    }

    @Override
    public void registerGatewayMonitor(IGatewayNetworkChangeListener monitor) {
        monitorOperator.add(monitor);
        // A late monitor gets an immediate onConnected if a requester exists and no connect is
        // running, so it sees the current state.
        if (isGatewayPrepared() && !mConnectTool.isConnecting()) {
            monitor.onConnected();
        }
    }

    @Override
    public void unregisterGatewayMonitor(IGatewayNetworkChangeListener monitor) {
        monitorOperator.remove(monitor);
    }


    @Override
    public void releaseRequester() {
        synchronized (this) {
            if (mRequester != null) {
                // Monitors hear of the disconnect before the listener is removed and the transmitter
                // destroyed.
                monitorOperator.disConnected(SocketException.Companion.releaseRequester("释放请求器时，断开socket连接"));
                mRequester.removeGatewayConnectListener();
                mRequester.destroyTransmitter();
                mRequester = null;
            }
        }
    }

    @Override
    public String getRequestInfo() {
        return getRequestInfo(mRequester);
    }

    @Override
    public void onServiceLoad(Config config) {
        // Turns each configured region into region route data. Each region holds one local-config
        // wiring entry per route, with its hosts tagged by region name.
        GatewayServiceImpl.this.mConfig = config;
        List<Protocol2Data> routeDataList = mConfig.sDKRouteDatas;

        // The three configs start with the same timeouts. The request timeout is multiplied by
        // 1000, so 10 becomes 10000; the connect timeout comes from the route manager.
        NetConfig httpsConfig = new NetConfig(mConfig.request_timeout * 1000,GatewayRouteManager.INSTANCE.getConnectTimeout());
        NetConfig dcdnConfig = new NetConfig(mConfig.request_timeout * 1000,GatewayRouteManager.INSTANCE.getConnectTimeout());
        NetConfig tcpConfig = new NetConfig(mConfig.request_timeout * 1000,GatewayRouteManager.INSTANCE.getConnectTimeout());

        GatewayRouteEntireData gatewayRouteEntireData = new GatewayRouteEntireData();
        List<GatewayRouteRegionData> regionDataList = new ArrayList<>();
        gatewayRouteEntireData.setRouteItemDataList(regionDataList);

        for (Protocol2Data protocol2Data : routeDataList) {
            List<Protocol2Data.RouteListBean> routeListBeans = protocol2Data.getRouteList();

            GatewayRouteRegionData gatewayRouteRegionData = new GatewayRouteRegionData();
            regionDataList.add(gatewayRouteRegionData);
            gatewayRouteRegionData.setRegionName(protocol2Data.getRegion());
            List<GatewayProtocolWiringData> gatewayProtocolWiringDataList = new ArrayList<>();
            gatewayRouteRegionData.setSources(gatewayProtocolWiringDataList);

            for (Protocol2Data.RouteListBean routeListBean : routeListBeans) {
                GatewayProtocolWiringData gatewayProtocolWiringData = new GatewayProtocolWiringData();
                gatewayProtocolWiringDataList.add(gatewayProtocolWiringData);
                String protocol = routeListBean.getProtocol();
                // Any casing of "tcp" is renamed to the DCRPC name, so the later matches against
                // ProtocolType names file it under the tcp config.
                if("tcp".equalsIgnoreCase(protocol)){
                    protocol = ProtocolType.DCRPC.name();
                }
                gatewayProtocolWiringData.setProtocol(protocol);
                gatewayProtocolWiringData.setLocalConfig(true);
                List<Protocol2Data.RouteListBean.HostListBean> hostListBeans = routeListBean.getHostList();
                List<NetConfig.HostAndPortBean> hostList = new ArrayList<>();
                for (Protocol2Data.RouteListBean.HostListBean hostListBean : hostListBeans) {

                    NetConfig.HostAndPortBean _hostAndPortBean;
                    _hostAndPortBean = new NetConfig.HostAndPortBean(hostListBean.getDefault_host(), hostListBean.getDefault_port(), protocol2Data.getRegion());

                    // Each host goes into the config of its protocol. Hosts of other protocols
                    // only land in the region's own host list below.
                    if (ProtocolType.HTTPS.name().equals(protocol)) {
                        httpsConfig.allHost.add(_hostAndPortBean);
                    } else if (ProtocolType.DCDN.name().equals(protocol)) {
                        dcdnConfig.allHost.add(_hostAndPortBean);
                    } else if(ProtocolType.DCRPC.name().equals(protocol)){
                        tcpConfig.allHost.add(_hostAndPortBean);
                    }
                    hostList.add(_hostAndPortBean);
                }

                gatewayProtocolWiringData.resetLocalHosts(hostList);
            }
        }

        // The route manager gets the three host configs, the local route data and the IP priority
        // flag only after every region has been read.
        GatewayRouteManager.INSTANCE.updateHttpsConfig(httpsConfig);
        GatewayRouteManager.INSTANCE.updateDCDNConfig(dcdnConfig);
        GatewayRouteManager.INSTANCE.updateTcpConfig(tcpConfig);
        GatewayRouteManager.INSTANCE.setSDKRouteData(gatewayRouteEntireData);
        GatewayRouteManager.INSTANCE.setNeedIPPriority(mConfig.ip_priority);
    }

    @Override
    public void onServiceStart() {
        // Network monitoring starts before the listener is registered, and the first connect
        // follows after data migration.
        dcEventManagerService.addEventAction();
        SystemNetworkStatusDetector.getInstant().startMonitor();
        registerNetworkStatusListener();
        Agl.i("--gateway isGame:"+isGame()+" onServiceStart " + "prepareConnectGateway");
        // On the Chinese mainland the migration and first connect wait for the agree-protocol
        // event and run once for each emission. Elsewhere they start at once. Both paths run on a
        // sub thread and log init success or failure.
        if(mDeviceService.isChineseMainland()){
            mAndroidService.getLifeCycle().getOnAgreeProtocol().subscribe(it -> {
                Tasker.empty()
                        .runOnSubThread(UIHandler.INSTANCE.sub())
                        .taskMap(it2 -> mMigrateDataHelper.migrateBaisicInfo())
                        .taskMap(it2 -> mConnectTool.connectGateway(true))
                        .await(new Tasker.StubAwait<Unit>() {
                            @Override
                            public void onError(Throwable throwable) {
                                InitEventDelegate.logInitFailed(throwable);
                            }

                            @Override
                            public void onSuccess(Unit unit) {
                                InitEventDelegate.logInitSuccess();
                            }
                        });
            });
        }else{
            Tasker.empty()
                    .runOnSubThread(UIHandler.INSTANCE.sub())
                    .taskMap(it -> mMigrateDataHelper.migrateBaisicInfo())
                    .taskMap(it -> mConnectTool.connectGateway(true))
                    .await(new Tasker.StubAwait<Unit>() {
                        @Override
                        public void onError(Throwable throwable) {
                            InitEventDelegate.logInitFailed(throwable);
                        }

                        @Override
                        public void onSuccess(Unit unit) {
                            InitEventDelegate.logInitSuccess();
                        }
                    });
        }
    }

    @Override
    public void onServiceUnload() {

    }
}
