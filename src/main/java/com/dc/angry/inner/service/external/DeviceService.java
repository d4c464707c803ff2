/*
 * Answers device, locale, hardware, memory, audio, screen and permission queries, mostly by
 * delegating to DeviceUtil, Android system services and utility classes, and controls how the app
 * exits. onServiceLoad must run before anything else, because isChineseMainland reads the stored
 * Config and would throw on null. onServiceStart then loads the GDPR region table on a worker
 * thread, restores the saved consent flag, and subscribes to lifecycle events. Those events set
 * consent, adapt the window to display cutouts and register the battery receiver that feeds
 * getPower. When the config marks the Chinese mainland, identifier getters return an empty string
 * until isAgreeProtocol is true.
 */
package com.dc.angry.inner.service.external;

import android.Manifest;
import android.app.Activity;
import android.app.ActivityManager;
import android.content.BroadcastReceiver;
import android.content.ComponentCallbacks;
import android.content.Context;
import android.content.Intent;
import android.content.IntentFilter;
import android.content.pm.PackageManager;
import android.content.res.Configuration;
import android.media.AudioManager;
import android.os.Build;
import android.os.Debug;
import android.telephony.TelephonyManager;
import android.text.TextUtils;
import android.util.Log;
import android.view.DisplayCutout;
import android.view.WindowInsets;
import android.view.WindowManager;

import com.alibaba.fastjson.JSONObject;
import com.alibaba.fastjson.annotation.JSONCreator;
import com.alibaba.fastjson.annotation.JSONField;
import com.dc.angry.abstraction.compat.OldSDKCompatUtil;
import com.dc.angry.abstraction.dispatch.DispatchHelp;
import com.dc.angry.abstraction.ui.TipsDialog;
import com.dc.angry.api.R;
import com.dc.angry.api.interfaces.IExitMonitor;
import com.dc.angry.api.service.IServiceLifecycle;
import com.dc.angry.api.service.external.IAdjustMonitor;
import com.dc.angry.api.service.external.IAppsFlyer;
import com.dc.angry.api.service.external.IBigDataMonitorService;
import com.dc.angry.api.service.external.IDeviceService;
import com.dc.angry.api.service.external.IMsaMdidService;
import com.dc.angry.api.service.external.IPackageService;
import com.dc.angry.api.service.internal.IAndroidService;
import com.dc.angry.api.service.internal.IDeviceInnerService;
import com.dc.angry.api.service.internal.IDevicePushInnerService;
import com.dc.angry.base.apt.ano.ServiceProvider;
import com.dc.angry.base.apt.ano.ServiceProviders;
import com.dc.angry.base.arch.action.Action0;
import com.dc.angry.base.arch.action.Action1;
import com.dc.angry.base.arch.func.Func0;
import com.dc.angry.base.arch.func.Func1;
import com.dc.angry.base.ex.DcEx;
import com.dc.angry.base.task.IAwait;
import com.dc.angry.base.task.ITask;
import com.dc.angry.base.task.Tasker;
import com.dc.angry.base.task.api.IDisposable;
import com.dc.angry.plugins.id_google.GoogleIDSDK;
import com.dc.angry.utils.common.AppUtils;
import com.dc.angry.utils.common.BarUtils;
import com.dc.angry.utils.common.ClipboardUtils;
import com.dc.angry.utils.common.DeviceUtil;
import com.dc.angry.utils.common.FileUtils;
import com.dc.angry.utils.common.NetworkUtils;
import com.dc.angry.utils.common.PermissionUtils;
import com.dc.angry.utils.common.SDCardUtils;
import com.dc.angry.utils.common.StringUtils;
import com.dc.angry.utils.common.UIHandler;
import com.dc.angry.utils.common.Utils;
import com.dc.angry.utils.log.Agl;
import com.dc.angry.utils.sp.PreferManager;

import java.io.BufferedReader;
import java.io.File;
import java.io.FileInputStream;
import java.io.FileReader;
import java.io.IOException;
import java.io.InputStream;
import java.util.ArrayList;
import java.util.HashMap;
import java.util.List;
import java.util.Locale;
import java.util.Map;
import java.util.Properties;
import java.util.TimeZone;
import java.util.concurrent.ConcurrentHashMap;

@ServiceProviders({
        @ServiceProvider(IDeviceService.class),
        @ServiceProvider(IDeviceInnerService.class)
})
public class DeviceService implements IDeviceService, IDeviceInnerService, IServiceLifecycle<DeviceService.Config> {
    // Keys are upper-cased country codes and values are the flag strings read from the region
    // asset. The map is filled on a worker thread in onServiceStart, so it can be empty or partial
    // when isGDPRPermissionRequired first reads it.
    private final Map<String, String> GDPRRegionMap = new ConcurrentHashMap<>();
    // Set only through updateClientIp. It stays null until then, and getIpAddress reports null as
    // an empty string.
    private String clientIp;
    private String mEngineDeviceId;
    private String virtualRetailId;
    // Volatile so that a write from a lifecycle callback or setAgreeProtocol is seen by getters
    // running on other threads.
    private volatile boolean isAgreeProtocol;
    private boolean isDispatchAgreeProtocol;

