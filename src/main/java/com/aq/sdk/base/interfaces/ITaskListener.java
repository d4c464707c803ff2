/*
 * Receives a NetApiClient result; each request calls exactly one of these on the main thread.
 */
package com.aq.sdk.base.interfaces;

import com.aq.sdk.base.model.ResponseResult;

/**
 * 网络请求回调
 */
public interface ITaskListener<T> {
    void onSuccess(ResponseResult<T> result);

    void onFailed(Throwable throwable);
}
