/*
 * Info logs whose tag carries an AbSdk- prefix; a null message is logged as "null".
 */
package com.aq.sdk.base.utils;

import android.util.Log;

/**
 * 日志
 */
public class LogUtil {
    public static void iT(String tag, String msg) {
        Log.i("AbSdk-" + tag, String.valueOf(msg));
    }
}
