/*
 * Holds the package and channel configuration for the SDK and answers engine queries about it: app
 * key, retail id, game id, languages, log environment, screen orientation and the common payload
 * attached to events. onServiceLoad copies the parsed Config into fields and runs the compat
 * checks. onServiceStart loads the asset language list on a background thread and hooks lifecycle
 * events that can set a virtual retail id. initializeSDK and initializeSDKWithMigrate use
 * InitTaskBuilder to chain the gateway checks, any externally registered tasks and an optional
 * cache migration, then mark the service initialized. Several setters ignore their input until the
 * gateway holds an authorization token.
 */
package com.dc.angry.inner.service.external;

import android.text.TextUtils;
import android.util.Log;

import com.alibaba.fastjson.JSON;
import com.alibaba.fastjson.JSONObject;
import com.alibaba.fastjson.annotation.JSONCreator;
import com.alibaba.fastjson.annotation.JSONField;
import com.alibaba.fastjson.parser.Feature;
import com.blankj.utilcode.util.DeviceUtils;
import com.bytedance.hume.readapk.HumeSDK;
import com.dc.angry.abstraction.FieldBridge;
import com.dc.angry.abstraction.abs.exception.IGatewayConnectException;
import com.dc.angry.abstraction.compat.OldSDKCompatUtil;
import com.dc.angry.abstraction.compat.RemoteCompatUtil;
import com.dc.angry.abstraction.impl.log.operator.BigDataPayEventDelegate;
import com.dc.angry.abstraction.impl.log.operator.InitEventDelegate;
import com.dc.angry.api.ano.Hide;
import com.dc.angry.api.service.IServiceLifecycle;
import com.dc.angry.api.service.ServiceFinderProxy;
import com.dc.angry.api.service.external.IDeviceService;
import com.dc.angry.api.service.external.IPackageService;
import com.dc.angry.api.service.helper.IMigrateDataHelper;
import com.dc.angry.api.service.internal.IAndroidService;
import com.dc.angry.api.service.internal.IDeviceInnerService;
import com.dc.angry.api.service.internal.IDispatcherService;
import com.dc.angry.api.service.internal.IGameGatewayInnerService;
import com.dc.angry.api.service.internal.IGatewayInnerService;
import com.dc.angry.api.service.internal.IPackageInnerService;
import com.dc.angry.base.apt.ano.ServiceProvider;
import com.dc.angry.base.apt.ano.ServiceProviders;
import com.dc.angry.base.arch.AngryVoid;
import com.dc.angry.base.arch.func.Func0;
import com.dc.angry.base.global.ExternalApiMapper;
import com.dc.angry.base.task.ITask;
import com.dc.angry.base.task.Tasker;
import com.dc.angry.utils.common.AppUtils;
import com.dc.angry.utils.common.DeviceUtil;
import com.dc.angry.utils.common.UIHandler;
import com.dc.angry.utils.common.Utils;
import com.dc.angry.utils.log.Agl;
import com.dc.angry.utils.sp.PreferManager;
import com.kwai.monitor.payload.TurboHelper;

import java.io.IOException;
import java.lang.reflect.Type;
import java.util.ArrayList;
import java.util.Arrays;
import java.util.Collections;
import java.util.HashMap;
import java.util.List;
import java.util.Locale;
import java.util.Map;

/**
 * 外部设备信息相关服务，供引擎调用，提供的信息主要是 游戏，渠道等信息
 */
@ServiceProviders({
        @ServiceProvider(IPackageService.class),
        @ServiceProvider(IPackageInnerService.class),
})
public class PackageService implements IPackageService, IPackageInnerService, IServiceLifecycle<PackageService.Config> {

    // Returned by getLogEnv when no environment was set in this run and none was stored in the
    // default preferences.
    private static final String DEFAULT_LOG_ENV = "PRO";

    // Supplies device id, language, network and OS values for getSuggestLanguage and
    // getEventPayload; initializeSDKWithMigrate2 also passes it the engine device id.
    IDeviceService mDeviceService;
    IMigrateDataHelper mCacheHelper;

    // getEventPayload reads the app key and game id through this reference instead of calling this
    // object directly.
    IPackageService mPackageService;
    IAndroidService mAndroidService;
    IDeviceInnerService mDeviceInnerService;
    IGameGatewayInnerService mGameGateWayInnerService;
    IDispatcherService dispatcherService;
    IGatewayInnerService mGateWayInnerService;


