/*
 * The gateway protocols, in the order of plugin_libs_ksc's Protocol; the connector's degrade walk
 * follows this order (HTTPS, DCDN, then DCRPC, the TCP gateway).
 */
package com.dc.angry.abstraction.gateway.bean;

public enum ProtocolType {
    DCRPC, HTTPS, DCDN, WEBSOCKET
}
