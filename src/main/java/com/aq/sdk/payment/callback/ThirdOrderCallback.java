/*
 * Outcome of placing a third-party order: a failure message or the order response data.
 */
package com.aq.sdk.payment.callback;

import com.aq.sdk.base.pay.model.ThirdOrderResponseData;

/**
 * 第三方支付下单结果
 */
public interface ThirdOrderCallback {
    void onOrderFail(String msg);

    void onOrderSuccess(ThirdOrderResponseData data);
}