    private String mRetailId;
    private String mAppKey;
    // Written by setEngineLanguage and lazily filled from device preferences by getEngineLanguage.
    private volatile String mEngineLanguage;

    /**
     * AngrySDK内置服务的配置信息，包括渠道信息等
     */
    public static class Config {
        /**
         * Parsed from the "package" key; every PackageConfig getter in this class reads through
         * it, so they need onServiceLoad to have run.
         */
        private final PackageConfig packageConfig;
        /**
         * May be null when the key is absent; isEventPayloadHeader treats null as false.
         */
        private final Boolean isEventPayloadHeader;

        @JSONCreator
        public Config(
                @JSONField(name = "package") PackageConfig packageConfig,
                @JSONField(name = "is_event_payload_header") Boolean isEventPayloadHeader
        ) {
            this.packageConfig = packageConfig;
            this.isEventPayloadHeader = isEventPayloadHeader;
        }
    }

    // JSON-bound package settings; keys prefixed with "@" map to the base values, while
    // backup_retail_id, when non-empty, replaces @retail_id in onServiceLoad.
    public static class PackageConfig {
        private final String mRetailId;
        private final String mAppKey;
        private final String payload;
        private final String mUserDefinedRetailId;
        private final String mGameId;
        private final String mConfigId;
        private final String mProjectId;

        @JSONCreator
        public PackageConfig(
                @JSONField(name = "@retail_id") String retailId,
                @JSONField(name = "@app_key") String appKey,
                @JSONField(name = "@game_id") String gameId,
                @JSONField(name = "backup_retail_id") String userDefinedRetailId,
                @JSONField(name = "payload") String payload,
                @JSONField(name = "@config_id") String mConfigId,
                @JSONField(name = "@project_id")String mProjectId

        ) {
            this.mRetailId = retailId;
            this.mAppKey = appKey;
            this.payload = payload;
            this.mUserDefinedRetailId = userDefinedRetailId;
            this.mGameId = gameId;
            this.mConfigId = mConfigId;
            this.mProjectId = mProjectId;
        }
    }

    private boolean isGDPREnable = false;
    private boolean isInitialized = false;

    private Config config;

    @Override
    public boolean isInitialized() {
        return isInitialized;
    }

    // Built once and then reused by getEventPayload; it stays null until the protocol is agreed or
    // the device is outside the Chinese mainland.
    private Map<String, Object> mSDKEventPayload = null;
    // Map set by the client through setEventPayload; its entries override the SDK entries of the
    // same key.
    private Map<String, Object> mClientEventPayload = null;
    // Names of the entries under assets/lang, filled asynchronously in onServiceStart; while
    // empty, getSuggestLanguage always answers "en".
    private final List<String> mPackageLangList = Collections.synchronizedList(new ArrayList<>());

    //支持动态修改
    private Func0<String> getPayloadFunc = () -> null;

    //-404 表示尚未读取或读取失败
    private int screenOrientation = -404;

    @Override
    public void addInitializeChain(ITask<Void> initializeChain) {
        // Tasks must be added before initializeSDK or initializeSDKWithMigrate is called, because
        // chainExternalInitTasks reads this list once while the chain is built.
        this.externalInitChains.add(initializeChain);
    }

    @Override
    public void cleanEventPayload() {
        // Without an authorization token the call does nothing, so the client payload survives.
        if (TextUtils.isEmpty(mGateWayInnerService.getAuthorizationToken())) {
            return;
        }
        this.mClientEventPayload = null;
    }

    @Override
    public String getAppKey() {
        // Appends the sub-channel once: key "abc" with sub-channel "7" becomes "abc_7", and later
        // calls see the "_" and leave it. A key that already contains "_" never gets the suffix.
        if (!TextUtils.isEmpty(FieldBridge.mSubChannelId) && !mAppKey.contains("_")) {
            mAppKey = mAppKey + "_" + FieldBridge.mSubChannelId;
        }
        return mAppKey;
    }

    @Override
    public String getConfigId() {
        // Needs onServiceLoad to have set config first.
        return config.packageConfig.mConfigId;
    }

