/*
 * Lenient conversions for values read from servers and headers.
 */
package com.dc.angry.utils.common;

public class ConvertUtils {

    /**
     * A null or non-numeric string gives 0.
     */
    public static int s2i(String value) {
        try {
            return Integer.parseInt(value.trim());
        } catch (Exception e) {
            return 0;
        }
    }

    /**
     * Null becomes the empty string.
     */
    public static String notNull(String value) {
        return value == null ? "" : value;
    }
}
