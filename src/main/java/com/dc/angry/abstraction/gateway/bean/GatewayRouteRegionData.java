/*
 * Groups a region's name, numeric id and its per-protocol wiring sources as read from JSON. It
 * also answers which source serves a given protocol: getSourceItem scans the sources for a
 * matching protocol name and remembers the first hit in a map keyed by ProtocolType.
 */
package com.dc.angry.abstraction.gateway.bean;

import com.alibaba.fastjson.annotation.JSONField;

import java.util.HashMap;
import java.util.List;
import java.util.Map;

public class GatewayRouteRegionData {

    @JSONField(alternateNames = {"Region", "region"})
    private String regionName;

    @JSONField(alternateNames = {"LogicalRegionId", "logical_region_id"})
    private int regionId;

    @JSONField(alternateNames = {"sources", "Sources"})
    private List<GatewayProtocolWiringData> sources;

    /**
     * Filled only by getSourceItem; setSources does not clear it, so a protocol looked up earlier
     * keeps returning its earlier source.
     */
    private final Map<ProtocolType, GatewayProtocolWiringData> mSourceItemMap = new HashMap<>();

    public int getRegionId() {
        return regionId;
    }

    public String getRegionName() {
        return regionName;
    }

    public GatewayProtocolWiringData getSourceItem(ProtocolType protocol) {
        GatewayProtocolWiringData result = mSourceItemMap.get(protocol);

        if (result == null) {
            // A miss is not cached, so a protocol with no matching source is scanned again on each
            // call and yields null; with duplicate protocol entries the first one wins.
            if (sources != null && !sources.isEmpty()) {
                for (GatewayProtocolWiringData source : sources) {
                    if (protocol.name().equals(source.getProtocol())) {
                        result = source;
                        mSourceItemMap.put(protocol, result);
                        return result;
                    }
                }
            }
        }

        return result;
    }

    public List<GatewayProtocolWiringData> getSources() {
        return sources;
    }

    public void setRegionId(int regionId) {
        this.regionId = regionId;
    }

    public void setRegionName(String regionName) {
        this.regionName = regionName;
    }

    public void setSources(List<GatewayProtocolWiringData> sources) {
        this.sources = sources;
    }
}
