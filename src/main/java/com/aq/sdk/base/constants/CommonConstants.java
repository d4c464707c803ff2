package com.aq.sdk.base.constants;

/**
 * 公共常量
 */
public class CommonConstants {
    /** Marks a PayInfo.sdkParam that holds an order the server already created. */
    public static final String CODE_SDKORDER_SERVER = "sdk_order_server";
    /** The code of every successful server answer. */
    public static final String CODE_SUCCESS = "00000";
}
