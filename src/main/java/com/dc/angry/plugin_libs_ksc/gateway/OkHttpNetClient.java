/*
 * Sends JSON POST requests to a gateway through whichever configured host answers. init parses the
 * config into gatewayInfo, collects HTTPS and DCDN hosts into wirings, and builds an OkHttp client
 * with logging, a Gw-Key header and 10-second timeouts. post reuses activeWiring when a host has
 * answered before; otherwise it sends to every wiring at once. A shared flag lets only the first
 * answer, or the last failure, reach the callback. A reply makes its wiring the active one, while
 * a timeout on it clears it.
 */
package com.dc.angry.plugin_libs_ksc.gateway;

import android.text.TextUtils;
import android.util.Pair;

import com.alibaba.fastjson.JSON;
import com.alibaba.fastjson.JSONArray;
import com.alibaba.fastjson.JSONObject;
import com.dc.angry.plugin_libs_ksc.IKSNetClient;
import com.dc.angry.plugin_libs_ksc.entities.GatewayInfo;
import com.dc.angry.plugin_libs_ksc.entities.Route;
import com.dc.angry.plugin_libs_ksc.entities.RouteHolder;
import com.dc.angry.plugin_libs_ksc.entities.Wiring;
import com.dc.angry.plugin_libs_ksc.entities.WiringContainer;
import com.dc.angry.plugin_libs_ksc.interceptor.KSInterceptor;
import com.dc.angry.plugin_libs_ksc.interceptor.KSLogInterceptor;
import com.dc.angry.plugin_libs_ksc.interceptor.KSLogLevel;

import java.io.IOException;
import java.net.SocketTimeoutException;
import java.util.ArrayList;
import java.util.List;
import java.util.concurrent.TimeUnit;
import java.util.concurrent.atomic.AtomicBoolean;
import java.util.concurrent.atomic.AtomicInteger;

import okhttp3.Call;
import okhttp3.Callback;
import okhttp3.MediaType;
import okhttp3.OkHttpClient;
import okhttp3.Request;
import okhttp3.RequestBody;
import okhttp3.Response;

public class OkHttpNetClient implements IKSNetClient {

    /**
     * This process-wide instance is created at class load, and callers such as KSRemoteKeyReceiver
     * use it directly.
     */
    public static IKSNetClient instance;

    static {
        instance = new OkHttpNetClient();
    }
    /**
     * Holds the hosts gathered by init; post fails with code 12000 while this list is empty.
     */
    public final List<Wiring> wirings;
    public GatewayInfo gatewayInfo;
    public OkHttpClient httpClient;
    public boolean gwKeyEmpty;
    /**
     * The wiring that last delivered a response, or null before any answer or after that wiring
     * timed out.
     */
    public Wiring activeWiring;

    public OkHttpNetClient() {
        wirings = new ArrayList<>();
    }

    @Override
    public String getGameId() {
        if (gatewayInfo == null) {
            return "";
        }
        return gatewayInfo.gameId;
    }

    @Override
    public void init(String config, boolean testMode) {
        final KSLogInterceptor loggingInterceptor = new KSLogInterceptor();
        // routes is a JSON string inside the config, so it is parsed a second time into a
        // RouteHolder; a null result skips the host loop.
        gatewayInfo = JSON.parseObject(config, GatewayInfo.class);
        RouteHolder routeHolder = JSON.parseObject(gatewayInfo.routes, RouteHolder.class);
        gwKeyEmpty = TextUtils.isEmpty(gatewayInfo.gwKey);
        wirings.clear();
        activeWiring = null;
        for (int i = 0; routeHolder != null && i < routeHolder.gateway_config.size(); i++) {
            Route route = routeHolder.gateway_config.get(i);
            for (int j = 0; route.routeList != null && j < route.routeList.size(); j++) {
                WiringContainer wiringContainer = route.routeList.get(j);
                // Only HTTPS and DCDN route entries contribute hosts; DCRPC and WEBSOCKET entries
                // are ignored.
                if (wiringContainer.protocol.equals(Protocol.HTTPS.name()) || wiringContainer.protocol.equals(Protocol.DCDN.name())) {
                    if (wiringContainer.hostList != null) {
                        wirings.addAll(wiringContainer.hostList);
                    }
                }
            }
        }
        // the Gw-Key header is only sent when a gateway key is configured
        final KSInterceptor interceptor = new KSInterceptor()
            .addHeader(!gwKeyEmpty, "Gw-Key", gatewayInfo.gwKey);
        // Full request logging happens only in test mode.
        loggingInterceptor.setLogLevel(testMode ? KSLogLevel.FULL : KSLogLevel.NONE);
        
        httpClient = new OkHttpClient.Builder()
            .addInterceptor(loggingInterceptor)
            .addInterceptor(interceptor)
            .connectTimeout(10, TimeUnit.SECONDS)
            .callTimeout(10, TimeUnit.SECONDS)
            .readTimeout(10, TimeUnit.SECONDS)
            .writeTimeout(10, TimeUnit.SECONDS)
            .build();
    }

