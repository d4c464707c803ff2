/*
 * Route management of a gateway: timeouts, the configured hosts per protocol, the route table and
 * the region in use, requesters for a region, and the route requests over each protocol.
 */
package com.dc.angry.abstraction.gateway.manager;

import com.dc.angry.abstraction.gateway.bean.GatewayProtocolWiringData;
import com.dc.angry.abstraction.gateway.bean.GatewayRouteEntireData;
import com.dc.angry.abstraction.gateway.bean.GatewayRouteRegionData;
import com.dc.angry.abstraction.gateway.bean.NetConfig;
import com.dc.angry.abstraction.gateway.bean.RouteStage;
import com.dc.angry.abstraction.gateway.requester.IGatewayRequester;
import com.dc.angry.api.gateway.IBaseGatewayService;
import com.dc.angry.base.task.ITask;
import com.dc.angry.base.task.Tasker;

public interface IRouteManager {
    int getRequestTimeout();

    void setRequestTimeout(int requestTimeout);

    int getConnectTimeout();

    void setConnectTimeout(int connectTimeout);

    boolean isNeedIPPriority();

    void setNeedIPPriority(boolean needIPPriority);

    /**
     * setSDKRouteData takes a whole GatewayRouteEntireData, the same type that getGameRouteData
     * and getRouteData return.
     */
    void setSDKRouteData(GatewayRouteEntireData gatewayRouteEntireData);

    GatewayRouteEntireData getGameRouteData();

    RouteStage getRouteStage();

    void updateHttpsConfig(NetConfig httpsNetConfig);

    void updateTcpConfig(NetConfig tcpNetConfig);

    void updateDCDNConfig(NetConfig dcdnNetConfig);

    <T extends IGatewayRequester> ITask<T> getRequester(Class<T> clazz, String regionName, boolean isGame);

    /**
     * getRequester and getRouteData answer through an ITask that callers wait on.
     * createRequesterByClass instead returns a requester at once, for a region the caller already
     * holds.
     */
    ITask<GatewayRouteEntireData> getRouteData(boolean isGame);

    String getCurrentRegionName();

    int getCurrentRegionId();

    void saveRegionInfo(IBaseGatewayService.RegionInfo regionInfo);

    /**
     * clearRegionInfo returns a boolean, unlike IGatewayRegionInfoManager.removeRegionInfo, which
     * returns nothing.
     */
    boolean clearRegionInfo();

    <T extends IGatewayRequester> T createRequesterByClass(Class<T> clazz, GatewayRouteRegionData info);

    /**
     * The three respond-info methods share one shape: a protocol wiring goes in and a Tasker of
     * the gateway's respond info comes out, one method each for HTTPS, TCP and DCDN.
     */
    Tasker<IBaseGatewayService.GatewayRespondInfo> getHttpsRespondInfo(GatewayProtocolWiringData wiringData);

    Tasker<IBaseGatewayService.GatewayRespondInfo> getTcpRespondInfo(GatewayProtocolWiringData wiringData);

    Tasker<IBaseGatewayService.GatewayRespondInfo> getDCDNRespondInfo(GatewayProtocolWiringData wiringData);
}
