/*
 * Top of the routes JSON: one Route per configured region.
 */
package com.dc.angry.plugin_libs_ksc.entities;

import java.util.List;

public class RouteHolder {
    public List<Route> gateway_config;
}