    // Battery charge as a fraction from 0 to 1. It stays 1 until the first ACTION_BATTERY_CHANGED
    // broadcast reaches the receiver registered in onServiceStart.
    private float powerScale = 1;
    // Set once the battery receiver has been registered, so later onCreate events add no other.
    private boolean isBatteryReceiverRegistered = false;
    // Becomes true only after the onCreate handler switches the window to short-edges cutout mode.
    // Until then getSafeRectArea returns all zeros.
    private boolean isAdapted = false;
    // Cache for getAaid, where null means not yet resolved. It is written only inside the
    // synchronized block on a worker thread.
    private String googleId = null;
    // The single exit monitor consulted by provideExitUI and exit. Registering a new one replaces
    // it, and unregistering sets it to null.
    private IExitMonitor mExitMonitor;

    // These collaborators are never assigned in this class. msaMdidService, devicePushInnerService
    // and mAppsFlyer are null-checked before use, while the others are dereferenced directly.
    IAdjustMonitor mAdjustMonitor;
    IMsaMdidService msaMdidService;
    IPackageService mPackageService;
    IBigDataMonitorService mBigDataMonitorService;
    IDevicePushInnerService devicePushInnerService;
    IAppsFlyer mAppsFlyer;
    IAndroidService androidService;
    // Stays null until onServiceLoad runs.
    private Config config;
    // Starts from config.careExit and is cleared by exit() before the app is closed.
    private boolean mCareAboutExit;

    // Built by fastjson through the @JSONCreator constructor, which maps each JSON key to one
    // constructor parameter.
    public static class Config {
        private final boolean isChineseMainland;
        private final boolean careExit;
        /**
         * Maps a device model string, compared with Build.MODEL, to a fixed SafeRectArea that
         * overrides the measured cutout insets. The map may be null.
         */
        private final Map<String, SafeRectArea> mappings;
        private final boolean screen;

        @JSONCreator
        public Config(@JSONField(name = "is_chinese_mainland") boolean isChineseMainland,
                @JSONField(name = "intercept_exit") boolean careExit,
                @JSONField(name = "special_screen_mappings") Map<String, SafeRectArea> mappings,
                @JSONField(name = "adapt_special_screen") boolean screen) {
            this.isChineseMainland = isChineseMainland;
            this.careExit = careExit;
            this.mappings = mappings;
            this.screen = screen;
        }
    }

    // Lookup built in onServiceLoad. It returns null both when there is no map and when the model
    // has no entry, so callers can treat null as "no override".
    private Func1<SafeRectArea, String> specialScreenMappings;
    public static final String AAID_KEY = "aaid_key";

    // On the mainland without consent this returns an empty string, not null. Outside the mainland
    // consent is never checked.
    @Override
    public String getIMEI() {
        if (isChineseMainland() && !isAgreeProtocol) {
            Agl.i("Sensitive information getIMEI isAgree = false");
            return "";
        }
        return DeviceUtil.getIMEI();
    }

    @Override
    public String getAndroidId() {
        if (isChineseMainland() && !isAgreeProtocol) {
            Agl.i("Sensitive information getAndoridId isAgree = false");
            return "";
        }
        return DeviceUtil.getAndroidID();
    }

    // Uses the same consent gate as the other identifiers. It returns the address last passed to
    // updateClientIp rather than reading a network interface.
    @Override
    public String getClientIPAddress() {
        if (isChineseMainland() && !isAgreeProtocol) {
            Agl.i("Sensitive information getAndoridId isAgree = false");
            return "";
        }
        return this.getIpAddress();
    }

    @Override
    public boolean isAgreeProtocol() {
        return isAgreeProtocol;
    }

    @Override
    public String getMacAddress() {
        if (isChineseMainland() && !isAgreeProtocol) {
            Agl.i("Sensitive information1 getMacAddress isAgree = false");
            return "";
        }
        return DeviceUtil.getMacAddress();
    }

    @Override
    public String getEngineInfo(String key) {
        return DeviceUtil.getEngineInfo(key);
    }

    @Override
    public boolean isDeviceIdFromCache() {
        return DeviceUtil.isDeviceIdFromCache();
    }

    // Returns -1 on the mainland without running any check; elsewhere it returns DeviceUtil's
    // result.
    @Override
    public int isEmulator() {
        if (isChineseMainland()) {
            return -1;
        }
        return DeviceUtil.isEmulator();
    }

    @Override
    public boolean isRoot() {
        return DeviceUtil.isDeviceRooted();
    }

