package com.dc.angry.api.service.internal;

import com.dc.angry.api.bean.service.pay.data.PayOrderInfo;
import com.dc.angry.api.service.external.IPayService;
import com.dc.angry.base.arch.AngryVoid;
import com.dc.angry.base.arch.action.Action1;
import com.dc.angry.base.task.ITask;

/**
 * A pay service whose store purchases stay unconsumed until verified: subscription queries, the
 * check for and the consumption of a product's unconsumed order.
 */
public interface IConsumePayService extends IPayService {
    ITask<PurchaseStatus> querySubscribePurchaseStatus(String productId);

    @Deprecated
    ITask<Boolean> verifyProductSubscription(String productId);

    @Deprecated
    void registerSubsPurchasesLifecycleMonitor(Action1<SubsPurchaseResult> callback);

    ITask<AngryVoid> gotoSubscribeManagerPage();

    ITask<Boolean> checkUnconsumedOrder(String productId);

    ITask<PayOrderInfo> consumeOrder(String productId);
}
