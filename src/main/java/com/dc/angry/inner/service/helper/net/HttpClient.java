/*
 * Plain HTTP transport used by NetService: sends one request and reports to the callback. The
 * returned call lets the caller cancel it.
 */
package com.dc.angry.inner.service.helper.net;

import java.util.Map;

import okhttp3.Call;
import okhttp3.Callback;

public interface HttpClient {
    Call request(String url, Map<String, String> header, String contentType, byte[] body, boolean isPost, Callback callback);
}
