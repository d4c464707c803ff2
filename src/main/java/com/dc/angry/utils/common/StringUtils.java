/*
 * String checks.
 */
package com.dc.angry.utils.common;

import android.text.TextUtils;

import com.alibaba.fastjson.JSON;

public class StringUtils {

    /**
     * Known values that identify no device: the ANDROID_ID many emulators and old devices share.
     */
    private static final String[] DIRTY_IDS = {"9774d56d682e549c", "unknown", "null"};

    /**
     * True for an id that cannot tell devices apart: empty, only zeros and dashes (such as the
     * zeroed advertising id), or a known shared value.
     */
    public static boolean isDirtyDeviceId(String id) {
        if (TextUtils.isEmpty(id) || id.replaceAll("[0\\-\\s]", "").isEmpty()) {
            return true;
        }
        for (String dirty : DIRTY_IDS) {
            if (dirty.equalsIgnoreCase(id.trim())) {
                return true;
            }
        }
        return false;
    }

    /**
     * True for a JSON object or array text.
     */
    public static boolean isValidJson(String text) {
        return JSON.isValidObject(text) || JSON.isValidArray(text);
    }
}
