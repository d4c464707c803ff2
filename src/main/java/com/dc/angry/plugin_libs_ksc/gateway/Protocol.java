/*
 * Route protocols; OkHttpNetClient accepts hosts only from HTTPS and DCDN entries.
 */
package com.dc.angry.plugin_libs_ksc.gateway;

public enum Protocol {
    DCRPC, HTTPS, DCDN, WEBSOCKET;
    public static final Protocol[] ALL = new Protocol[]{DCRPC, HTTPS, DCDN, WEBSOCKET};
}
