/*
 * Keeps the region the gateway is connected to.
 */
package com.dc.angry.abstraction.gateway.manager;

import com.dc.angry.api.gateway.IBaseGatewayService;

public interface IGatewayRegionInfoManager {
    int getCurrentRegionId();

    String getCurrentRegionName();

    IBaseGatewayService.RegionInfo getRegionInfo();

    void saveRegionInfo(IBaseGatewayService.RegionInfo info);

    void removeRegionInfo();
}