    @Override
    @Hide
    public String getEngineLanguage() {
        // Checks the field first, then the stored device preference; the suggested language is not
        // stored, so it is worked out again on every call until a language is set.
        if (TextUtils.isEmpty(mEngineLanguage)) {
            mEngineLanguage = (String) PreferManager.useDevice().get("engineLanguage", "");
            if (TextUtils.isEmpty(mEngineLanguage)) {
                return getSuggestLanguage();
            }
        }
        return mEngineLanguage;
    }


    @Override
    public ITask<AngryVoid> initializeSDK() {
        return new InitTaskBuilder(false)
                .chainExternalInitTasks()
                .build();
    }

    // Returns an empty list when no dispatcher or default container is available, so callers never
    // get null from this path.
    private List<String> getProviders(Class<?> key) {
        if(dispatcherService == null || dispatcherService.getDefaultServiceContainer() == null){
            return new ArrayList<>();
        }
        return dispatcherService.getDefaultServiceContainer().getExtras(key);
    }

    private String getSuggestLanguage() {
        //游戏还没有配置langList，默认en
        if (mPackageLangList.size() == 0) {
            return "en";
        }
        // Example: the list holds "en" and "zh-tw", the device service says "ja" and the system
        // says "zh"; neither is listed, the system value starts with "zh", so "zh-tw" is returned.
        String deviceLan = Locale.getDefault().getLanguage().toLowerCase();
        String assignedLan = mDeviceService.getDeviceLanguage();
        //优先取顺序:设备服务给出的语言、系统语言、繁中/英文
        if (mPackageLangList.contains(assignedLan)) {
            return assignedLan;
        } else if (mPackageLangList.contains(deviceLan)) {
            return deviceLan;
        }
        if (deviceLan.startsWith("zh")) {
            return "zh-tw";
        }
        return "en";
    }

    @Override
    public ITask<AngryVoid> initializeSDKWithMigrate(String serviceType) {
        return new InitTaskBuilder(true)
                .chainExternalInitTasks()
                .chainMigrateCache(serviceType)
                .build();
    }

    @Override
    public ITask<AngryVoid> initializeSDKWithMigrate2(String serviceType, String deviceId) {
        // The device id is set before the chain is built, so it is already in place when the
        // gateway checks run.
        mDeviceService.setEngineDeviceId(deviceId);
        return initializeSDKWithMigrate(serviceType);
    }

    private final List<ITask<Void>> externalInitChains = new ArrayList<>();

    @Override
    public boolean isDebug() {
        return AppUtils.isAppDebug();
    }

    @Override
    public boolean isEventPayloadHeader() {
        // Unboxes only after the null check, so a missing header flag reads as false.
        return config.isEventPayloadHeader != null && config.isEventPayloadHeader;
    }

    @Override
    @Hide
    public Boolean isGDPREnabled() {
        return isGDPREnable;
    }

    @Override
    public Boolean isServiceExists(String super_interface, String serviceName) {
        // An empty interface name, a null service name or an interface name that ExternalApiMapper
        // cannot resolve all give false rather than an exception.
        if (TextUtils.isEmpty(super_interface)
                || serviceName == null) {
            return false;
        }

        Class<?> clz = ExternalApiMapper.get(super_interface);
        if (clz == null) {
            return false;
        }

        return ServiceFinderProxy.findService(clz, serviceName) != null;
    }

    @Override
    public boolean isShowProtocolOversea() {
        return false;
    }

    private String mLogEnv;

    @Override
    public String getLogEnv() {
        // The value stored by setLogEnv persists in default preferences, so it still applies in a
        // later process before any new set.
        if (TextUtils.isEmpty(mLogEnv)) {
            return (String) PreferManager.useDefault().get("log_env", DEFAULT_LOG_ENV);
        }
        return mLogEnv;
    }

    @Override
    public String getPackageConfig() {
        // Keeps only keys that are plain classes marked as external services, producing JSON like
        // {"SimpleName":[providers]}; parameterized Type keys are skipped.
        Map<String, List<String>> services = new HashMap<>();

        for (Map.Entry<Type,List<String>> service : ServiceFinderProxy.findServices().entrySet()) {
            if(service.getKey() instanceof Class<?>){
                Class<?> cl = (Class<?>) service.getKey();
                if (ExternalApiMapper.isExternalService(cl)) {
                    services.put(cl.getSimpleName(),service.getValue());
                }
            }
        }
        return JSON.toJSONString(services);
    }

