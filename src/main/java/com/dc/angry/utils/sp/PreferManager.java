/*
 * Typed preference stores over SharedPreferences: the default store (also reached through the
 * static methods) and a store for device identity. A value comes back with the type it was saved
 * with, or the caller's default when the key is absent.
 */
package com.dc.angry.utils.sp;

import android.content.Context;
import android.content.SharedPreferences;

import com.dc.angry.utils.common.Utils;

public class PreferManager {

    private static final Store DEFAULT = new Store("dc_prefer_default");
    private static final Store DEVICE = new Store("dc_prefer_device");

    public static Store useDefault() {
        return DEFAULT;
    }

    public static Store useDevice() {
        return DEVICE;
    }

    public static <T> T get(String key, T defValue) {
        return DEFAULT.get(key, defValue);
    }

    public static void set(String key, Object value) {
        DEFAULT.set(key, value);
    }

    public static <T> T remove(String key, T defValue) {
        return DEFAULT.remove(key, defValue);
    }

    public static class Store {
        private final String mName;

        Store(String name) {
            mName = name;
        }

        private SharedPreferences sp() {
            return Utils.getApp().getSharedPreferences(mName, Context.MODE_PRIVATE);
        }

        @SuppressWarnings("unchecked")
        public <T> T get(String key, T defValue) {
            Object value = sp().getAll().get(key);
            return value == null ? defValue : (T) value;
        }

        /**
         * Strings, numbers and booleans keep their type; null removes the key and anything else is
         * saved as its text.
         */
        public void set(String key, Object value) {
            SharedPreferences.Editor editor = sp().edit();
            if (value == null) {
                editor.remove(key);
            } else if (value instanceof Boolean) {
                editor.putBoolean(key, (Boolean) value);
            } else if (value instanceof Integer) {
                editor.putInt(key, (Integer) value);
            } else if (value instanceof Long) {
                editor.putLong(key, (Long) value);
            } else if (value instanceof Float) {
                editor.putFloat(key, (Float) value);
            } else {
                editor.putString(key, String.valueOf(value));
            }
            editor.apply();
        }

        /**
         * Removes the key and answers the value it had, or defValue.
         */
        public <T> T remove(String key, T defValue) {
            T old = get(key, defValue);
            sp().edit().remove(key).apply();
            return old;
        }
    }
}
