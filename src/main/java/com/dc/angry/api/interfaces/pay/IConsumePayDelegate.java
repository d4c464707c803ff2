package com.dc.angry.api.interfaces.pay;

import android.app.Activity;

import com.dc.angry.api.bean.service.pay.data.DiscountInfo;
import com.dc.angry.api.bean.service.pay.data.OrderInfo;
import com.dc.angry.api.bean.service.pay.data.PayOrderInfo;
import com.dc.angry.api.service.external.IPayService;
import com.dc.angry.base.arch.AngryVoid;
import com.dc.angry.base.arch.action.Action1;
import com.dc.angry.base.task.ITask;

import java.util.List;
import java.util.Map;

/**
 * A pay delegate for store purchases of type T that stay unconsumed until the pay center verified
 * them: unconsumed-order checks and consumption, auto-consume and discount listeners, subscription
 * queries, and the order details of the unconsumed purchases. checkOrderHttpPath is the pay center
 * path that verifies an order, consumePlatformOrder consumes a purchase at the store.
 */
public interface IConsumePayDelegate<T> extends IPayDelegate {
    ITask<IPayService.PurchaseStatus> querySubscribePurchaseStatus(String productId);

    @Deprecated
    ITask<Boolean> verifyProductSubscription(String productId);

    @Deprecated
    void registerSubsPurchasesLifecycleMonitor(Action1<IPayService.SubsPurchaseResult> callback);

    ITask<AngryVoid> gotoSubscribeManagerPage();

    ITask<Boolean> checkUnconsumedOrder(String productId);

    ITask<PayOrderInfo> consumeOrder(String clientProductId, boolean isUnconsumed, IPayService.Role role);

    void registerAutoConsumeListener(Action1<List<PayOrderInfo>> listener);

    ITask<PayOrderInfo> doPayAfterCheck(Activity activity, IPayService.ClientProduct clientProduct, IPayService.Role role, String payload, Map<String, Object> bigDataPayload);

    void registerDiscountListener(Action1<List<DiscountInfo>> listener);

    ITask<PayOrderInfo> consumeDiscountOrder(DiscountInfo discountInfo, IPayService.Role role, String payload);

    void notifyConsumeChange();

    ITask<List<OrderInfo>> queryOrderInfoList();

    String getCheckOrderHttpPath();

    void consumePlatformOrder(T purchase, String orderId);
}
