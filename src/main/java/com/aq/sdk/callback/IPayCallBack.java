/*
 * Pay outcome: either an error code with a message or the pay result.
 */
package com.aq.sdk.callback;

import com.aq.sdk.model.PayResult;

/**
 * 支付回调
 */
public interface IPayCallBack {
    void onPayFail(String errCode, String msg);

    void onPaySuccess(PayResult result);
}