    // Pushes the mainland flag into DeviceUtil so that its own checks agree with this service. The
    // lookup closes over config.mappings, so getSafeRectArea never needs its own null check for a
    // missing map.
    @Override
    public void onServiceLoad(Config config) {
        this.config = config;
        DeviceUtil.setChineseMainland(config.isChineseMainland);
        this.mCareAboutExit = config.careExit;
        if (config.mappings != null) {
            specialScreenMappings = given -> config.mappings.get(given);
        } else {
            specialScreenMappings = given -> null;
        }
    }

    @Override
    public void onServiceStart() {
        // Clearing first keeps a repeated start from leaving stale entries behind. Keys are
        // upper-cased so they match the upper-cased ISO codes used in lookups. Any failure is only
        // printed, which leaves the map empty or partly filled.
        UIHandler.INSTANCE.runOnSubThread(() -> {
            try {
                GDPRRegionMap.clear();
                Properties properties = new Properties();
                try (InputStream in = Utils.getApp().getAssets().open("region/gdpr.txt")) {
                    properties.load(in);
                }
                for (String key : properties.stringPropertyNames()) {
                    GDPRRegionMap.put(key.toUpperCase(), properties.getProperty(key));
                }
            } catch (Throwable e) {
                e.printStackTrace();
            }
        });
        // Restores the saved consent before subscribing, so consent given in an earlier session
        // applies right away.
        isAgreeProtocol = PreferManager.get("is_agree_to_the_agreement_new", false);
        // The consent event sets the flag regardless of the Boolean it carries, which only reaches
        // the log. DeviceUtil.preGetDeviceInfo runs only from here, that is, only after consent.
        androidService.getLifeCycle().getOnAgreeProtocol().subscribe(aBoolean -> {
            isAgreeProtocol = true;
            Agl.i("Sensitive information DeviceService getOnAgreeProtocol() preGetDeviceInfo mock = %s", aBoolean);
            DeviceUtil.preGetDeviceInfo();
        });
        // This handler needs config already loaded, since it reads config.screen, and it needs
        // androidService to hold a current activity.
        androidService.getLifeCycle().getOnCreate().subscribe(bundle -> {
            Agl.i("Sensitive information DeviceService getOnCreate() mock OnAgreeProtocol()事件");
            // Cutout modes exist from API 28 (P). Short-edges mode lets the window draw into the
            // cutout area, and isAdapted then lets getSafeRectArea report real insets.
            if (config.screen && Build.VERSION.SDK_INT >= Build.VERSION_CODES.P) {
                WindowManager.LayoutParams lp = androidService.getActivity().getWindow().getAttributes();
                lp.layoutInDisplayCutoutMode = WindowManager.LayoutParams.LAYOUT_IN_DISPLAY_CUTOUT_MODE_SHORT_EDGES;
                androidService.getActivity().getWindow().setAttributes(lp);
                isAdapted = true;
            }
            // Registers the battery receiver on the UI thread. It is registered only on the first
            // onCreate event.
            if (!isBatteryReceiverRegistered) {
                isBatteryReceiverRegistered = true;
            UIHandler.INSTANCE.runOnUiThread(() -> AppUtils.registerReceiver(androidService.getApplication(), new BroadcastReceiver() {
                @Override
                public void onReceive(Context context, Intent intent) {
                    // The charge is level divided by scale. For example, level 45 and scale 100
                    // give 0.45. The scale == 0 guard avoids a float division that would produce
                    // NaN or Infinity.
                    int level = intent.getIntExtra("level", 0);
                    int scale = intent.getIntExtra("scale", 100);
                    if (scale == 0) {
                        powerScale = 0;
                        return;
                    }
                    powerScale = (float) level / scale;
                }
            }, new IntentFilter(Intent.ACTION_BATTERY_CHANGED)));
            }
            // Runs last in the onCreate handler, after the cutout setup and receiver registration,
            // and fires the onAgreeProtocol event through DispatchHelp under that key.
            DispatchHelp.singleDispatch("onAgreeProtocol", androidService.getLifeCycleDispatcher().getOnAgreeProtocol(), true);
        });
    }

    @Override
    public void onServiceUnload() {

    }

    // Reports the configured value until exit() clears it.
    @Override
    public boolean careAboutExit() {
        return mCareAboutExit;
    }

    @Override
    public void mockDeviceId(String deviceId) {
        DeviceUtil.mockADeviceId(deviceId);
    }

    @Override
    public void registerExitMonitor(IExitMonitor monitor) {
        mExitMonitor = monitor;
    }

    // Wraps a Func0 as a monitor that always claims to provide exit UI. The function is called
    // again on every exit() to decide whether an outside party will perform the exit itself.
    @Override
    public void registerExitMonitor(Func0<Boolean> func) {
        this.registerExitMonitor(new IExitMonitor() {
            @Override
            public boolean isProvideUI() {
                return true;
            }

            @Override
            public boolean willThirdPartInvokeExit() {
                return func.call();
            }
        });
    }

    @Override
    public void unregisterExitMonitor() {
        mExitMonitor = null;
    }

    // Returns false when no monitor is registered.
    @Override
    public boolean provideExitUI() {
        return mExitMonitor != null && mExitMonitor.isProvideUI();
    }