    @Override
    public String getPackageName() {
        return mAndroidService.getPackageName();
    }

    @Override
    public String getPayload() {
        // Uses whichever supplier is current: the config value after onServiceLoad, or the fixed
        // value from setPayload.
        return getPayloadFunc.call();
    }

    @Override
    public String getProjectId() {
        return config.packageConfig.mProjectId;
    }

    @Override
    public int getScreenOrientation() {
        // The -404 sentinel is restored when the asset is missing or unreadable, so the next call
        // tries to read it again instead of caching the failure.
        if (screenOrientation == -404) {
            try {
                //isLandscape 为 true 时取 2，否则取 1
                screenOrientation = JSONObject.parseObject(DeviceUtil.readAssets(mAndroidService.getApplication(),
                        "common_config.json"), Feature.OrderedField).getBoolean("isLandscape") ? 2 : 1;
            } catch (Exception e) {
                screenOrientation = -404;
            }
        }
        return screenOrientation;
    }

    @Override
    public void onServiceLoad(Config initArgument) {
        this.config = initArgument;

        // The lambda reads config when called rather than copying the payload now.
        getPayloadFunc = () -> this.config.packageConfig.payload;

        PackageConfig pkg = initArgument.packageConfig;
        // Example: @retail_id "100" with backup_retail_id "200" gives "200"; with backup_retail_id
        // empty it gives "100".
        mRetailId = TextUtils.isEmpty(pkg.mUserDefinedRetailId) ? pkg.mRetailId : pkg.mUserDefinedRetailId;
        mAppKey = pkg.mAppKey;

        //渠道号兼容
        OldSDKCompatUtil.checkIfShouldCompatRetailId(this.config.packageConfig.mRetailId, this, mAppKey);
        OldSDKCompatUtil.checkIfShouldCompatOldWayDeviceId(mAppKey);
        RemoteCompatUtil.loadRemoteConfigFromLocal();
    }

    @Override
    public void onServiceStart() {
        //启动时异步加载一份，作为后续判断语言是否有效的依据
        UIHandler.INSTANCE.runOnSubThread(() -> {
            try {
                // Runs off the main thread, so early calls to getSuggestLanguage may still see an
                // empty list; on IOException the list stays empty.
                String[] langList = Utils.getApp().getAssets().list("lang");
                mPackageLangList.addAll(Arrays.asList(langList));
            } catch (IOException ioException) {
                ioException.printStackTrace();
            }
        });

        mAndroidService.getLifeCycle().getOnApplicationCreate().subscribe(() -> {
            //数据兼容
            OldSDKCompatUtil.compatWsyLonge9JSONData(mAndroidService.getContext());
        });
        // Each channel lookup sits in its own try block so a failure in the first does not skip
        // the second; when both return a channel, the TurboHelper one is set last and wins.
        mAndroidService.getLifeCycle().getOnAgreeProtocol().subscribe(subscribe -> {
            //同意协议后读取抖音/快手渠道号，设为虚拟渠道号
            try {
                String channel = HumeSDK.getChannel(mAndroidService.getApplication());
                if (!TextUtils.isEmpty(channel)) {
                    Log.i("PackageService", "douyin_channel:" + channel);
                    mDeviceInnerService.setVirtualRetailId(channel);
                }
            } catch (Exception e) {
                e.printStackTrace();
            }

            try {
                String channel = TurboHelper.getChannel(mAndroidService.getApplication());
                if (!TextUtils.isEmpty(channel)) {
                    Log.i("PackageService", "kuaishou_channel:" + channel);
                    mDeviceInnerService.setVirtualRetailId(channel);
                }
            } catch (Exception e) {
                e.printStackTrace();
            }

        });
    }

    @Override
    public void onServiceUnload() {

    }

    /**
     * 获取渠道号
     */
    @Override
    public String getRetailId() {
        // An empty or unset retail id is reported as "-1".
        return TextUtils.isEmpty(mRetailId) ? "-1" : mRetailId;
    }

    @Override
    public String getSdkVersion() {
        return "3.2.11-rc.40";
    }

