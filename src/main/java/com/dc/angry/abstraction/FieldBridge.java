/*
 * Values handed between parts that do not know each other: the sub-channel id, appended to the
 * app key by the package service when set.
 */
package com.dc.angry.abstraction;

public class FieldBridge {
    public static String mSubChannelId;
}