    // When the monitor says an outside party will exit, nothing here runs. Otherwise the care flag
    // is cleared first, so careAboutExit reads false during shutdown, the push service is stopped
    // if present, and the app is then exited.
    @Override
    public void exit() {
        if (mExitMonitor != null && mExitMonitor.willThirdPartInvokeExit()) {
            return;
        }
        mCareAboutExit = false;
        if (devicePushInnerService != null) {
            devicePushInnerService.stopPushService();
        }
        com.dc.angry.utils.common.AppUtils.exitApp();
    }

    // Throws NullPointerException if called before onServiceLoad, and every consent-gated getter
    // calls it.
    @Override
    public boolean isChineseMainland() {
        return config.isChineseMainland;
    }

    // First tries the network country, then the SIM country, and looks the code up in the region
    // table. If that does not give "1", it falls back to getDeviceCountryCode, where a code
    // missing from the table counts as GDPR. Example: network "us" mapped to "0" gives false, then
    // device country "FR" mapped to "1" gives true. If the table has not loaded yet, every lookup
    // is null and the result is true.
    @Override
    public boolean isGDPRPermissionRequired() {
        boolean isGDPR = false;

        String simCountryIso = "";
        if (androidService != null) {
            TelephonyManager tm = ((TelephonyManager) androidService.getActivity().getSystemService(Context.TELEPHONY_SERVICE));
            if (tm != null) {
                simCountryIso = tm.getNetworkCountryIso();   // 当前用户的国家
                if (TextUtils.isEmpty(simCountryIso)) {
                    simCountryIso = tm.getSimCountryIso();
                }
            }
        }

        if (!TextUtils.isEmpty(simCountryIso)) {
            // "1" means GDPR applies to the region
            String gdpr = GDPRRegionMap.get(simCountryIso.toUpperCase());
            if (!TextUtils.isEmpty(gdpr)) {
                isGDPR = "1".equals(gdpr);
            }
        }

        if (!isGDPR) {
            // fall back to the device country code; unknown regions count as GDPR
            String countryCode = getDeviceCountryCode();
            String gdpr = GDPRRegionMap.get(countryCode.toUpperCase());
            isGDPR = gdpr == null || "1".equals(gdpr);
        }

        return isGDPR;
    }

    // Stores the address as given, with no validation. An empty or null value makes getIpAddress
    // return an empty string.
    @Override
    public void updateClientIp(String ip) {
        this.clientIp = ip;
    }

    @Override
    public String getClientVersion() {
        return AppUtils.getAppVersionName();
    }

    @Override
    public String getClientVersionCode() {
        return String.valueOf(AppUtils.getAppVersionCode());
    }

    @Override
    public String getDeviceOs() {
        return "android";
    }

    @Override
    public String getDeviceType() {
        return Build.MODEL;
    }

    @Override
    public String getOsVersion() {
        return Build.VERSION.RELEASE;
    }

    // Short display name of the default zone in its standard-time form (false means not daylight
    // time); the exact text depends on the default locale.
    @Override
    public String getTimeZone() {
        return TimeZone.getDefault().getDisplayName(false, TimeZone.SHORT);
    }

    @Override
    public String getIpAddress() {
        if (TextUtils.isEmpty(clientIp)) {
            return "";
        }
        return clientIp;
    }

    // Converts total RAM from bytes to megabytes with integer division. For example, 3,221,225,472
    // bytes gives 3072.
    @Override
    public long getTotalMemory() {
        ActivityManager manager = (ActivityManager) androidService.getContext().getSystemService(Context.ACTIVITY_SERVICE);
        ActivityManager.MemoryInfo memoryInfo = new ActivityManager.MemoryInfo();
        manager.getMemoryInfo(memoryInfo);
        long totalMemory = memoryInfo.totalMem;
        return totalMemory / 1024 / 1024;
    }

    // Only this process's pid is queried, so the array has one entry. PSS and private-dirty sizes
    // come in kilobytes and are divided by 1024 into float megabytes, so 204800 KB becomes 200.0.
    @Override
    public DcMemory getCurrentMemory() {
        ActivityManager manager = (ActivityManager) androidService.getContext().getSystemService(Context.ACTIVITY_SERVICE);
        int[] myMempid = new int[]{android.os.Process.myPid()};
        Debug.MemoryInfo[] memoryInfo = manager.getProcessMemoryInfo(myMempid);

        int memorySize = memoryInfo[0].getTotalPss();
        DcMemory memory = new DcMemory();
        memory.uniqueMemory = (float) (memoryInfo[0].getTotalPrivateDirty() * 1.0 / 1024.0);
        memory.totalMemory = (float) (memoryInfo[0].getTotalPss() * 1.0 / 1024.0);
        return memory;
    }

