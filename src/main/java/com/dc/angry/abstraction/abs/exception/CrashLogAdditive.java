/*
 * Collects device, app, user and timing details into a key-value map and appends them to the
 * message of any uncaught exception, then hands the exception on to the handler that was installed
 * before. inject must run first: it fills the @InjectSer services, starts filling the map on a
 * background thread, and installs the crash handler 200 ms later. putParam lets other code add or
 * overwrite entries at any time.
 */
package com.dc.angry.abstraction.abs.exception;

import android.os.Build;
import android.os.SystemClock;
import android.text.TextUtils;

import com.dc.angry.abstraction.InjectSer;
import com.dc.angry.abstraction.InjectUtil;
import com.dc.angry.api.service.external.IDeviceService;
import com.dc.angry.api.service.external.IPackageService;
import com.dc.angry.api.service.internal.IGameInfoCacheService;
import com.dc.angry.api.service.internal.IUserService;
import com.dc.angry.utils.common.UIHandler;

import java.lang.reflect.Field;
import java.util.Collections;
import java.util.HashMap;
import java.util.Map;

public class CrashLogAdditive {

    public static final String KEY_DEVICE_ID = "Device id";
    public static final String KEY_DEVICE_MODEL = "Device model";
    public static final String KEY_APP_KEY = "App key";
    public static final String KEY_USER_ID = "User id";
    public static final String KEY_SDK_VERSION = "Sdk version";
    public static final String KEY_OS_VERSION = "Os version";
    public static final String KEY_RUNNING_TIME = "Running time";
    public static final String KEY_CRASH_TIME = "Crash time";
    public static final String KEY_DEVICE_BRAND = "Device brand";
    public static final String KEY_ROLE_ID = "Role id";
    /**
     * The instance is created eagerly with the class, so appStartTime below is taken when the
     * class is loaded.
     */
    private static final CrashLogAdditive INSTANCE = new CrashLogAdditive();
    /**
     * Holds one value per key, so a later put under the same key replaces the earlier one.
     */
    private final Map<String, String> mErrorArgs = Collections.synchronizedMap(new HashMap<>());
    private final long appStartTime = SystemClock.elapsedRealtime();
    @InjectSer
    public IDeviceService mDeviceService;
    @InjectSer
    public IPackageService mPackageService;
    @InjectSer
    public IUserService mUserService;
    @InjectSer
    public IGameInfoCacheService mGameInfoCacheService;

    private CrashLogAdditive() {
    }

    private void addDefaultCrashParam() {
        // This runs on a sub-thread, so these entries may appear only after inject has returned.
        // The injected services must already be set, which inject ensures by injecting before this
        // call.
        UIHandler.INSTANCE.runOnSubThread(() -> {
            putParam(KEY_DEVICE_ID, mDeviceService.getDcDeviceId());
            putParam(KEY_APP_KEY, mPackageService.getAppKey());
            putParam(KEY_USER_ID, mUserService.getUserId());
            putParam(KEY_SDK_VERSION, "3.2.11-rc.40");
            putParam(KEY_DEVICE_MODEL, Build.MODEL);
            putParam(KEY_DEVICE_BRAND, Build.BRAND);
            putParam(KEY_OS_VERSION, String.valueOf(Build.VERSION.SDK_INT));
            // The role id is added only when a cached role exists at this moment; a role cached
            // later is not picked up here.
            if (mGameInfoCacheService != null && mGameInfoCacheService.getCachedRoleInfo() != null) {
                putParam(KEY_ROLE_ID, mGameInfoCacheService.getCachedRoleInfo().roleId);
            }
        });
    }

    public static CrashLogAdditive getInstance() {
        return INSTANCE;
    }

    private void setupDefaultCrashHandle() {
        //转换异常信息
        final Thread.UncaughtExceptionHandler defaultUncaughtExceptionHandler =
                Thread.getDefaultUncaughtExceptionHandler();
        // The previous handler is captured when this method runs, and the new handler always
        // delegates to it afterwards.
        Thread.setDefaultUncaughtExceptionHandler((t, e) -> {
            try {
                String message = e.getMessage();
                Field detailMessage = Throwable.class.getDeclaredField("detailMessage");
                detailMessage.setAccessible(true);
                // The private detailMessage field is overwritten by reflection, so "boom" becomes
                // "boom\nDevice id\t: …\n…Caused by". If reflection fails, the exception keeps its
                // original message.
                detailMessage.set(e, message + "\n" + generateExtras() + "Caused by");
            } catch (Throwable ignored) {

            }

            // If no handler was installed before, the exception goes no further than this handler.
            if (defaultUncaughtExceptionHandler != null) {
                defaultUncaughtExceptionHandler.uncaughtException(t, e);
            }
        });
    }

    public String generateExtras() {
        // Each call refreshes the uptime. For example, with a start at 1000 ms elapsed and a call
        // at 6000 ms, the value is "5000ms".
        putParam(KEY_RUNNING_TIME, String.valueOf(SystemClock.elapsedRealtime() - appStartTime).concat(
                "ms"));
        putParam(KEY_CRASH_TIME, String.valueOf(System.currentTimeMillis()));
        StringBuilder builder = new StringBuilder();
        synchronized (this.mErrorArgs) {
            for (Map.Entry<String, String> entry : this.mErrorArgs.entrySet()) {
                // Entries with an empty key or value are left out. Lines follow HashMap iteration
                // order, not insertion order.
                if (!TextUtils.isEmpty(entry.getKey()) && !TextUtils.isEmpty(entry.getValue())) {
                    builder.append(entry.getKey()).append("\t: ").append(entry.getValue()).append("\n");
                }
            }
        }

        return builder.toString();
    }

    public void inject() {
        // The order matters: services are injected before the background collection uses them, and
        // the handler is installed only after a 200 ms delay.
        InjectUtil.Companion.inject(this);
        addDefaultCrashParam();
        UIHandler.INSTANCE.postDelay(this::setupDefaultCrashHandle, 200L);
    }

    public void putParam(String key, String value) {
        this.mErrorArgs.put(key, value);
    }
}
