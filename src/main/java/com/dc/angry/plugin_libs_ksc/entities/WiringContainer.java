/*
 * The hosts of one protocol (a Protocol name such as "HTTPS") in a Route.
 */
package com.dc.angry.plugin_libs_ksc.entities;

import java.util.List;

public class WiringContainer {
    public String protocol;
    public List<Wiring> hostList;
}
