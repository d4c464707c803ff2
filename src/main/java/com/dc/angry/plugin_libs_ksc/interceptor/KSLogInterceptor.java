/*
 * Logs each request and its response (or failure) under the tag "KSLogger" when the level is
 * FULL; at NONE it only passes the request on.
 */
package com.dc.angry.plugin_libs_ksc.interceptor;

import android.util.Log;

import java.io.IOException;

import okhttp3.Interceptor;
import okhttp3.Request;
import okhttp3.Response;

public class KSLogInterceptor implements Interceptor {
    private static final String TAG = "KSLogger";
    private volatile KSLogLevel logLevel = KSLogLevel.NONE;

    public void setLogLevel(KSLogLevel logLevel) {
        this.logLevel = logLevel;
    }

    @Override
    public Response intercept(Chain chain) throws IOException {
        Request request = chain.request();
        if (logLevel != KSLogLevel.FULL) {
            return chain.proceed(request);
        }
        Log.d(TAG, "--> " + request.method() + " " + request.url() + "\n" + request.headers());
        long start = System.currentTimeMillis();
        try {
            Response response = chain.proceed(request);
            Log.d(TAG, "<-- " + response.code() + " " + request.url() + " (" + (System.currentTimeMillis() - start) + "ms)\n" + response.headers());
            return response;
        } catch (IOException e) {
            Log.d(TAG, "<-- FAILED " + request.url() + ": " + e);
            throw e;
        }
    }
}
