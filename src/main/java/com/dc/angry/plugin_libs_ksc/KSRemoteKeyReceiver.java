/*
 * Fetches the remote key list synchronously. getRemoteKeys sets up the shared OkHttpNetClient from
 * a config string, posts a JSON body naming the platform, game and app key, then polls a
 * ResultHolder that the async callback fills. It returns the signs array as a JSON string, or "[]"
 * when the request fails or yields nothing.
 */
package com.dc.angry.plugin_libs_ksc;

import android.content.Context;
import android.text.TextUtils;
import android.util.Log;
import android.util.Pair;

import com.alibaba.fastjson.JSONObject;
import com.dc.angry.plugin_libs_ksc.gateway.KSNetCallback;
import com.dc.angry.plugin_libs_ksc.gateway.OkHttpNetClient;

import java.nio.charset.Charset;
import java.util.concurrent.atomic.AtomicBoolean;

public class KSRemoteKeyReceiver {
    public final String logTag;

    public KSRemoteKeyReceiver() {
        logTag = "KSLogger";
    }
    
    public String getRemoteKeys(Context context, String config, boolean debugMode) {
        final ResultHolder resultHolder = new ResultHolder();
        OkHttpNetClient.instance.init(config, debugMode);
        String path;
        // Without a gateway key, the short path is used and the route is named in an
        // Api-Gateway-Path header instead. With a key, the route prefix is part of the path and no
        // extra header is sent.
        if (OkHttpNetClient.instance.isGwKeyEmpty()) {
            path = "sdk/remote/getConfig";
        } else {
            path = "remote-config/sdk/remote/getConfig";
        }
        byte[] reqBytes = new JSONObject() {{
            put("platform", KSNetPlatform.ANDROID);
            put("game", OkHttpNetClient.instance.getGameId());
            put("app_key", OkHttpNetClient.instance.getAppKey());
        }}.toJSONString().getBytes(Charset.forName("UTF-8"));

        OkHttpNetClient.instance.post(path, reqBytes,
            !OkHttpNetClient.instance.isGwKeyEmpty() ? null : new Pair[]{new Pair<>("Api-Gateway-Path", "remote-config")},
            new KSNetCallback() {
                @Override
                public void onSuccess(String data) {
                    resultHolder.setResult(data);
                }

                @Override
                public void onFailure(int code, String reason) {
                    // Failures are logged only in debug mode; in every case they end as a null
                    // result.
                    if (debugMode) {
                        Log.w(logTag, "get wlist failed, code: " + code + ", msg: " + reason);
                    }
                    resultHolder.setResult(null);
                }
            });
        
        // block until the asynchronous request has reported a result
        while (!resultHolder.isDone()) {
            try {
                // Polls every 10 ms with no timeout. An interrupt stops the wait, keeps the
                // interrupt status and yields "[]".
                Thread.sleep(10L);
            } catch (InterruptedException e) {
                Thread.currentThread().interrupt();
                return "[]";
            }
        }
        // Both null (failure) and "" (success with no signs) map to "[]".
        return TextUtils.isEmpty(resultHolder.getResult()) ? "[]" : resultHolder.getResult();
    }

    public static class ResultHolder {
        public final AtomicBoolean done;
        public String result;

        public ResultHolder() {
            done = new AtomicBoolean(false);
        }

        public String getResult() {
            return result;
        }

        public void setResult(String result) {
            this.result = result;
            done.set(true);
        }

        public boolean isDone() {
            return done.get();
        }

        public boolean isResultEmpty() {
            return TextUtils.isEmpty(result);
        }
    }
}
