/*
 * Platform names sent in the "platform" field of remote-config requests.
 */
package com.dc.angry.plugin_libs_ksc;

public interface KSNetPlatform {
    String ANDROID = "android";
}
