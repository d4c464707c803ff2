/*
 * Adds region choice and caching plus a Traefik token to the base gateway; distribute sends one
 * request and its response arrives through a task.
 */
package com.dc.angry.api.service.external;

import java.util.Map;
import java.util.List;
import com.dc.angry.api.gateway.IBaseGatewayService;
import com.dc.angry.base.task.ITask;

/** The game's and the SDK's way to the game server's services through the gateway. */
public interface IGatewayService extends IBaseGatewayService {
    ITask<IBaseGatewayService.GatewayRespondInfo> distribute(IBaseGatewayService.GatewayRequestInfo requestInfo);
    ITask<List<String>> getRegionList();
    RegionInfo getCurrentRegion();
    RegionInfo getRegionInfoByIp();
    Map<String, List<RequesterInfo>> getIPsByRegionName(String region);
    void setGameRegionId(String gameRegionId);
    /**
     * The logical region id is an int, unlike the string game region id set above.
     */
    int getLogicalRegionId();
    void cleanRegionCache();
    String getCurrentTraefikToken();
    boolean setTraefikToken(String token);
}
