/*
 * Holds shared state and helpers for gateway services: the parsed Config, a monitor operator, a
 * lock object, and service references injected as public fields. diagnosis wraps one requester
 * call in a task. getIPByRegionName turns the route data for one region into host and port lists
 * keyed by protocol name. getRequestInfo formats a requester's protocol and active host for log
 * output.
 */
package com.dc.angry.abstraction.gateway;

import com.alibaba.fastjson.annotation.JSONCreator;
import com.alibaba.fastjson.annotation.JSONField;
import com.dc.angry.abstraction.gateway.bean.GatewayProtocolWiringData;
import com.dc.angry.abstraction.gateway.bean.GatewayRouteEntireData;
import com.dc.angry.abstraction.gateway.bean.GatewayRouteRegionData;
import com.dc.angry.abstraction.gateway.bean.Protocol2Data;
import com.dc.angry.abstraction.gateway.bean.ProtocolType;
import com.dc.angry.abstraction.gateway.bean.RouteWiringData;
import com.dc.angry.abstraction.gateway.beeper.GatewayMonitorOperator;
import com.dc.angry.abstraction.gateway.requester.IGatewayRequester;
import com.dc.angry.api.gateway.IBaseGatewayService;
import com.dc.angry.api.service.external.IDeviceService;
import com.dc.angry.api.service.external.INetworkDiagnosisService;
import com.dc.angry.api.service.helper.IMigrateDataHelper;
import com.dc.angry.api.service.internal.IAndroidService;
import com.dc.angry.api.service.internal.IDCEventManagerService;
import com.dc.angry.api.service.internal.IGameGatewayInnerService;
import com.dc.angry.api.service.internal.IPackageInnerService;
import com.dc.angry.api.service.internal.IPushInnerService;
import com.dc.angry.base.task.ITask;
import com.dc.angry.base.task.Tasker;
import com.dc.angry.plugin_libs_ksc.KSecureValidation;
import com.dc.angry.utils.sp.PreferManager;

import java.util.ArrayList;
import java.util.LinkedHashMap;
import java.util.List;
import java.util.Map;
import java.util.Objects;

public class BaseGatewayService {

    protected Config mConfig;

    // 打点配置项
    protected final GatewayMonitorOperator monitorOperator = new GatewayMonitorOperator();

    protected final Object gatewayConnectionLock = new Object();

    /**
     * Built by fastjson through the annotated constructor from the JSON keys named there; every
     * field is final except authorizationToken.
     */
    public static class Config {

        public final String gw_key;
        public final String gw_secret;
        // 网关接口请求超时时间
        public final int request_timeout;
        // true：优先选择ip链接，false：不优先选择ip链接
        public final boolean ip_priority;
        public final List<Protocol2Data> sDKRouteDatas;
        // gateway重试相关
        public final boolean enable_game_retry;
        // 链路网络协议 头部添加的身份验证信息
        public String authorizationToken;

        @JSONCreator
        public Config(@JSONField(name = "gw_key") String gw_key,
                      @JSONField(name = "ip_priority") boolean ip_priority,
                      @JSONField(name = "enable_game_retry") boolean enable_game_retry,
                      @JSONField(name = "request_timeout") int request_timeout,
                      @JSONField(name = "SDKRouteDatas") List<Protocol2Data> sDKRouteDatas,
                      @JSONField(name = "authorization") String authorization,
                      @JSONField(name = "gw_secret") String gw_secret
        ) {
            this.gw_key = gw_key;
            this.ip_priority = ip_priority;
            this.gw_secret = gw_secret;
            this.request_timeout = request_timeout;
            this.sDKRouteDatas = sDKRouteDatas;
            this.enable_game_retry = enable_game_retry;
            // 本地自定义token优先, 否则使用下发的authorization
            this.authorizationToken = PreferManager.useDefault().get("userDefinedTraefikToken", Objects.requireNonNullElse(authorization, ""));
        }
    }

