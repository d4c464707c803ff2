/*
 * Config switch test and URL encoding. toUrlEncoded form-encodes in UTF-8 and treats null as
 * empty, so "a b&c" becomes "a+b%26c".
 */
package com.aq.sdk.base.utils;

import java.io.UnsupportedEncodingException;
import java.net.URLEncoder;

public class CommonUtils {
    /** A config switch is on when its value is 1. */
    public static boolean getOpen(int value) {
        return value == 1;
    }

    public static String toUrlEncoded(String value) {
        try {
            return URLEncoder.encode(value == null ? "" : value, "UTF-8");
        } catch (UnsupportedEncodingException e) {
            return "";
        }
    }
}
