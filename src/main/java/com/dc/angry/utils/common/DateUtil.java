/*
 * Date formatting in the device's zone, and the current timestamp.
 */
package com.dc.angry.utils.common;

import com.blankj.utilcode.util.TimeUtils;

import java.util.Date;

public class DateUtil {

    public static String date(Date date, String pattern) {
        return TimeUtils.date2String(date, pattern);
    }

    public static String date(long millis, String pattern) {
        return TimeUtils.millis2String(millis, pattern);
    }

    /**
     * The current time in the given pattern.
     */
    public static String date(String pattern) {
        return TimeUtils.millis2String(System.currentTimeMillis(), pattern);
    }

    /**
     * ISO-8601 with milliseconds and zone offset, such as 2024-05-01T10:20:30.123+08:00.
     */
    public static String getISO8601Timestamp(Date date) {
        return TimeUtils.date2String(date, "yyyy-MM-dd'T'HH:mm:ss.SSSXXX");
    }

    /**
     * The current time in seconds when inSeconds is true, otherwise in milliseconds.
     */
    public static long timestamp(boolean inSeconds) {
        long now = TimeUtils.getNowMills();
        return inSeconds ? now / 1000 : now;
    }
}
