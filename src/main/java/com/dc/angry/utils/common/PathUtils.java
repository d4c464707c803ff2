/*
 * Path helpers.
 */
package com.dc.angry.utils.common;

import android.text.TextUtils;

public class PathUtils {

    /**
     * Joins the service path and the HTTP path the way the request URL is built: each non-empty
     * part gets one leading "/", so ("pay", "order/Create") and ("/pay", "/order/Create") both give
     * "/pay/order/Create".
     */
    public static String formatHttpRoute(String servicePath, String httpPath) {
        StringBuilder route = new StringBuilder();
        for (String part : new String[]{servicePath, httpPath}) {
            if (!TextUtils.isEmpty(part)) {
                if (!part.startsWith("/")) route.append("/");
                route.append(part);
            }
        }
        return route.toString();
    }
}