    public IPushInnerService mIPushInnerService;
    public IDCEventManagerService dcEventManagerService;
    public IAndroidService mAndroidService;
    public IDeviceService mDeviceService;
    public IPackageInnerService mPackageInnerService;
    public INetworkDiagnosisService mNetworkDiagnosisService;
    public IMigrateDataHelper mMigrateDataHelper;
    public IGameGatewayInnerService mGameGatewayInnerService;

    public BaseGatewayService() {
        KSecureValidation.GET().log(new byte[]{'2'});
    }

    public ITask<IBaseGatewayService.GatewayRespondInfo> diagnosis(
            IBaseGatewayService.GatewayRequestInfo requestInfo,
            IGatewayRequester requester) {
        // A null requester yields a failed task instead of throwing.
        if (requester == null) {
            return Tasker.error(new IllegalArgumentException("requester is null"));
        }
        // The request runs inside the task, and its result passes through the identity map
        // unchanged to become the success value.
        return Tasker.from(() -> requester.request(requestInfo))
                .map(responseInfo -> responseInfo)
                .doOnError(Tasker::error)
                .taskMap(Tasker::success)
                .toTask();
    }

    /**
     * 对 trexRouteEntireData 数据进行解析, 转换
     * regionName 决定使用哪一个区域的 ip/port 配置
     */
    public Map<String, List<IBaseGatewayService.RequesterInfo>> getIPByRegionName(GatewayRouteEntireData trexRouteEntireData, String regionName) {
        // The LinkedHashMap keeps DCRPC, HTTPS, WEBSOCKET and DCDN in that order, each null unless
        // the region supplies hosts. Null route data returns an empty map; an unknown region
        // returns the four null entries.
        Map<String, List<IBaseGatewayService.RequesterInfo>> ipMap = new LinkedHashMap<>();
        if (trexRouteEntireData == null) {
            return ipMap;
        }
        ipMap.put(ProtocolType.DCRPC.name(), null);
        ipMap.put(ProtocolType.HTTPS.name(), null);
        ipMap.put(ProtocolType.WEBSOCKET.name(), null);
        ipMap.put(ProtocolType.DCDN.name(), null);
        GatewayRouteRegionData regionData = null;
        for (GatewayRouteRegionData routeRegionData : trexRouteEntireData.getRouteItemDataList()) {
            // The first region whose name equals regionName wins, and later entries with the same
            // name are ignored.
            if (routeRegionData.getRegionName().equals(regionName)) {
                regionData = routeRegionData;
                break;
            }
        }
        if (regionData == null) {
            return ipMap;
        }
        // If several sources share a protocol, the later list replaces the earlier one; a protocol
        // outside the four preset keys is appended after them.
        for (GatewayProtocolWiringData peWireDatum : regionData.getSources()) {
            String protocolType = peWireDatum.getProtocol();
            if (peWireDatum.getHosts() != null) {
                List<IBaseGatewayService.RequesterInfo> requesterIpInfos = new ArrayList<>();
                for (String host : peWireDatum.getHosts()) {
                    String[] strings = host.split(":");
                    if (strings == null || strings.length != 2) {
                        // 如果不是 ip:port 结构, 则使用protocol.port填充port
                        requesterIpInfos.add(new IBaseGatewayService.RequesterInfo(host, peWireDatum.getPort()));
                    } else {
                        // host中带有端口号
                        requesterIpInfos.add(new IBaseGatewayService.RequesterInfo(strings[0], strings[1]));
                    }
                }
                // Sources with null hosts leave the entry untouched, and an empty hosts list
                // stores an empty list.
                ipMap.put(protocolType, requesterIpInfos);
            }
        }
        return ipMap;
    }

    public String getRequestInfo(IGatewayRequester requester) {
        if (requester == null) {
            return "";
        }
        ProtocolType type = requester.protocol();
        StringBuilder sb = new StringBuilder().append("线程信息：").append(type.name());
        sb.append("\t");
        RouteWiringData inUseRouteWiringData = requester.getInUseRouteWiringData();
        if (inUseRouteWiringData != null) {
            sb.append(inUseRouteWiringData.getHost()).append(":");
            sb.append(inUseRouteWiringData.getPort());
        }
        return sb.toString();
    }
}
