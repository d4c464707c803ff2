/*
 * The config OkHttpNetClient.init parses: game and keys, plus routes, itself a JSON string of a
 * RouteHolder.
 */
package com.dc.angry.plugin_libs_ksc.entities;

public class GatewayInfo {
    public String gameId;
    public String gwKey;
    public String appKey;
    public String routes;
}
