/*
 * Performs HTTP requests and file downloads as cancellable tasks. httpGet and httpPost share one
 * path that reads the content type from the headers, sends the request through an OkHttp-based
 * client and completes the task from the client's callback, turning I/O and body-reading failures
 * into NET_REQUEST_FAILED. download delegates to DownloadService, exposes live progress through a
 * getter, and forwards cancellation to whatever cancel action the download supplies.
 */
package com.dc.angry.inner.service.external;

import android.text.TextUtils;

import com.dc.angry.api.service.external.INetService;
import com.dc.angry.base.apt.ano.ServiceProvider;
import com.dc.angry.base.arch.Try;
import com.dc.angry.base.arch.action.Action0;
import com.dc.angry.base.arch.action.Action1;
import com.dc.angry.base.arch.func.Func0;
import com.dc.angry.base.task.ITask;
import com.dc.angry.base.task.Tasker;
import com.dc.angry.inner.service.helper.net.DownloadService;
import com.dc.angry.inner.service.helper.net.HttpClient;
import com.dc.angry.inner.service.helper.net.OkHttpClientImpl;
import com.dc.angry.utils.log.Agl;

import java.io.IOException;
import java.util.HashMap;
import java.util.List;
import java.util.Map;
import java.util.concurrent.atomic.AtomicReference;

import okhttp3.Call;
import okhttp3.Callback;
import okhttp3.Response;

@ServiceProvider(INetService.class)
public class NetService implements INetService {

    private final HttpClient httpClient = new OkHttpClientImpl();

    @Override
    public ITask<HttpReturnInfo> httpGet(HttpRequestInfo requestInfo) {
        // The request object itself is changed, so the caller's HttpRequestInfo keeps method GET
        // afterwards.
        requestInfo.method = "GET";
        return httpPost(requestInfo);
    }

    @Override
    public ITask<HttpReturnInfo> httpPost(final HttpRequestInfo requestInfo) {
        // Checked before any task is built, so a bad request fails at once without any network
        // work.
        if (requestInfo == null || TextUtils.isEmpty(requestInfo.url)) {
            return Tasker.error(NetExFactory.NET_HTTP_PARAMS_ERROR.create());
        }

        return Tasker.empty()
                .<HttpReturnInfo>hookMap(((ignored, await, cancellation) -> {
                    // The first header whose key is contentType or content_type, ignoring case, is
                    // used; without one the content type stays empty.
                    String contentType = "";
                    if (requestInfo.header != null) {
                        for (Map.Entry<String, String> entry : requestInfo.header.entrySet()) {
                            if ("contentType".equalsIgnoreCase(entry.getKey()) || "content_type".equalsIgnoreCase(entry.getKey())) {
                                contentType = entry.getValue();
                                break;
                            }
                        }
                    } else {
                        // A null header map is replaced in the request object itself, so the
                        // client always receives a map.
                        requestInfo.header = new HashMap<>();
                    }

                    // Only the exact string POST sends a POST; GET or any other value sends false.
                    boolean method = "POST".equals(requestInfo.method);
                    Agl.lm("request params = " + requestInfo.body);

                    final Call call = httpClient.request(requestInfo.url, requestInfo.header, contentType, requestInfo.body.getBytes(), method, new Callback() {
                        @Override
                        public void onFailure(Call ignored, IOException e) {
                            await.onError(NetExFactory.NET_REQUEST_FAILED.create(e));
                        }

                        @Override
                        public void onResponse(Call ignored, Response response) {
                            try {
                                String result = "";
                                if (response.body() != null) {
                                    result = response.body().string();
                                }
                                Agl.lm("url = " + requestInfo.url + " response = " + result);
                                Map<String, String> headerMap = new HashMap<>();
                                for (Map.Entry<String, List<String>> entry : response.headers().toMultimap().entrySet()) {
                                    // Headers with several values keep only the first one.
                                    headerMap.put(entry.getKey(), entry.getValue().get(0));
                                }
                                HttpReturnInfo httpReturnInfo = new HttpReturnInfo(result, headerMap);
                                await.onSuccess(httpReturnInfo);
                            } catch (Exception e) {
                                await.onError(NetExFactory.NET_REQUEST_FAILED.create(e));
                            }
                        }
                    });
                    // Cancelling the task cancels the underlying HTTP call.
                    cancellation.action(call::cancel);

                })).toTask();

    }

    @Override
    public ITask<Try<Boolean, DownloadError>> download(DownloadInfo requestInfo, Action1<Func0<DownloadProgress>> progressAction) {
        if (requestInfo == null || requestInfo.paramInvalid()) {
            return Tasker.error(NetExFactory.NET_DOWNLOAD_PARAMS_ERROR.create());
        }
        // Any failure in this chain, including one reported by DownloadService, is wrapped as
        // NET_DOWNLOAD_FAILED.
        return Tasker.empty().<Try<Boolean, DownloadError>>hookMap((ignored, await, cancellation) -> {
            // Progress reads (-1, -1) until the download reports its first update; the
            // AtomicReference lets the getter see later values.
            AtomicReference<DownloadProgress> progress = new AtomicReference<>(new DownloadProgress(-1L, -1L));
            AtomicReference<Action0> cancelAfter = new AtomicReference<>();
            Func0<DownloadProgress> progressFun = progress::get;
            DownloadService.download(requestInfo, cancelAfter::set, progress::set).await(await);
            // The progress getter is handed over only after the download has been started, and a
            // null progressAction is allowed.
            if (progressAction != null) {
                progressAction.call(progressFun);
            }

            // The download may supply its cancel action later, or never, so the reference is
            // checked for null when cancellation happens.
            cancellation.action(() -> {
                Action0 action0 = cancelAfter.get();
                if (action0 != null) {
                    action0.call();
                }
            });
        }).doOnError(it -> Tasker.error(NetExFactory.NET_DOWNLOAD_FAILED.create(it))).toTask();
    }
}
