/*
 * Reports a failed order, passing the whole server response rather than just a message.
 */
package com.aq.sdk.itfaces;

import com.aq.sdk.base.model.ResponseResult;
import com.aq.sdk.base.pay.model.ThirdOrderResponseData;

/**
 * 下单失败
 */
public interface IOrderFailCallBack {
    void onOrderFail(ResponseResult<ThirdOrderResponseData> response);
}
