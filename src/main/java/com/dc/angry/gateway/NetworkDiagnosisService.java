/*
 * The network check the gateway runs without a page when a connect fails (GatewayConnector asks
 * for type 2): off the caller's thread it resolves and pings each host of the gateway config's
 * routes (SDKRouteDatas) with PingHelper, one after another, and logs each outcome through
 * AKLogger. Same config section as the gateway service.
 */
package com.dc.angry.gateway;

import com.dc.angry.abstraction.gateway.BaseGatewayService;
import com.dc.angry.abstraction.gateway.bean.Protocol2Data;
import com.dc.angry.abstraction.gateway.newlog.NewDistributeLog;
import com.dc.angry.abstraction.gateway.ping.PingHelper;
import com.dc.angry.abstraction.gateway.ping.TimeoutConfig;
import com.dc.angry.abstraction.impl.log.AKLogger;
import com.dc.angry.api.service.IServiceLifecycle;
import com.dc.angry.api.service.external.INetworkDiagnosisService;
import com.dc.angry.base.apt.ano.ServiceProvider;
import com.dc.angry.base.arch.tuple.Tuple2;
import com.dc.angry.base.task.Tasker;
import com.dc.angry.utils.common.UIHandler;

import java.util.ArrayList;
import java.util.List;

@ServiceProvider(INetworkDiagnosisService.class)
public class NetworkDiagnosisService implements INetworkDiagnosisService, IServiceLifecycle<BaseGatewayService.Config> {

    /**
     * Every ping this service starts shares this helper, whose TimeoutConfig gets 3000 for both of
     * its limits.
     */
    private final PingHelper pingHelper = new PingHelper(new TimeoutConfig(3000, 3000));
    /**
     * Filled by onServiceLoad, then only read by the sub-thread loop in startDiagnosisNoUI.
     */
    private final List<Protocol2Data> routes = new ArrayList<>();

    @Override
    public void onServiceLoad(BaseGatewayService.Config config) {
        // A missing config or route list leaves routes empty, so a later diagnosis logs nothing. A
        // second load appends to the list rather than replacing it.
        if (config != null && config.sDKRouteDatas != null) {
            routes.addAll(config.sDKRouteDatas);
        }
    }

    @Override
    public void onServiceStart() {
    }

    @Override
    public void onServiceUnload() {
    }

    /**
     * type only feeds the log prefix; it does not choose which hosts are checked.
     */
    @Override
    public void startDiagnosisNoUI(int type) {
        // Returns at once, and the nested loops run off the caller's thread.
        UIHandler.INSTANCE.runOnSubThread(() -> {
            for (Protocol2Data region : routes) {
                for (Protocol2Data.RouteListBean route : region.getRouteList()) {
                    for (Protocol2Data.RouteListBean.HostListBean host : route.getHostList()) {
                        // Example: type 2, region r1, protocol p, host h and port 443 give
                        // "DIAGNOSIS(2): r1 p h:443".
                        String target = "DIAGNOSIS(" + type + "): " + region.getRegion() + " " + route.getProtocol() + " "
                                + host.getDefault_host() + ":" + host.getDefault_port();
                        // The port goes in as a string. A result logs either reachability with
                        // timeTaken in ms or its error, and a failed task logs a warning instead.
                        Tasker.from(pingHelper.superPing(new Tuple2<>(host.getDefault_host(), String.valueOf(host.getDefault_port())),
                                NewDistributeLog.GATEWAY_TYPE_SDK)).await(
                                result -> AKLogger.info(target + (result.isReachable
                                        ? " reachable in " + result.timeTaken + " ms" : " unreachable: " + result.error)),
                                error -> AKLogger.warn(target + " failed: " + error));
                    }
                }
            }
        });
    }
}