    @Override
    public List<String> getServiceProviders(String serviceName) {
        // An unknown service name gives an empty list.
        Class<?> clz = ExternalApiMapper.get(serviceName);
        if (clz == null) {
            return new ArrayList<>();
        }
        return getProviders(clz);
    }

    @Override
    public void setEngineLanguage(String enginePackageLang) {

        // Empty input is ignored, so a stored language can't be cleared through this method.
        if (TextUtils.isEmpty(enginePackageLang)) {
            return;
        }

        // Stored per device so getEngineLanguage finds it after a restart; the field is then
        // updated for this run.
        PreferManager.useDevice().set("engineLanguage", enginePackageLang);
        mEngineLanguage = enginePackageLang;

    }


    @Override
    public void setEventPayload(Map<String, Object> payload) {
        // Ignored until the gateway holds an authorization token.
        if (TextUtils.isEmpty(mGateWayInnerService.getAuthorizationToken())) {
            return;
        }
        this.mClientEventPayload = payload;
    }

    @Override
    public void setGDPRPermission(Boolean isGDPREnable) {
        this.isGDPREnable = isGDPREnable;
    }

    @Override
    public void setLogEnv(String env) {

        //没有授权token或参数为空时不处理
        if (TextUtils.isEmpty(mGateWayInnerService.getAuthorizationToken()) || TextUtils.isEmpty(env)) {
            return;
        }
        this.mLogEnv = env;

        PreferManager.useDefault().set("log_env", this.mLogEnv);
    }

    @Override
    public void setPayload(String payload) {
        // Captures a fixed value and replaces the config-backed supplier for the rest of the
        // process.
        getPayloadFunc = () -> payload;
    }

    @Override
    public Map<String, Object> getEventPayload() {
        //优先获取大数据相关的payload
        Map<String, Object> bigDataPayload = BigDataPayEventDelegate.getEventPayload();
        if (bigDataPayload != null) {
            return bigDataPayload;
        }

        Map<String, Object> payload = new HashMap<>();

        // The SDK part is built once and then reused, so later changes in device values such as
        // network type are not reflected.
        if (mSDKEventPayload == null && (mDeviceInnerService.isAgreeProtocol() || !mDeviceInnerService.isChineseMainland())) {
            Map<String, Object> sdkPayload = new HashMap<>();
            sdkPayload.put("device_id", mDeviceService.getDcDeviceId());
            sdkPayload.put("app_key", mPackageService.getAppKey());
            sdkPayload.put("virtual_retail_id", mDeviceService.getVirtualRetailId());
            sdkPayload.put("network_type", mDeviceService.getNetworkType());
            sdkPayload.put("network_operator", mDeviceService.getNetworkCode());
            sdkPayload.put("device_model", DeviceUtil.getModel());
            sdkPayload.put("device_os", mDeviceService.getDeviceOs());
            sdkPayload.put("device_os_version", mDeviceService.getOsVersion());
            sdkPayload.put("client_version", mDeviceService.getClientVersion());
            sdkPayload.put("is_emulator", mDeviceService.isEmulator());
            sdkPayload.put("is_root", DeviceUtils.isDeviceRooted() ? 1 : 0);
            sdkPayload.put("game_id", mPackageService.getGameId());
            mSDKEventPayload = sdkPayload;
        }
        if (mSDKEventPayload != null) {
            payload.putAll(mSDKEventPayload);
            final String region_id = mGateWayInnerService.getGameRegionId();
            // A region of "-1" or "0" is left out of the payload.
            if (!("-1".equals(region_id) || "0".equals(region_id))) {
                payload.put("logical_region_id", region_id);
            }
        }
        // Applied after the SDK entries so client values override them; log_env is put last and
        // overrides both.
        if (mClientEventPayload != null) {
            payload.putAll(mClientEventPayload);
        }

        payload.put("log_env", getLogEnv());

        return payload;


    }

    @Override
    public String getGameId() {
        // Never returns null; an absent or empty @game_id becomes "".
        if (TextUtils.isEmpty(this.config.packageConfig.mGameId)) {
            return "";
        }
        return this.config.packageConfig.mGameId;
    }

    @Override
    public boolean provideExitUI() {
        return mDeviceInnerService.provideExitUI();
    }

