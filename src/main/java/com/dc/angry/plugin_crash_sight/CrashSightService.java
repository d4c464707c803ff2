/*
 * Reports crashes, custom logs and user data to the CrashSight SDK as the ICrashService. The
 * framework injects mAndroidService and mDeviceService and passes the Config to onServiceLoad. It
 * then calls onServiceStart, which waits for the user's protocol agreement before starting the
 * SDK. The SDK is started with the config's app id and a strategy built from the device service.
 */
package com.dc.angry.plugin_crash_sight;

import android.os.Build;
import android.text.TextUtils;

import com.alibaba.fastjson.annotation.JSONCreator;
import com.alibaba.fastjson.annotation.JSONField;
import com.dc.angry.abstraction.abs.crash.AbsCrashService;
import com.dc.angry.api.service.IServiceLifecycle;
import com.dc.angry.api.service.external.ICrashService;
import com.dc.angry.api.service.external.IDeviceService;
import com.dc.angry.api.service.internal.IAndroidService;
import com.dc.angry.base.apt.ano.ServiceProvider;
import com.dc.angry.utils.sp.PreferManager;
import com.uqm.crashsight.crashreport.CrashReport;

import java.util.HashMap;
import java.util.Map;

@ServiceProvider(ICrashService.class)
public class CrashSightService extends AbsCrashService implements IServiceLifecycle<CrashSightService.Config> {
    /**
     * These are the upload endpoints. onServiceStart picks the first when the device service
     * reports mainland China, and the second otherwise.
     */
    public static final String LOG_UPLOAD_URL_CHINA = "https://android.crashsight.qq.com/pb/async";

    public static final String LOG_UPLOAD_URL_OVER_SEA = "https://android.crashsight.wetest.net/pb/async";

    public IDeviceService mDeviceService;

    public IAndroidService mAndroidService;

    private Config mConfig;

    @Override
    public void addStackCustomKey(String key, String value) {
        CrashReport.putUserData(mAndroidService.getApplication(), key, value);
    }

    @Override
    public void log(String log) {
        // Posts under category 4 with the type CustomLog. The text goes in the message slot with
        // an empty stack, whereas logException puts it in the stack slot with an empty message.
        CrashReport.postException(4, "CustomLog", log, "", new HashMap<>());
    }

    @Override
    public void logException(String msg) {
        CrashReport.postException(4, "CustomLog", "", msg, new HashMap<>());
    }

    @Override
    public void logException2(int category, String errorType, String errorMessage, String stackTrace, Map<String, String> extraInfo) {
        // A null extraInfo becomes an empty map, and null or empty strings become "", so this
        // method never passes a null to postException.
        Map<String, String> map = extraInfo;
        if (map == null) {
            map = new HashMap<>();
        }
        CrashReport.postException(
            category,
            TextUtils.isEmpty(errorType) ? "" : errorType,
            TextUtils.isEmpty(errorMessage) ? "" : errorMessage,
            TextUtils.isEmpty(stackTrace) ? "" : stackTrace,
            map);
    }

    @Override
    public void onServiceLoad(CrashSightService.Config config) {
        mConfig = config;
    }

    @Override
    public void onServiceStart() {
        // Everything inside runs only when the agreement signal emits. mConfig must already have
        // been set by onServiceLoad, or reading appId fails.
        mAndroidService.getLifeCycle().getOnAgreeProtocol().subscribe(any -> {
            // An app version stored earlier under crash_app_version is applied only when it is
            // non-empty; otherwise setAppVersion is not called on the strategy.
            String appVersion = PreferManager.get("crash_app_version", "");
            CrashReport.setServerUrl(mDeviceService.isChineseMainland() ? LOG_UPLOAD_URL_CHINA : LOG_UPLOAD_URL_OVER_SEA);
            CrashReport.UserStrategy strategy = new CrashReport.UserStrategy(mAndroidService.getApplication());
            strategy.setEnableCatchAnrTrace(true);
            strategy.setDeviceID(mDeviceService.getDcDeviceId());
            strategy.setDeviceModel(Build.MODEL);
            if (!TextUtils.isEmpty(appVersion)) {
                strategy.setAppVersion(appVersion);
            }
            CrashReport.initCrashReport(mAndroidService.getApplication(), mConfig.appId, false, strategy);
            CrashReport.putUserData(mAndroidService.getApplication(), "dc_device_id", mDeviceService.getDcDeviceId());
        });
    }

    @Override
    public void onServiceUnload() {

    }

    @Override
    public void setAppVersion(String appVersion) {
        super.setAppVersion(appVersion);
        // Empty versions still reach the superclass but are not forwarded to CrashSight.
        if (!TextUtils.isEmpty(appVersion)) {
            CrashReport.setAppVersion(mAndroidService.getApplication(), appVersion);
        }
    }

    @Override
    public void setCustomKey(String key, String value) {
        CrashReport.putUserData(mAndroidService.getApplication(), key, value);
    }

    @Override
    public void setUserId(String userId) {
        CrashReport.setUserId(userId);
    }

    public static class Config {

        public final String appId;

        /**
         * fastjson builds this from the plugin config, mapping its app_id key to appId.
         */
        @JSONCreator
        public Config(@JSONField(name = "app_id") String appId) {
            this.appId = appId;
        }
    }
}
