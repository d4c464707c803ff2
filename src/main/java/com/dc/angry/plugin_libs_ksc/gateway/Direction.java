/*
 * Two-value direction enum; ALL lists both values in declaration order.
 */
package com.dc.angry.plugin_libs_ksc.gateway;

public enum Direction {
    IN, OUT;

    public static final Direction[] ALL = new Direction[]{IN, OUT};
}