    @Override
    public void updateAppKeyWithRetailId(String newAppKey, String newRetailId) {
        // Empty arguments keep the current value, so either value can be updated alone; getAppKey
        // may still add the sub-channel suffix later.
        if (!TextUtils.isEmpty(newAppKey)){
            mAppKey = newAppKey;
        }
        if (!TextUtils.isEmpty(newRetailId)){
            mRetailId = newRetailId;
        }
        Agl.d("compat >> compat appkey : %s, retail id: %s", newAppKey, newRetailId);
    }

    /**
     * 启动任务构造器
     *
     */
    public class InitTaskBuilder {

        /**
         * startTime is used to work out the elapsed milliseconds reported by the success and
         * failure events.
         */
        public final long startTime;
        public final PackageService service;

        public Tasker<?> task;

        public final String successEventName;
        public final String failureEventName;

        public InitTaskBuilder(boolean migrate) {
            this.service = PackageService.this;
            startTime = System.currentTimeMillis();

            // The migrate flavour reports init_2008, init_2009 and init_2010, the plain one
            // init_2005, init_2006 and init_2007, one each for invoke, success and failure.
            String apiName = migrate ? "init_2008" : "init_2005";
            this.successEventName = migrate ? "init_2009" : "init_2006";
            this.failureEventName = migrate ? "init_2010" : "init_2007";

            InitEventDelegate.logClientInvokeEvent(apiName, 0, this.hashCode() + "");

            // The main gateway check always runs first; the game gateway check runs after it only
            // when that service exists, and otherwise the result passes on unchanged.
            this.task = Tasker.from(mGateWayInnerService.checkGatewayConnection()).taskMap(unit -> {
                //存在游戏网关时继续检查其连接
                IGameGatewayInnerService gameGatewayService = service.mGameGateWayInnerService;
                if (gameGatewayService != null) {
                    return gameGatewayService.checkGatewayConnection();
                }
                return Tasker.success(unit);
            });
        }

        public InitTaskBuilder chainExternalInitTasks() {
            // Each step drops the previous result and runs the next registered task, in
            // registration order.
            for (ITask<Void> chain : service.externalInitChains) {
                //链式调用启动外部注册的依赖
                task = task.taskMap(e -> chain);
            }
            return this;
        }

        public InitTaskBuilder chainMigrateCache(String serviceType) {
            //迁移
            task = task.taskMap(e -> service.mCacheHelper.migrateCache(serviceType, true));
            return this;
        }

        //完成sdk初始化，设置状态为：已初始化
        public ITask<AngryVoid> build() {

            // isInitialized is set only when every chained step succeeded.
            return task.map(e -> {
                service.isInitialized = true;
                InitEventDelegate.logClientInvokeEvent(this.successEventName, System.currentTimeMillis() - startTime, this.hashCode() + "");
                Log.i("PackageService", "Angry SDK init success");
                return AngryVoid.instance;
            }).doOnError(throwable -> {
                InitEventDelegate.logClientErrorEvent(throwable, this.failureEventName, System.currentTimeMillis() - startTime, this.hashCode() + "");
                Log.e("PackageService", "Angry SDK init failed:" + throwable.getMessage());
                //如果捕获了EX则原样抛出
                if (throwable instanceof PackageEx) {
                    return Tasker.error(throwable);
                }

                PackageEx packageError;

                // A migration failure keeps its own code and user message, a gateway connection
                // failure uses 810003, and anything else uses 810999.
                if (throwable instanceof IMigrateDataHelper.MigrateDataException) {
                    IMigrateDataHelper.MigrateDataException migrateEx = (IMigrateDataHelper.MigrateDataException) throwable;
                    packageError = PackageExFactory.PACKAGE_INIT_FAILED.create(throwable, migrateEx.getCode(), migrateEx.getUserMessage());
                } else if (throwable instanceof IGatewayConnectException) {
                    //网关连接失败
                    packageError = PackageExFactory.PACKAGE_INIT_FAILED.create(throwable, 810003, throwable.getMessage());
                } else {
                    packageError = PackageExFactory.PACKAGE_INIT_FAILED.create(throwable, 810999, throwable.getMessage());
                }

                return Tasker.error(packageError);
            }).toTask();
        }

    }

}
