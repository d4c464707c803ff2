/*
 * Key-value storage in one private preferences file, ab_sdk. Missing keys read as "". apply makes
 * a value readable at once and writes it to disk in the background.
 */
package com.aq.sdk.base.utils.file;

import android.content.Context;
import android.content.SharedPreferences;

/**
 * SDK 本地存储
 */
public class SpUtil {
    private static SharedPreferences sp(Context context) {
        return context.getSharedPreferences("ab_sdk", Context.MODE_PRIVATE);
    }

    public static String getString(Context context, String key) {
        return sp(context).getString(key, "");
    }

    public static void putString(Context context, String key, String value) {
        sp(context).edit().putString(key, value).apply();
    }

    public static String getUserToken(Context context) {
        return getString(context, "user_token");
    }
}
