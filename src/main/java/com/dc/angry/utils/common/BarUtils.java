/*
 * System bar helpers.
 */
package com.dc.angry.utils.common;

import android.app.Activity;

public class BarUtils {

    /**
     * Forwards to the library's BarUtils, named in full because this class has the same simple
     * name.
     */
    public static void setNavBarVisibility(Activity activity, boolean isVisible) {
        com.blankj.utilcode.util.BarUtils.setNavBarVisibility(activity, isVisible);
    }
}