    // Reads cpu0's maximum frequency from sysfs, where the kernel reports kilohertz. It returns 0
    // when the file is missing or unreadable or its first line is not a number.
    @Override
    public long getCPUMaxFrequency() {
        String path = "/sys/devices/system/cpu/cpu0/cpufreq/cpuinfo_max_freq";
        String stringForReader = null;
        long result = 0;
        BufferedReader bufferedReader = null;
        try {
            bufferedReader = new BufferedReader(new FileReader(path));
            stringForReader = bufferedReader.readLine();
            if (stringForReader != null) {
                result = Long.parseLong(stringForReader);
            }
            bufferedReader.close();
        } catch (Exception e) {
            e.printStackTrace();
        }
        return result;
    }

    // Same sysfs read as getCPUMaxFrequency, for cpu0's minimum frequency, with 0 on any failure.
    @Override
    public long getCPUMinFrequency() {
        String path = "/sys/devices/system/cpu/cpu0/cpufreq/cpuinfo_min_freq";
        String stringForReader = null;
        long result = 0;
        BufferedReader bufferedReader = null;
        try {
            bufferedReader = new BufferedReader(new FileReader(path));
            stringForReader = bufferedReader.readLine();
            if (stringForReader != null) {
                result = Long.parseLong(stringForReader);
            }
            bufferedReader.close();
        } catch (Exception e) {
            e.printStackTrace();
        }
        return result;
    }

    @Override
    public String getNetworkType() {
        return NetworkUtils.getNetworkType().name();
    }

    // TelephonyManager.getNetworkOperator gives the MCC+MNC digits of the registered network. It
    // may be empty when the device is not registered.
    @Override
    public String getNetworkCode() {
        TelephonyManager manager = (TelephonyManager) androidService.getApplication().getSystemService(Context.TELEPHONY_SERVICE);
        return manager.getNetworkOperator();
    }

    @Override
    public String getIMSI() {
        return "";
    }

    @Override
    public String getDcDeviceId() {
        if (isChineseMainland() && !isAgreeProtocol) {
            Agl.i("Sensitive information getDcDeviceId isAgree = false");
            return "";
        }
        return DeviceUtil.getDeviceId();
    }

    // The stored engine id is used only when it is non-empty and the app key passes the
    // OldSDKCompatUtil check. Otherwise this falls back to getDcDeviceId, including that method's
    // consent gate.
    @Override
    public String getEngineDeviceId() {
        if (!TextUtils.isEmpty(mEngineDeviceId) && OldSDKCompatUtil.checkIfCompatCoronaDeviceId(mPackageService.getAppKey())) {
            return mEngineDeviceId;
        }
        return getDcDeviceId();
    }

    // A value saved in preferences takes priority. Otherwise the default locale's country is used,
    // which can be empty.
    @Override
    public String getDeviceCountryCode() {
        String countryCode = PreferManager.get("dc_system_country", "");
        if (!TextUtils.isEmpty(countryCode)) {
            return countryCode;
        }
        return Locale.getDefault().getCountry();
    }

    // A saved value is lower-cased and returned. Otherwise language and country are joined with a
    // hyphen, so zh and CN give "zh-cn". With no country, underscores in the language are replaced
    // by hyphens, giving for example "en".
    @Override
    public String getDeviceLanguage() {
        String language = PreferManager.get("dc_system_local", "");
        if (!TextUtils.isEmpty(language)) {
            return language.toLowerCase();
        }
        String defaultLanguage = Locale.getDefault().getLanguage();
        String defaultCountry = Locale.getDefault().getCountry();
        return (TextUtils.isEmpty(defaultCountry) ? defaultLanguage.replace("_", "-") : defaultLanguage + "-" + defaultCountry).toLowerCase();
    }

    // Returns the saved language code if present, otherwise the default locale's bare language.
    @Override
    public String getDeviceLanguageCode() {
        String languageCode = PreferManager.get("dc_system_lan", "");
        if (!TextUtils.isEmpty(languageCode)) {
            return languageCode;
        }
        return Locale.getDefault().getLanguage();
    }

    @Override
    public float getPower() {
        return powerScale;
    }

    // Returns the system-stream volume as a fraction rounded to five decimal places. For example,
    // current 5 and max 7 give 500000/7 = 71428.57, rounded to 71429, then 0.71429. A silent
    // stream returns exactly 0 and a full one exactly 1.
    @Override
    public float getDeviceVolume() {
        AudioManager audioManager = (AudioManager) androidService.getApplication().getSystemService(Context.AUDIO_SERVICE);
        float max = audioManager.getStreamMaxVolume(AudioManager.STREAM_SYSTEM);
        float current = audioManager.getStreamVolume(AudioManager.STREAM_SYSTEM);
        if (current == 0) {
            return 0;
        }
        if (max == current) {
            return 1;
        }
        return Math.round(100000 * (current) / max) / 100000f;
    }

    @Override
    public String getPackageResourcePath() {
        return androidService.getApplication().getPackageResourcePath();
    }

    // Overrides the consent flag in memory only. The preference read in onServiceStart is not
    // written here.
    @Override
    public void setAgreeProtocol(boolean isAgreeProtocol) {
        this.isAgreeProtocol = isAgreeProtocol;
    }

