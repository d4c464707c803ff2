/*
 * One shared Gson with default settings; Gson instances are thread-safe, so worker threads use it
 * too.
 */
package com.aq.sdk.base.utils.gson;

import com.google.gson.Gson;

public class GsonFactory {
    private static final Gson GSON = new Gson();

    public static Gson getSingletonGson() {
        return GSON;
    }
}
