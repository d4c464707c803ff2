/*
 * Null-or-empty checks for strings, collections and arrays; each overload returns true for null.
 */
package com.dc.angry.utils.common;

import java.util.Collection;

public class EmptyUtil {

    /**
     * True only for null or the empty String: an empty list passed as Object gives false, because
     * only String equals "".
     */
    public static boolean isEmpty(Object obj) {
        return obj == null || "".equals(obj);
    }

    public static boolean isEmpty(String str) {
        return str == null || "".equals(str);
    }

    /**
     * Whitespace counts as empty only when trimming: "  " gives true with isTrim and false
     * without.
     */
    public static boolean isEmpty(String str, boolean isTrim) {
        if (isTrim) {
            return str == null || "".equals(str.trim());
        } else {
            return str == null || "".equals(str);
        }
    }

    public static boolean isEmpty(Collection<?> collection) {
        return collection == null || collection.size() == 0;
    }

    /**
     * Each array overload treats a zero-length array like null, so new int[0] and null both give
     * true.
     */
    public static boolean isEmpty(byte[] array) {
        return array == null || array.length == 0;
    }

    public static boolean isEmpty(char[] array) {
        return array == null || array.length == 0;
    }

    public static boolean isEmpty(double[] array) {
        return array == null || array.length == 0;
    }

    public static boolean isEmpty(float[] array) {
        return array == null || array.length == 0;
    }

    public static boolean isEmpty(int[] array) {
        return array == null || array.length == 0;
    }

    public static boolean isEmpty(long[] array) {
        return array == null || array.length == 0;
    }

    public static boolean isEmpty(Object[] array) {
        return array == null || array.length == 0;
    }

    public static boolean isEmpty(short[] array) {
        return array == null || array.length == 0;
    }

    public static boolean isEmpty(boolean[] array) {
        return array == null || array.length == 0;
    }
}
