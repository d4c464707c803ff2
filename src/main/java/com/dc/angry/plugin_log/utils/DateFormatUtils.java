/*
 * Formats a Date as a timestamp with milliseconds and zone offset, always in the Asia/Shanghai
 * zone whatever the device zone is.
 */
package com.dc.angry.plugin_log.utils;



import java.text.DateFormat;
import java.text.SimpleDateFormat;
import java.util.Date;
import java.util.Locale;
import java.util.TimeZone;

public class DateFormatUtils {

    public static String formatShanghaiTime(Date date) {

        TimeZone shanghaiTimeZone = TimeZone.getTimeZone("Asia/Shanghai");

        // A new formatter is built on each call, so no SimpleDateFormat instance, which is not
        // thread-safe, is shared between callers.
        DateFormat dateFormat = new SimpleDateFormat("yyyy-MM-dd'T'HH:mm:ss.SSSZZZZZ", Locale.CHINA);

        dateFormat.setTimeZone(shanghaiTimeZone);

        return dateFormat.format(date);
    }
}
