/*
 * Device identifiers and locale. The device id prefers the Android id and otherwise falls back to
 * a random UUID kept in SDK storage. The advertising id is fetched on a background thread and
 * cached, so getAdId returns "" until loadAdId has finished.
 */
package com.aq.sdk.base.utils;

import android.content.Context;
import android.provider.Settings;

import com.aq.sdk.base.utils.file.SpUtil;
import com.google.android.gms.ads.identifier.AdvertisingIdClient;

import java.util.Locale;

/**
 * 设备信息
 */
public class DeviceInfoUtil {
    public static String getAndroidId(Context context) {
        // Settings can return null here; it is turned into "" so callers only need to test for
        // empty.
        String id = Settings.Secure.getString(context.getContentResolver(), Settings.Secure.ANDROID_ID);
        return id == null ? "" : id;
    }

    /** The Android id, else an id made once for this installation. */
    public static String getDeviceId(Context context) {
        String id = getAndroidId(context);
        if (id.isEmpty()) {
            id = SpUtil.getString(context, "device_id");
            if (id.isEmpty()) {
                // Made once and stored under device_id, so later calls return the same value while
                // the app's data is kept.
                id = java.util.UUID.randomUUID().toString();
                SpUtil.putString(context, "device_id", id);
            }
        }
        return id;
    }

    /** The advertising id read by loadAdId; empty until then. */
    public static String getAdId(Context context) {
        return SpUtil.getString(context, "ad_id");
    }

    /** Reads the advertising id off the main thread and keeps it. */
    public static void loadAdId(Context context) {
        // The application context keeps the thread from holding on to an activity.
        Context app = context.getApplicationContext();
        new Thread(() -> {
            try {
                // The advertising id call blocks, hence the thread; on failure the error is only
                // logged and ad_id keeps its old value.
                SpUtil.putString(app, "ad_id", AdvertisingIdClient.getAdvertisingIdInfo(app).getId());
            } catch (Exception e) {
                LogUtil.iT("DeviceInfoUtil", "adId: " + e);
            }
        }).start();
    }

    public static String getLang(Context context) {
        Locale locale = context.getResources().getConfiguration().getLocales().get(0);
        // For example "en-US"; with no country set the result is "en-".
        return locale.getLanguage() + "-" + locale.getCountry();
    }
}