    // Ignored unless the app key passes the OldSDKCompatUtil check, which is the same check
    // getEngineDeviceId applies on read.
    @Override
    public void setEngineDeviceId(String mEngineDeviceId) {
        if (OldSDKCompatUtil.checkIfCompatCoronaDeviceId(mPackageService.getAppKey())) {
            this.mEngineDeviceId = mEngineDeviceId;
        }
    }

    @Override
    public void relaunchApplication() {
        AppUtils.relaunchApp(true);
    }

    @Override
    public String getVirtualRetailId() {
        return virtualRetailId;
    }

    // Null or empty ids are ignored, so a previously stored id is kept.
    @Override
    public void setVirtualRetailId(String id) {
        if (TextUtils.isEmpty(id)) {
            return;
        }
        this.virtualRetailId = id;
    }

    // The callback gets an empty string when the consent gate applies, when msaMdidService is
    // absent, or when the lookup fails. On success it runs on whatever thread completes the task.
    @Override
    public void getOaid(Action1<String> callback) {
        if (isChineseMainland() && !isAgreeProtocol) {
            Agl.i("Sensitive information getOaid isAgree = false");
            callback.call("");
            return;
        }
        if (msaMdidService == null) {
            callback.call("");
            return;
        }
        msaMdidService.getMdidOaid().await(new IAwait<String>() {
            @Override
            public void onSubscribe(IDisposable disposable) {

            }

            @Override
            public void onSuccess(String oaid) {
                callback.call(oaid);
            }

            @Override
            public void onError(Throwable throwable) {
                callback.call("");
            }
        });
    }

    @Override
    public String getPackageName() {
        return androidService.getPackageName();
    }

    // Each call registers a new ComponentCallbacks and none is ever removed. Repeated calls
    // therefore stack, and every registered action runs on low memory.
    @Override
    public void setMemoryWarningMonitor(Action0 action0) {
        androidService.getContext().registerComponentCallbacks(new ComponentCallbacks() {
            @Override
            public void onConfigurationChanged(Configuration newConfig) {

            }

            @Override
            public void onLowMemory() {
                if (action0 != null) {
                    action0.call();
                }
            }
        });
    }

    // The negative button only dismisses the dialog. The positive button dismisses it and then
    // passes the button's which value to action. The earlier setContentRes(0) is replaced by the
    // browser content string before create().
    @Override
    public void openThirdAppTips(Action1<Integer> action, Activity activty) {
        TipsDialog.Builder builder = new TipsDialog.Builder(activty)
                .setDialogModel(3)
                .setContentRes(0)
                .setNegativeButton(0, (dialog, view, which) -> {
                    dialog.dismiss();
                })
                .setPositiveButton(R.string.dc_system_browser_open, (dialog, view, which) -> {
                    dialog.dismiss();
                    action.call(which);
                });
        TipsDialog dialog = builder.setContentRes(R.string.dc_system_browser_content)
                .setTitleRes(R.string.dc_system_browser_title)
                .checkBoxIsHide(false)
                .create();
        dialog.show();
    }

    @Override
    public boolean isPermissionGranted(List<String> permissions) {
        return PermissionUtils.isGranted(permissions);
    }

    // Converts megabytes to bytes before checking free space. For example, 100 becomes
    // 104,857,600.
    @Override
    public boolean isStorageEnough(long sizeMb) {
        return SDCardUtils.isSDCardEnough(sizeMb * 1024 * 1024);
    }

    // Any non-empty cached value is returned at once. An empty cached string goes through the
    // worker, which waits for a running fetch and then returns the cache, so an empty result is
    // not refetched. On the mainland the callback always gets an empty string.
    @Override
    public void getAaid(Action1<String> callback) {
        String value = googleId;
        if (value != null && !value.isEmpty()) {
            callback.call(value);
            return;
        }
        if (isChineseMainland()) {
            callback.call("");
            return;
        }
        UIHandler.INSTANCE.runOnSubThread(() -> {
            // Locking the instance lets only one worker fetch at a time. A worker that waited sees
            // the filled cache and returns early.
            synchronized (DeviceService.this) {
                if (googleId != null) {
                    callback.call(googleId);
                    return;
                }
                // Seeds the cache with the saved id, or an empty string. That value is what
                // callers get when Play services are missing or the fetch throws.
                googleId = PreferManager.get(AAID_KEY, "");
                Agl.i("Sensitive information1 DeviceService getAaid()");
                boolean isHaveGoogleService = GoogleIDSDK.isHaveGoogleService(androidService.getApplication());
                if (!isHaveGoogleService) {
                    callback.call(googleId);
                } else {
                    String id = "";
                    try {
                        id = GoogleIDSDK.getGoogleID(androidService.getApplication());
                    } catch (Exception e) {
                        callback.call(googleId);
                        return;
                    }
                    // Only a fetched id that StringUtils does not flag as dirty is saved and
                    // cached. A dirty id leaves the previous value in place, and that value is
                    // still reported below.
                    if (!StringUtils.isDirtyDeviceId(id)) {
                        PreferManager.set(AAID_KEY, id);
                        // When the fresh id equals the saved one, the callback gets it and no
                        // monitoring event is sent.
                        if (id.equals(googleId)) {
                            callback.call(id);
                            return;
                        }
                        googleId = id;
                    }
                    callback.call(googleId);

                    // Reached only when Play services exist and the fetch did not throw. The
                    // resulting id is sent as a client_sdk_event with a JSON payload.
                    Map<String, String> map = new HashMap<>();
                    map.put("event_name", "get_aaid");
                    JSONObject object = new JSONObject();
                    object.put("aaid", googleId);
                    map.put("event_payload", object.toJSONString());
                    mBigDataMonitorService.doMonitor("client_sdk_event", map);
                }
            }
        });
    }

