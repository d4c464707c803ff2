/*
 * Turns an encrypted config object into plain JSON text. Entries "0" through "6" each hold Base64
 * text. "0" builds a DcConf, and three getConf calls each receive a one-slot output array plus the
 * decoded pairs ("1","2"), ("3","4") and ("5","6"). Only the third output decides success; when it
 * is null, the error strings of all three rounds are gathered into the exception message.
 */
package com.dc.angry.dispatcher.config.util;

import android.util.Base64;

import com.alibaba.fastjson.JSONObject;
import com.dc.ee.dcconf.DcConf;

public class DcConfDecoder {

    // Runs three decoding rounds; the payload of the last round is the plain JSON.
    public static String decryptConfig(JSONObject context) {
        // Callers check hasRootKey first, so "0" is present when this runs.
        DcConf index = new DcConf(base64Decode(context.getString("0")));
        // Single-element arrays serve as out-parameters that getConf fills.
        byte[][] OUT1 = new byte[1][];
        byte[][] OUT2 = new byte[1][];
        byte[][] OUT3 = new byte[1][];
        String err1 = null;
        String err2 = null;
        String err3 = null;
        err1 = index.getConf(OUT1, decodePart1(context), decodePart2(context));
        err2 = index.getConf(OUT2, decodePart3(context), decodePart4(context));
        err3 = index.getConf(OUT3, decodePart5(context), decodePart6(context));
        // The rounds run in fixed order, and the first two outputs are never read here.
        byte[] result = OUT3[0];
        if (result == null) {
            throw new RuntimeException("config failed,info=["
                    + "err1:" + err1 + ","
                    + "err2:" + err2 + ","
                    + "err3:" + err3 + "]"
            );
        }
        // Bytes are decoded with the platform default charset.
        String plainJson = new String(result);
        return plainJson;
    }

    public static byte[] base64Decode(String base64Str) {
        return Base64.decode(base64Str, Base64.DEFAULT);
    }

    public static byte[] decodePart1(JSONObject jsonObject) {
        return base64Decode(jsonObject.getString("1"));
    }

    public static byte[] decodePart2(JSONObject jsonObject) {
        return base64Decode(jsonObject.getString("2"));
    }

    public static byte[] decodePart3(JSONObject jsonObject) {
        return base64Decode(jsonObject.getString("3"));
    }

    public static byte[] decodePart4(JSONObject jsonObject) {
        return base64Decode(jsonObject.getString("4"));
    }

    public static byte[] decodePart5(JSONObject jsonObject) {
        return base64Decode(jsonObject.getString("5"));
    }

    public static byte[] decodePart6(JSONObject jsonObject) {
        return base64Decode(jsonObject.getString("6"));
    }

    // Whether the config carries the root entry "0", i.e. is encrypted
    public static boolean hasRootKey(JSONObject jsonObject) {
        // getString returns null only when the entry is absent, so any present "0" value, even an
        // empty one, counts as encrypted.
        return jsonObject.getString("0") != null;
    }
}
