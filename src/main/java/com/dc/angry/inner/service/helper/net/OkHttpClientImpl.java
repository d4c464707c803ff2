/*
 * HttpClient on OkHttp. A POST carries the body with the given content type; a GET sends none.
 */
package com.dc.angry.inner.service.helper.net;

import java.util.Map;

import okhttp3.Call;
import okhttp3.Callback;
import okhttp3.MediaType;
import okhttp3.OkHttpClient;
import okhttp3.Request;
import okhttp3.RequestBody;

public class OkHttpClientImpl implements HttpClient {
    /**
     * A single OkHttpClient serves all requests from this instance, so they share its connection
     * pool and dispatcher.
     */
    private final OkHttpClient client = new OkHttpClient();

    @Override
    public Call request(String url, Map<String, String> header, String contentType, byte[] body, boolean isPost, Callback callback) {
        Request.Builder builder = new Request.Builder().url(url);
        // header must not be null; every entry is added as a request header.
        for (Map.Entry<String, String> entry : header.entrySet()) {
            builder.addHeader(entry.getKey(), entry.getValue());
        }
        if (isPost) {
            // A null or empty content type gives a null MediaType, so the body is sent without a
            // Content-Type; MediaType.parse also returns null for an unparsable string.
            builder.post(RequestBody.create(body, contentType == null || contentType.isEmpty() ? null : MediaType.parse(contentType)));
        } else {
            builder.get();
        }
        Call call = client.newCall(builder.build());
        // enqueue returns at once and the callback runs later on an OkHttp thread; the returned
        // call can cancel it.
        call.enqueue(callback);
        return call;
    }
}
