/*
 * Keeps one flag, whether gateway traffic must be protected, in a static field mirrored to
 * preferences under "mustGatewayNetworkBeProtected"; until loadRemoteConfigFromLocal runs,
 * mustProtectNetwork returns false.
 */
package com.dc.angry.abstraction.compat;

import com.dc.angry.utils.sp.PreferManager;

public class RemoteCompatUtil {

    private RemoteCompatUtil() {
    }

    // 网络必须在gateway中代理, 值缓存在本地
    private static boolean sMustProtectNetwork;

    public static void loadRemoteConfigFromLocal() {
        sMustProtectNetwork = PreferManager.get("mustGatewayNetworkBeProtected", false);
    }

    public static boolean mustProtectNetwork() {
        return sMustProtectNetwork;
    }

    /**
     * Memory is updated before preferences, so readers see the new value at once and a later
     * reload keeps it.
     */
    public static void setProtectNetwork(boolean protect) {
        sMustProtectNetwork = protect;
        PreferManager.set("mustGatewayNetworkBeProtected", protect);
    }
}