    // Reads the system-stream volume on a worker thread and completes the task with true when it
    // is zero.
    @Override
    public ITask<Boolean> isMuted() {
        return Tasker.empty()
                .runOnSubThread(UIHandler.INSTANCE.sub())
                .map(ignored -> {
                    AudioManager audioManager = (AudioManager) androidService.getApplication().getSystemService(Context.AUDIO_SERVICE);
                    int streamVolume = audioManager.getStreamVolume(AudioManager.STREAM_SYSTEM);
                    return streamVolume == 0;
                }).toTask();
    }


    // Posts the copy to the UI thread, so the clipboard may not hold the value yet when this
    // returns.
    @Override
    public void copyClipboard(String value) {
        UIHandler.INSTANCE.runOnUiThread(() -> {
            ClipboardUtils.copyText(value);
        });
    }

    // Returns an empty string when the clipboard has no text.
    @Override
    public String pasteClipboard() {
        CharSequence clip = ClipboardUtils.getText();
        if (clip == null) {
            return "";
        } else {
            return clip.toString();
        }
    }

    // Any failure to hide the navigation bar is logged and swallowed.
    @Override
    public void hideBar() {
        try {
            BarUtils.setNavBarVisibility(androidService.getActivity(), false);
        } catch (Exception e) {
            Agl.e("HideBarLuaFunction : ", e);
            return;
        }
    }

    @Override
    public boolean isNotchScreen() {
        return false;
    }

