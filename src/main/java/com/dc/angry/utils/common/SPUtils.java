/*
 * The app's plain key-value store (utilcode's default SharedPreferences file).
 */
package com.dc.angry.utils.common;

public class SPUtils {

    public static com.blankj.utilcode.util.SPUtils getInstance() {
        return com.blankj.utilcode.util.SPUtils.getInstance();
    }
}
