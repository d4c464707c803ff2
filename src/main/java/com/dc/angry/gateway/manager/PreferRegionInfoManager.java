/*
 * Keeps three region records (current, IP-derived and game) in memory and mirrors each one in the
 * default preference store as JSON, under the keys "dcRegionName", "dcRegionInfoByIp" and
 * "dcGameRegionName". Readers fall back to a placeholder RegionInfo("", -1) when nothing is
 * stored. A stored value that fails to parse is overwritten with that placeholder, so the same
 * failure does not happen on the next read. Only the current-region methods lock on the instance;
 * the IP and game accessors run without a lock.
 */
package com.dc.angry.gateway.manager;

import android.text.TextUtils;

import com.alibaba.fastjson.JSON;
import com.dc.angry.abstraction.gateway.manager.IGatewayRegionInfoManager;
import com.dc.angry.api.gateway.IBaseGatewayService;
import com.dc.angry.utils.sp.PreferManager;

public class PreferRegionInfoManager implements IGatewayRegionInfoManager{

    public IBaseGatewayService.RegionInfo regionInfo;
    /**
     * Shared instance. The constructor is public, so other instances can exist, but every instance
     * reads and writes the same preference keys.
     */
    public static PreferRegionInfoManager instance = new PreferRegionInfoManager();
    public IBaseGatewayService.RegionInfo ipRegionInfo;
    public IBaseGatewayService.RegionInfo gameRegionInfo;

    public PreferRegionInfoManager(){
    }

    @Override
    public int getCurrentRegionId() {
        IBaseGatewayService.RegionInfo info = getRegionInfo();
        if (info == null){
            // -1 matches the regionId of the placeholder that getRegionInfo returns when nothing
            // is stored, so callers see the same id either way.
            return  -1;
        }
        return info.regionId;
    }

    @Override
    public String getCurrentRegionName() {
        IBaseGatewayService.RegionInfo info = getRegionInfo();
        if (info == null){
            return  "";
        }
        return info.regionName;
    }

    @Override
    public IBaseGatewayService.RegionInfo getRegionInfo() {
        synchronized (this){
            // the cached value is only reused while its region name is empty
            if (regionInfo != null && TextUtils.isEmpty(regionInfo.regionName) ) {
                // A record with a real name is therefore parsed again from storage on every call.
                // For example, after saveRegionInfo(new RegionInfo("EU", 3)), each call returns a
                // freshly parsed copy and replaces the cached field.
                return regionInfo;
            }
            String regionName = PreferManager.useDefault()
                    .get("dcRegionName", "");
            if (TextUtils.isEmpty(regionName)){
                // The placeholder is returned without being cached, so on an empty store each call
                // reads preferences again and builds a new object.
                return new IBaseGatewayService.RegionInfo("", -1);
            }
            try {
                regionInfo = JSON.parseObject(regionName, IBaseGatewayService.RegionInfo.class);
            }catch (Exception ex){
                ex.printStackTrace();
                // Writing the placeholder back replaces the unparsable JSON, so the next read
                // parses it cleanly instead of failing again.
                regionInfo = new IBaseGatewayService.RegionInfo("", -1);
                PreferManager.useDefault().set("dcRegionName", JSON.toJSONString(regionInfo));
            }

            return regionInfo;
        }
    }

    @Override
    public void removeRegionInfo() {
        synchronized (this) {
            // Both the cached copy and the stored key are dropped, so the next getRegionInfo finds
            // an empty store and returns a new placeholder.
            regionInfo = null;
            PreferManager.useDefault()
                    .remove("dcRegionName", "");
        }
    }

    @Override
    public void saveRegionInfo(IBaseGatewayService.RegionInfo info) {
        synchronized (this) {
            // A null or nameless record is turned into the placeholder before saving. Once cached,
            // that placeholder is the one value getRegionInfo returns from memory.
            if (info == null || TextUtils.isEmpty(info.regionName)){
                regionInfo = new IBaseGatewayService.RegionInfo("", -1);
            }else {
                regionInfo = info;
            }
            PreferManager.useDefault()
                    .set("dcRegionName", JSON.toJSONString(regionInfo));
        }
    }

    /**
     * Same handling as saveRegionInfo, applied to the IP-derived key, but without locking.
     */
    public void saveIpRegionInfo(IBaseGatewayService.RegionInfo info) {
        if (info == null || TextUtils.isEmpty(info.regionName)){
            this.ipRegionInfo = new IBaseGatewayService.RegionInfo("", -1);
        }else {
            this.ipRegionInfo = info;
        }
        PreferManager.useDefault()
                .set("dcRegionInfoByIp", JSON.toJSONString(ipRegionInfo));
    }

    public IBaseGatewayService.RegionInfo getIpRegionInfo() {
        if (ipRegionInfo != null && TextUtils.isEmpty(ipRegionInfo.regionName) ) {
            return ipRegionInfo;
        }
        String regionName = PreferManager.useDefault()
                .get("dcRegionInfoByIp", "");
        if (TextUtils.isEmpty(regionName)){
            return new IBaseGatewayService.RegionInfo("", -1);
        }
        try {
            ipRegionInfo = JSON.parseObject(regionName, IBaseGatewayService.RegionInfo.class);
        }catch (Exception ex){
            ex.printStackTrace();
            ipRegionInfo = new IBaseGatewayService.RegionInfo("", -1);
            PreferManager.useDefault().set("dcRegionInfoByIp", JSON.toJSONString(ipRegionInfo));
        }

        return ipRegionInfo;
    }

    public IBaseGatewayService.RegionInfo getGameRegionInfo() {
        // The game record follows the same cache-and-parse pattern as getRegionInfo, under its own
        // key. In this class the key is written only with the placeholder, after a parse failure.
        if (gameRegionInfo != null && TextUtils.isEmpty(gameRegionInfo.regionName) ) {
            return gameRegionInfo;
        }
        String regionName = PreferManager.useDefault()
                .get("dcGameRegionName", "");
        if (TextUtils.isEmpty(regionName)){
            return new IBaseGatewayService.RegionInfo("", -1);
        }
        try {
            gameRegionInfo = JSON.parseObject(regionName, IBaseGatewayService.RegionInfo.class);
        }catch (Exception ex){
            ex.printStackTrace();
            gameRegionInfo = new IBaseGatewayService.RegionInfo("", -1);
            PreferManager.useDefault().set("dcGameRegionName", JSON.toJSONString(gameRegionInfo));
        }

        return gameRegionInfo;
    }
}
