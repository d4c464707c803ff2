/*
 * One gateway host and its port.
 */
package com.dc.angry.plugin_libs_ksc.entities;

public class Wiring {
    public String default_host;
    public String default_port;
}
