/*
 * Names the thread that runs a gateway call after the request's path while the call runs, so
 * thread dumps and logs show which request a thread serves; the old name is put back after.
 */
package com.dc.angry.abstraction.gateway.transmitter.okhttp;

import java.io.IOException;

import okhttp3.Interceptor;
import okhttp3.Response;

public class ThreadNameInterceptor implements Interceptor {
    @Override
    public Response intercept(Chain chain) throws IOException {
        Thread thread = Thread.currentThread();
        String oldName = thread.getName();
        thread.setName("gateway-http " + chain.request().url().encodedPath());
        try {
            return chain.proceed(chain.request());
        } finally {
            thread.setName(oldName);
        }
    }
}
