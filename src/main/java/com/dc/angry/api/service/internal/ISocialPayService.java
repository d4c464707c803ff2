package com.dc.angry.api.service.internal;

import android.app.Activity;

import com.dc.angry.api.bean.service.pay.data.OrderInfo;
import com.dc.angry.api.bean.service.pay.data.PayOrderInfo;
import com.dc.angry.api.service.external.IPayService;
import com.dc.angry.base.task.ITask;

import java.util.List;
import java.util.Map;

/**
 * A social channel's pay service: the pay center's details of its unconsumed orders, a consume
 * change notice, and a pay that first checks for an unconsumed order.
 */
public interface ISocialPayService {

    ITask<List<OrderInfo>> getUnconsumedOrdersInfo();

    void notifyConsumeChange();

    ITask<PayOrderInfo> payAfterCheckUnconsumedOrder(Activity activity, IPayService.ClientProduct clientProduct, IPayService.Role role, String payload, Map<String, Object> bigDataPayload);
}
