/*
 * Network state, read through the connectivity service (needs ACCESS_NETWORK_STATE).
 */
package com.dc.angry.utils.common;

public class NetworkUtils {

    public static boolean isConnected() {
        return com.blankj.utilcode.util.NetworkUtils.isConnected();
    }

    /**
     * NETWORK_WIFI, NETWORK_4G, NETWORK_NO and so on; callers send its name.
     */
    public static com.blankj.utilcode.util.NetworkUtils.NetworkType getNetworkType() {
        return com.blankj.utilcode.util.NetworkUtils.getNetworkType();
    }
}
