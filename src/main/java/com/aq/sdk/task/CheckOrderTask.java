/*
 * Posts a purchase's verify info to the given URL through NetApiClient and passes the outcome to a
 * CheckOrderCallback. A parsed response gives its code to onSuccess whatever that code is, and a
 * failed request calls onFail. Every input is fixed in the constructor, and each verifyOrder call
 * sends one request. initCity only appears in the log line.
 */
package com.aq.sdk.task;

import android.app.Activity;

import com.aq.sdk.base.NetApiClient;
import com.aq.sdk.base.interfaces.ITaskListener;
import com.aq.sdk.base.model.ResponseResult;
import com.aq.sdk.base.pay.model.BaseVerifyInfo;
import com.aq.sdk.base.utils.LogUtil;
import com.google.gson.JsonElement;
import com.google.gson.reflect.TypeToken;

/**
 * 向发行服务端校验支付凭证：服务端应答时回调其 code，请求失败时回调 onFail
 */
public class CheckOrderTask {
    private final Activity activity;
    private final String url;
    /** True for a purchase just made, false for one recovered by a query. */
    private final boolean initCity;
    private final BaseVerifyInfo verifyInfo;
    private final CheckOrderCallback callback;

    public interface CheckOrderCallback {
        void onSuccess(String errorCode);

        void onFail();
    }

    public CheckOrderTask(Activity activity, String url, boolean initCity, BaseVerifyInfo verifyInfo, CheckOrderCallback callback) {
        this.activity = activity;
        this.url = url;
        this.initCity = initCity;
        this.verifyInfo = verifyInfo;
        this.callback = callback;
    }

    public void verifyOrder() {
        LogUtil.iT("CheckOrderTask", "verifyOrder live purchase: " + initCity);
        // The TypeToken keeps the body's data as a raw JsonElement, because only the result code
        // is read from the response.
        NetApiClient.post(activity, url, verifyInfo, new TypeToken<ResponseResult<JsonElement>>() {}.getType(),
                new ITaskListener<JsonElement>() {
                    @Override
                    public void onSuccess(ResponseResult<JsonElement> result) {
                        // The code is not checked here; the callback alone decides which codes
                        // mean the order is verified.
                        callback.onSuccess(result.code);
                    }

                    @Override
                    public void onFailed(Throwable throwable) {
                        callback.onFail();
                    }
                });
    }
}
