/*
 * Decides, by app key or retail id, whether older SDK behaviour must be kept. App keys are matched
 * by exact string equality against fixed lists, and a match either returns a flag or switches
 * DeviceUtil to its old device-id reading path. A retail id of "50" makes the package service
 * rewrite the app key and retail id from the manifest CHANNEL metadata. A separate step seeds a
 * new longe9_wsy.json language file from an older longe9.json when only the old one exists. No
 * state is kept here; the effects live in DeviceUtil, the package service and files.
 */
package com.dc.angry.abstraction.compat;

import android.content.Context;
import android.content.pm.ApplicationInfo;
import android.content.pm.PackageManager;
import android.text.TextUtils;
import android.util.Log;

import com.alibaba.fastjson.JSONObject;
import com.dc.angry.abstraction.impl.log.AKLogger;
import com.dc.angry.api.service.internal.IPackageInnerService;
import com.dc.angry.utils.common.DeviceUtil;
import com.dc.angry.utils.common.Utils;
import com.dc.angry.utils.log.Agl;

import java.io.File;
import java.io.FileOutputStream;
import java.io.IOException;
import java.nio.charset.StandardCharsets;

public class OldSDKCompatUtil {

    private static final String[] shouldCompatCoronaIdAppKeyList = new String[]{
            "bidke6c1fl2gorp69mmg",
    };

    public static boolean checkIfCompatCoronaDeviceId(String appKey) {
        // The scan calls equals on the list entry, so a null appKey gives false rather than
        // throwing.
        for (String key : shouldCompatCoronaIdAppKeyList) {
            if (key.equals(appKey)) {
                Agl.d("compat >> compat corona id: true");
                return true;
            }
        }
        Agl.d("compat >> compat corona id: false");
        return false;
    }

    private static final String[] shouldCompatDeviceIdAppKeyList = new String[]{
            "bidke6c1fl2gorp69mmg",
            "bie6a19ehqcvnef84urg",
            "bie6b49jj67dbk5sfp50",
            "bie6aa41fl2gorp69n1g",
            "bqtmqs618k20ks70ttt0",
            "bpebavkeivte6aj3mbig",
            "bie6au41fl2gorp69n20",
            "bidkb3c1fl2gorp69mlg",
            "bie30uc1fl2gorp69mq0",
    };

    /**
     * This can only set the DeviceUtil flag to true; a key that does not match leaves the previous
     * value alone, so a later call never turns the flag off.
     */
    public static void checkIfShouldCompatOldWayDeviceId(String appKey) {
        for (String key : shouldCompatDeviceIdAppKeyList) {
            if (key.equals(appKey)) {
                Agl.d("compat >> read device id from old sdk: true");
                DeviceUtil.setIsReadDeviceIdFromOldSdkLogic(true);
                return;
            }
        }
        Agl.d("compat >> read device id from old sdk: false");
    }

    private static final String FLEXION_RETAILD_ID = "50";

    /**
     * retailId 为 50 时, 根据 CHANNEL 元数据更新 appKey 与 retailId
     */
    public static void checkIfShouldCompatRetailId(String retailId, IPackageInnerService mPackageInnerService, String appKey) {
        // Any other retail id, including null, returns without touching the package service.
        if (!FLEXION_RETAILD_ID.equals(retailId)) {
            Agl.d("compat >> compat retail id: false");
            return;
        }
        try {
            ApplicationInfo appInfo = Utils.getApp().getPackageManager()
                    .getApplicationInfo(Utils.getApp().getPackageName(), PackageManager.GET_META_DATA);
            String channel = appInfo.metaData.getString("CHANNEL");
            if (channel != null) {
                // For example, appKey "abc" with CHANNEL "amazon" becomes "abc_amazon" with retail
                // id "152".
                String newAppKey = appKey + "_" + channel;
                String newRetailId = null;
                switch (channel) {
                    case "samsungapps":
                        newRetailId = "151";
                        break;
                    case "amazon":
                        newRetailId = "152";
                        break;
                    case "amazon3p":
                        newRetailId = "153";
                        break;
                    // An unrecognised channel returns before the update, so the app key and retail
                    // id stay as they were; a missing CHANNEL value skips the update the same way.
                    default:
                        return;
                }
                mPackageInnerService.updateAppKeyWithRetailId(newAppKey, newRetailId);
            }
        } catch (Exception e) {
            AKLogger.error("flexionChannelDSLConfig error: " + Log.getStackTraceString(e));
            // A failure in the metadata lookup or in the update is logged and rethrown unchecked,
            // so the caller cannot go on with the old key unnoticed.
            throw new RuntimeException(e);
        }
    }


    public static void compatWsyLonge9JSONData(Context context) {
        File wsyJsonFile = new File(context.getApplicationInfo().dataDir + File.separator + "app_data", "longe9_wsy.json");
        // 判断无 data/data/{packageName}/app_data/longe9_wsy.json + 有 data/data/{packageName}/app_data/longe9.json 的老特征
        if (!wsyJsonFile.exists() && new File(context.getApplicationInfo().dataDir + File.separator + "app_data", "longe9.json").exists()) {
            // An empty result stops here without creating the new file, so the same check runs
            // again on the next call.
            String info = DeviceUtil.readInfoFromLong9Json();
            if (!TextUtils.isEmpty(info)) {
                JSONObject parse = null;
                try {
                    // A parse failure is only printed; parse stays null and nothing is written.
                    parse = JSONObject.parseObject(info);
                } catch (Throwable t) {
                    t.printStackTrace();
                }
                if (parse != null) {
                    String language = parse.getString("language");
                    // Only the "language" key is carried over and the other fields of the old JSON
                    // are dropped; if it is absent, no file is written.
                    if (language != null) {
                        JSONObject newJson = new JSONObject();
                        newJson.put("language", language);
                        try (FileOutputStream fos = new FileOutputStream(wsyJsonFile)) {
                            // Once this file exists, the outer check skips every later migration
                            // attempt.
                            fos.write(newJson.toJSONString().getBytes(StandardCharsets.UTF_8));
                        } catch (IOException e) {
                            e.printStackTrace();
                        }
                    }
                }
            }
        }
    }
}