    @Override
    public void post(String path, byte[] data, Pair<String, String>[] headers, KSNetCallback callback) {
        if (wirings.size() == 0) {
            callback.onFailure(12000, "no wiring configured, please check!");
            return;
        }
        // One flag per post call is shared by every request it starts, so a race over several
        // wirings reports only once; a failure is reported only when no request is left to answer.
        final AtomicBoolean doneNow = new AtomicBoolean(false);
        Wiring lastWiring = activeWiring;
        if (lastWiring != null) {
            postToWiring(lastWiring, path, data, headers, doneNow, new AtomicInteger(1), callback);
            return;
        }

        // no known working wiring yet: race all of them, the first answer wins
        final AtomicInteger pending = new AtomicInteger(wirings.size());
        for (Wiring wiring : wirings) {
            postToWiring(wiring, path, data, headers, doneNow, pending, callback);
        }
    }

    @Override
    public boolean isGwKeyEmpty() {
        return gwKeyEmpty;
    }

    @Override
    public String getAppKey() {
        if (gatewayInfo == null) {
            return "";
        }
        return gatewayInfo.appKey;
    }

    /**
     * Runs the action only for a caller that finds the flag unset, so later responses or failures
     * of the same post are dropped.
     */
    public final void runOnce(AtomicBoolean doneNow, Runnable runnable) {
        if (doneNow.compareAndSet(false, true)) {
            runnable.run();
        }
    }

    public final void postToWiring(final Wiring wiring, String path, byte[] data, Pair<String, String>[] headers
        , final AtomicBoolean doneByOne, final AtomicInteger pending, final KSNetCallback callback) {
        final String baseUrl = wiring.default_host.startsWith("http")
            ? wiring.default_host : "https://" + wiring.default_host + (wiring.default_host.matches(".*:[0-9]+?.*") ? "" : (":" + wiring.default_port));
        final String fullPath = baseUrl + (baseUrl.endsWith("/") ? "" : "/") + path;
        // Gw-Nonce is 32 random letters or digits from randomNonce, then an @, then the current
        // time in milliseconds.
        Request.Builder builder = new Request.Builder()
            .header("Gw-Nonce", randomNonce() + "@" + System.currentTimeMillis())
            .url(fullPath)
            .post(RequestBody.create(MediaType.get("application/json; charset=utf-8"), data));
        // Extra headers with empty values are skipped, and header() replaces any earlier value of
        // the same name.
        if (headers != null) {
            for (Pair<String, String> header : headers) {
                if (!TextUtils.isEmpty(header.second)) {
                    builder.header(header.first, header.second);
                }
            }
        }
        Request request = builder.build();
        httpClient.newCall(request).enqueue(new Callback() {
            @Override
            public void onFailure(Call call, IOException e) {
                if (pending.decrementAndGet() > 0) {
                    return;
                }
                runOnce(doneByOne, () -> {
                    // Only a timeout drops the active wiring, so the next post races all wirings
                    // again; other failures keep it.
                    if (e instanceof SocketTimeoutException) {
                        if (activeWiring == wiring) {
                            activeWiring = null;
                        }
                    }
                    callback.onFailure(12001, e.getMessage());
                });
            }

            @Override
            public void onResponse(Call call, final okhttp3.Response response) {
                runOnce(doneByOne, () -> {
                    // Any HTTP response, even one with an error status, makes this wiring the
                    // active one.
                    if (activeWiring != wiring) {
                        activeWiring = wiring;
                    }
                    final int httpCode = response.code();
                    // The Gw-Info header, not the body, supplies the error text passed to the
                    // callback.
                    final String respBody = response.headers().get("Gw-Info");
                    if (!response.isSuccessful()) {
                        callback.onFailure(httpCode, respBody != null ? respBody : response.message());
                        return;
                    }
                    final String gwCode = response.headers().get("Gw-Code");
                    // A missing Gw-Code counts as success; any value other than 1 is reported as a
                    // failure, with that number as the code.
                    if (gwCode != null && !gwCode.equals("1")) {
                        callback.onFailure(Integer.parseInt(gwCode), respBody);
                        return;
                    }
                    String result = "";
                    if (response.body() != null) {
                        try {
                            // The success payload is data.configs, itself a JSON string whose
                            // signs array is returned re-serialised. A missing, empty or "null"
                            // configs value, or any parse error, yields an empty string.
                            JSONObject jsonObject = JSON.parseObject(response.body().string());
                            final String configs = jsonObject.getJSONObject("data").getString("configs");
                            if (!TextUtils.isEmpty(configs) && !configs.equalsIgnoreCase("null")) {
                                JSONArray signs = JSON.parseObject(configs).getJSONArray("signs");
                                result = signs.toJSONString();
                            }
                        } catch (Exception e) {
                            result = "";
                        }
                    }
                    callback.onSuccess(result);
                });
                if (response.body() != null) {
                    response.body().close();
                }
            }
        });
    }

    public final String randomNonce() {
        String source = "abcdefghijklmnopqrstuvwxyzABCDEFGHIJKLMNOPQRSTUVWXYZ0123456789";
        int length = 32;
        char[] ret = new char[length];
        for (int i = 0; i < length; i++) {
            ret[i] = source.charAt((int) (Math.random() * source.length()));
        }
        return new String(ret);
    }
}
