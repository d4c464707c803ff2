/*
 * How much KSLogInterceptor writes: everything or nothing.
 */
package com.dc.angry.plugin_libs_ksc.interceptor;

public enum KSLogLevel {
    NONE, FULL
}
