/*
 * Holds the Application the SDK runs in; handed on to utilcode's Utils, which the other helpers
 * here delegate to.
 */
package com.dc.angry.utils.common;

import android.app.Application;

public class Utils {

    public static void init(Application app) {
        com.blankj.utilcode.util.Utils.init(app);
    }

    public static Application getApp() {
        return com.blankj.utilcode.util.Utils.getApp();
    }
}
