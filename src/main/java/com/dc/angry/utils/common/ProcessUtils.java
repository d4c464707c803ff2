/*
 * Process helpers.
 */
package com.dc.angry.utils.common;

import android.os.Build;
import android.webkit.WebView;

public class ProcessUtils {

    /**
     * From Android 9 two processes of one app may not share a WebView data directory, so every
     * process but the main one gets its own, named after the process.
     */
    public static void compatWebView() {
        if (Build.VERSION.SDK_INT >= 28 && !com.blankj.utilcode.util.ProcessUtils.isMainProcess()) {
            WebView.setDataDirectorySuffix(com.blankj.utilcode.util.ProcessUtils.getCurrentProcessName());
        }
    }
}
