/*
 * Tag an OkHttp gateway request carries so interceptors know whether it is a heartbeat probe and
 * whether it goes to a Traefik gateway.
 */
package com.dc.angry.plugin_libs_ksc.interceptor;

public class KSRequestTag {
    private final boolean isHeartbeat;
    private final boolean isTraefik;

    public KSRequestTag(boolean isHeartbeat, boolean isTraefik) {
        this.isHeartbeat = isHeartbeat;
        this.isTraefik = isTraefik;
    }

    public boolean isHeartbeat() {
        return isHeartbeat;
    }

    public boolean isTraefik() {
        return isTraefik;
    }
}
