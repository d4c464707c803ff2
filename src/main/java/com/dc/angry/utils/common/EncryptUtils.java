/*
 * Digest helpers.
 */
package com.dc.angry.utils.common;

public class EncryptUtils {

    /**
     * The MD5 of the UTF-8 text as 32 upper-case hex digits.
     */
    public static String encryptMD5ToString(String data) {
        return com.blankj.utilcode.util.EncryptUtils.encryptMD5ToString(data);
    }
}
