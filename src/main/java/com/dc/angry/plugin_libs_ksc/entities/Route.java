/*
 * One region of the routes JSON, with a host list per protocol.
 */
package com.dc.angry.plugin_libs_ksc.entities;

import java.util.List;

public class Route {
    public List<WiringContainer> routeList;
}
