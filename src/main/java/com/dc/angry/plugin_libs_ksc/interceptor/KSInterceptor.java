/*
 * Adds the headers collected through addHeader to every request it sees; a header whose condition
 * is false when added is left out.
 */
package com.dc.angry.plugin_libs_ksc.interceptor;

import java.io.IOException;
import java.util.LinkedHashMap;
import java.util.Map;

import okhttp3.Interceptor;
import okhttp3.Request;
import okhttp3.Response;

public class KSInterceptor implements Interceptor {
    private final Map<String, String> headers = new LinkedHashMap<>();

    public KSInterceptor addHeader(boolean when, String name, String value) {
        if (when) {
            headers.put(name, value);
        }
        return this;
    }

    @Override
    public Response intercept(Chain chain) throws IOException {
        Request.Builder builder = chain.request().newBuilder();
        for (Map.Entry<String, String> header : headers.entrySet()) {
            builder.header(header.getKey(), header.getValue());
        }
        return chain.proceed(builder.build());
    }
}
