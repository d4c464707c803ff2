/*
 * External storage ("SD card") helpers.
 */
package com.dc.angry.utils.common;

public class SDCardUtils {

    public static boolean isSDCardEnableByEnvironment() {
        return com.blankj.utilcode.util.SDCardUtils.isSDCardEnableByEnvironment();
    }

    public static String getSDCardPathByEnvironment() {
        return com.blankj.utilcode.util.SDCardUtils.getSDCardPathByEnvironment();
    }

    /**
     * True when external storage is mounted and has at least size bytes free.
     */
    public static boolean isSDCardEnough(long size) {
        return isSDCardEnableByEnvironment() && com.blankj.utilcode.util.SDCardUtils.getExternalAvailableSize() >= size;
    }
}