    // Returns zeros unless the cutout adaptation ran. On API 28 and later, a configured entry for
    // Build.MODEL takes precedence over the measured values. Otherwise the cutout's safe insets
    // are passed in left, right, top, bottom order. Root insets are null before the decor view is
    // attached, which also gives zeros.
    @Override
    public SafeRectArea getSafeRectArea() {
        if (!isAdapted) {
            return new SafeRectArea(0, 0, 0, 0);
        }
        if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.P) {
            String deviceName = getDeviceType();
            if (specialScreenMappings.call(deviceName) != null) {
                return specialScreenMappings.call(deviceName);
            } else {
                WindowInsets windowInsets = androidService.getActivity().getWindow().getDecorView().getRootWindowInsets();
                if (windowInsets != null) {
                    DisplayCutout displayCutout = windowInsets.getDisplayCutout();
                    if (displayCutout != null) {
                        return new SafeRectArea(
                                displayCutout.getSafeInsetLeft(),
                                displayCutout.getSafeInsetRight(),
                                displayCutout.getSafeInsetTop(),
                                displayCutout.getSafeInsetBottom()
                        );
                    }
                }
            }
        }
        return new SafeRectArea(0, 0, 0, 0);
    }

    // Returns 1 when the package manager reports the PC-experience feature, 0 when it does not,
    // and -1 when it cannot tell or the query throws.
    @Override
    public int isAndroidOnPC() {
        int isPc = -1;
        try {
            PackageManager packageManager = androidService.getContext().getPackageManager();
            if (packageManager != null) {
                isPc = packageManager.hasSystemFeature("com.google.android.play.feature.HPE_EXPERIENCE") ? 1 : 0;
            }
        } catch (Throwable e) {
            Agl.i("Error getting information about whether Google PC: " + Log.getStackTraceString(e));
        }
        return isPc;
    }

    // Follows the same pattern as getOaid: the action gets an empty string when mAppsFlyer is
    // absent or the task fails.
    @Override
    public void getAfPreInstalled(Action1<String> action) {
        if (mAppsFlyer == null) {
            action.call("");
            return;
        }
        mAppsFlyer.getAfPreInstalled().await(new IAwait<String>() {
            @Override
            public void onSubscribe(IDisposable disposable) {

            }

            @Override
            public void onSuccess(String s) {
                action.call(s);
            }

            @Override
            public void onError(Throwable throwable) {
                action.call("");
            }
        });
    }

    // Always false on the mainland, without asking GoogleIDSDK.
    @Override
    public boolean isSupportGoogleServices() {
        if (isChineseMainland()) {
            return false;
        }
        return GoogleIDSDK.isHaveGoogleService(androidService.getApplication());
    }

    // Converts the list to an array for PermissionUtils. The callback gets true only from
    // onGranted and false from onDenied.
    @Override
    public void requestPermission(List<String> permissions, Action1<Boolean> callback) {
        PermissionUtils.permission(permissions.toArray(new String[0]))
                .callback(new PermissionUtils.SimpleCallback() {
                    @Override
                    public void onGranted() {
                        callback.call(true);
                    }

                    @Override
                    public void onDenied() {
                        callback.call(false);
                    }
                }).request();
    }

    // A missing file fails immediately with code 899002. Later failures use 899003 for denied
    // storage permission and 899004 for I/O errors. The save itself runs inside hookMap and
    // completes the task through its callback.
    private ITask<Void> savePicture(String path) {
        try {
            File file = new File(path);
            if (!file.exists()) {
                return Tasker.error(DcEx.DcCommonExFactory.COMMON_SAVE_IMAGE_TO_PHOTO_ERROR.create(null, 899002, "file is not find."));
            }

            String fileName = file.getName();
            // A known image extension replaces the whole name with just the suffix, so
            // "/a/pic.png" gives ".png". Any other file keeps its full name, so "/a/photo.bmp"
            // stays "photo.bmp". The result is passed to saveToAlbum.
            if (path.endsWith(".png")) {
                fileName = ".png";
            } else if (path.endsWith(".jpg")) {
                fileName = ".jpg";
            } else {
                if (path.endsWith(".gif")) {
                    fileName = ".gif";
                } else if (path.endsWith(".webp")) {
                    fileName = ".webp";
                }
            }

            final String suffixName = fileName;
            List<String> permissions = new ArrayList<>();
            permissions.add(Manifest.permission.READ_EXTERNAL_STORAGE);
            permissions.add(Manifest.permission.WRITE_EXTERNAL_STORAGE);
            return Tasker.empty().<Void>hookMap((ignored, callback) -> {
                try {
                    // Opening the file here first means an unreadable file jumps to the catch
                    // branch, which asks for storage permission and retries.
                    FileInputStream fis = new FileInputStream(file);
                    // 10 under android
                    if (Build.VERSION.SDK_INT < 29) {
                        fis.close();
                        requestPermission(permissions, isOk -> {
                            if (isOk) {
                                try {
                                    FileInputStream inputStream = new FileInputStream(file);
                                    FileUtils.saveToAlbum(inputStream, androidService.getActivity(), suffixName, "ExampleStudio");
                                    callback.onSuccess(null);
                                } catch (IOException e) {
                                    callback.onError(DcEx.DcCommonExFactory.COMMON_SAVE_IMAGE_TO_PHOTO_ERROR.create(e, 899004, e.getMessage()));
                                }
                            } else {
                                callback.onError(DcEx.DcCommonExFactory.COMMON_SAVE_IMAGE_TO_PHOTO_ERROR.create(null, 899003, "麻烦到须弥山配置里的权限管理服务（IPermissionManageService）配置android.permission.WRITE_EXTERNAL_STORAGE和android.permission.READ_EXTERNAL_STORAGE权限"));
                            }
                        });
                    } else {
                        FileUtils.saveToAlbum(fis, androidService.getActivity(), suffixName, "ExampleStudio");
                        callback.onSuccess(null);
                    }
                } catch (Exception e) {
                    // This fallback runs when the direct attempt throws on any API level. It asks
                    // for the permissions and then opens the file again.
                    requestPermission(permissions, isOk -> {
                        if (isOk) {
                            try {
                                FileInputStream inputStream = new FileInputStream(file);
                                FileUtils.saveToAlbum(inputStream, androidService.getActivity(), suffixName, "ExampleStudio");
                                callback.onSuccess(null);
                            } catch (IOException ee) {
                                callback.onError(DcEx.DcCommonExFactory.COMMON_SAVE_IMAGE_TO_PHOTO_ERROR.create(ee, 899004, ee.getMessage()));
                            }
                        } else {
                            callback.onError(DcEx.DcCommonExFactory.COMMON_SAVE_IMAGE_TO_PHOTO_ERROR.create(null, 899003, "麻烦到须弥山配置里的权限管理服务（IPermissionManageService）配置android.permission.WRITE_EXTERNAL_STORAGE和android.permission.READ_EXTERNAL_STORAGE权限"));
                        }
                    });
                }
            }).toTask();
        } catch (Exception e) {
            // Catches failures while building the task, before any save runs, and returns them as
            // an already-failed task.
            return Tasker.error(DcEx.DcCommonExFactory.COMMON_SAVE_IMAGE_TO_PHOTO_ERROR.create(e, 899004, e.getMessage()));
        }
    }

    // Delegates directly to savePicture.
    @Override
    public ITask<Void> saveImageToPhoto(String imagePath) {
        return savePicture(imagePath);
    }
}
