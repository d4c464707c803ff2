/*
 * The route table: every region with its wirings, the region the router recommends and the guide
 * (the recommended logical region id). Read from the region router's answer, or built from the
 * configured hosts.
 */
package com.dc.angry.abstraction.gateway.bean;

import java.util.List;

public class GatewayRouteEntireData {
    private List<GatewayRouteRegionData> routeItemDataList;
    private String region;
    private String guide;

    public List<GatewayRouteRegionData> getRouteItemDataList() {
        return routeItemDataList;
    }

    public void setRouteItemDataList(List<GatewayRouteRegionData> routeItemDataList) {
        this.routeItemDataList = routeItemDataList;
    }

    public String getRegion() {
        return region;
    }

    public void setRegion(String region) {
        this.region = region;
    }

    public String getGuide() {
        return guide;
    }

    public void setGuide(String guide) {
        this.guide = guide;
    }
}
