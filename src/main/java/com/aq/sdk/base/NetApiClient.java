/*
 * Thin JSON client for the publishing server. Each call serializes its body with the shared Gson
 * on the caller's thread, then runs the HTTP POST on a cached pool. The answer is parsed into a
 * ResponseResult of the given type and handed back on the main looper. Every request ends in one
 * main-thread call to either onSuccess or onFailed. URLs are built from the host and app id
 * AbSdkImpl holds when the call is made.
 */
package com.aq.sdk.base;

import android.content.Context;
import android.os.Handler;
import android.os.Looper;

import com.aq.sdk.base.interfaces.ITaskListener;
import com.aq.sdk.base.model.ResponseResult;
import com.aq.sdk.base.pay.model.BaseVerifyInfo;
import com.aq.sdk.base.pay.model.OrderRequestData;
import com.aq.sdk.base.pay.model.ThirdOrderResponseData;
import com.aq.sdk.base.utils.LogUtil;
import com.aq.sdk.base.utils.gson.GsonFactory;
import com.aq.sdk.internal.AbSdkImpl;
import com.google.gson.JsonObject;
import com.google.gson.reflect.TypeToken;

import java.io.ByteArrayOutputStream;
import java.io.InputStream;
import java.io.OutputStream;
import java.lang.reflect.Type;
import java.net.HttpURLConnection;
import java.net.URL;
import java.nio.charset.StandardCharsets;
import java.util.concurrent.ExecutorService;
import java.util.concurrent.Executors;

/**
 * 发行服务端接口：JSON POST 到 {host}/sdk/...，在子线程请求，主线程回调
 */
public class NetApiClient {
    private static final String TAG = "NetApiClient";
    /**
     * The cached pool makes new threads as needed and reuses idle ones, so parallel requests are
     * not queued behind each other.
     */
    private static final ExecutorService EXECUTOR = Executors.newCachedThreadPool();
    /**
     * Bound to the main looper when the class loads; all listener calls are posted here.
     */
    private static final Handler MAIN = new Handler(Looper.getMainLooper());

    /**
     * For example, host H and app id 7 give H/sdk/user/login/7 for the path user/login.
     */
    private static String api(String path) {
        return AbSdkImpl.getInstance().getHost() + "/sdk/" + path + "/" + AbSdkImpl.getInstance().getSdkAppId();
    }

    /** 初始化：未读客服消息数等 */
    public static void init(Context context, JsonObject body, ITaskListener<JsonObject> listener) {
        // The anonymous TypeToken subclass keeps the full generic type, which Gson needs to fill
        // data as a JsonObject.
        post(context, api("init"), body, new TypeToken<ResponseResult<JsonObject>>() {}.getType(), listener);
    }

    /** 登录，返回 AbLoginResult 的字段 */
    public static <T> void login(Context context, JsonObject body, Class<T> type, ITaskListener<T> listener) {
        // T is erased at run time, so the ResponseResult<type> type is built from the Class passed
        // in.
        post(context, api("user/login"), body, TypeToken.getParameterized(ResponseResult.class, type).getType(), listener);
    }

    /** 绑定账号，返回已绑定的账号列表 */
    public static void bind(Context context, JsonObject body, ITaskListener<JsonObject> listener) {
        post(context, api("user/bind"), body, new TypeToken<ResponseResult<JsonObject>>() {}.getType(), listener);
    }

    public static void generateOrderByVersion(Context context, int version, String channelId,
                                              OrderRequestData<BaseVerifyInfo> body, ITaskListener<ThirdOrderResponseData> listener) {
        // For example, version 1 and channel gp give order/create/v1/gp.
        post(context, api("order/create/v" + version + "/" + channelId), body,
                new TypeToken<ResponseResult<ThirdOrderResponseData>>() {}.getType(), listener);
    }

    public static void updateOrderInfo(Context context, int version, String channelId,
                                       OrderRequestData<BaseVerifyInfo> body, ITaskListener<ThirdOrderResponseData> listener) {
        post(context, api("order/update/v" + version + "/" + channelId), body,
                new TypeToken<ResponseResult<ThirdOrderResponseData>>() {}.getType(), listener);
    }

    /** 订单状态：data.status 1 为已支付 */
    public static void queryOrder(Context context, JsonObject body, ITaskListener<JsonObject> listener) {
        post(context, api("order/query"), body, new TypeToken<ResponseResult<JsonObject>>() {}.getType(), listener);
    }

    public static <T> void post(Context context, String url, Object body, Type resultType, ITaskListener<T> listener) {
        // The body is turned to JSON before the task is queued, so later changes to the object do
        // not reach the request.
        String json = GsonFactory.getSingletonGson().toJson(body);
        LogUtil.iT(TAG, "POST " + url + " " + json);
        EXECUTOR.execute(() -> {
            try {
                HttpURLConnection connection = (HttpURLConnection) new URL(url).openConnection();
                // Exceeding the 10 s connect or 15 s read limit throws, which ends in onFailed.
                connection.setConnectTimeout(10000);
                connection.setReadTimeout(15000);
                connection.setRequestMethod("POST");
                connection.setDoOutput(true);
                connection.setRequestProperty("Content-Type", "application/json; charset=utf-8");
                try (OutputStream out = connection.getOutputStream()) {
                    out.write(json.getBytes(StandardCharsets.UTF_8));
                }
                int status = connection.getResponseCode();
                // Any status other than 200, including other 2xx codes, is treated as a failure
                // and the body is not read.
                if (status != HttpURLConnection.HTTP_OK) {
                    throw new IllegalStateException("HTTP " + status);
                }
                ByteArrayOutputStream answer = new ByteArrayOutputStream();
                try (InputStream in = connection.getInputStream()) {
                    byte[] buffer = new byte[8192];
                    int n;
                    while ((n = in.read(buffer)) != -1) {
                        answer.write(buffer, 0, n);
                    }
                }
                // The bytes are decoded only after all are collected, so a multi-byte UTF-8
                // character split across two reads is still decoded correctly.
                String text = answer.toString(StandardCharsets.UTF_8.name());
                LogUtil.iT(TAG, "answer " + url + " " + text);
                // Parsing runs on the worker thread; malformed JSON throws and is reported through
                // onFailed.
                ResponseResult<T> result = GsonFactory.getSingletonGson().fromJson(text, resultType);
                MAIN.post(() -> listener.onSuccess(result));
            } catch (Exception e) {
                LogUtil.iT(TAG, "failed " + url + " " + e);
                MAIN.post(() -> listener.onFailed(e));
            }
        });
    }
}
