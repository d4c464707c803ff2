/*
 * Handles the gateway reply to one sync/UpdateSp request sent by
 * PayHelper.sendLocalizationPriceDirtyDatum. Both outcomes log a progress event and count down the
 * run's shared counter. The callback that brings the counter to zero logs an end event and
 * releases the owner's semaphore. Only a success removes the order from the provider's backlog.
 */
package com.dc.angry.inner.service.helper;

import com.dc.angry.api.bean.service.pay.UpdateAmountData;
import com.dc.angry.api.gateway.IBaseGatewayService.GatewayRespondInfo;
import com.dc.angry.base.arch.tuple.Tuple2;
import com.dc.angry.base.task.Tasker.StubAwait;
import com.dc.angry.inner.bean.SyncUpdateSpBean;

import java.util.Map;
import java.util.Set;
import java.util.concurrent.atomic.AtomicInteger;

public class SyncUpdateCallback extends StubAwait<Tuple2<GatewayRespondInfo, UpdateAmountData>> {
    public final PayHelper owner;
    public final SyncUpdateSpBean bean;
    public final Set orderIdSet;
    public final AtomicInteger atomicInteger;
    public final Map orderIdPayIdMap;
    public final String orderId;
    public final String provider;
    public final String json;

    public SyncUpdateCallback(PayHelper owner, SyncUpdateSpBean bean, Set orderIdSet, AtomicInteger atomicInteger, Map orderIdPayIdMap, String orderId, String provider, String json) {
        this.owner = owner;
        this.bean = bean;
        this.orderIdSet = orderIdSet;
        this.atomicInteger = atomicInteger;
        this.orderIdPayIdMap = orderIdPayIdMap;
        this.orderId = orderId;
        this.provider = provider;
        this.json = json;
    }

    @Override
    public void onError(Throwable e) {
        // Position is read before the decrement: with three orders, the first reply to arrive gets
        // position 0.
        bean.position = orderIdSet.size() - atomicInteger.get();
        int leftCount = atomicInteger.decrementAndGet();
        bean.isRequest = true;
        bean.info = json;
        bean.sysTime = System.currentTimeMillis();
        bean.errorMsg = e.getMessage();
        owner.logSyncSummary(bean);
        // A run that ends on an error logs state 0 and does not save the backlog, so this failed
        // order stays in it for a later run.
        if (leftCount <= 0) {
            bean.sysTime = System.currentTimeMillis();
            bean.process = "end";
            bean.state = 0;
            owner.logSyncSummary(bean);
            owner.requestSemaphore.release();
        }
    }

    @Override
    public void onSuccess(Tuple2<GatewayRespondInfo, UpdateAmountData> updateAmountDataTuple2) {
        bean.position = orderIdSet.size() - atomicInteger.get();
        // Removes the order and puts the provider's map back into the owner's backlog. The backlog
        // is saved only once, when the run's last order finishes on a success.
        orderIdPayIdMap.remove(orderId);
        owner.spPriceMap.put(provider, orderIdPayIdMap);
        bean.isRequest = true;
        bean.info = json;
        bean.sysTime = System.currentTimeMillis();
        owner.logSyncSummary(bean);
        int leftCount2 = atomicInteger.decrementAndGet();
        if (leftCount2 <= 0) {
            owner.persistDirtyData();
            bean.sysTime = System.currentTimeMillis();
            bean.process = "end";
            bean.state = 1;
            owner.logSyncSummary(bean);
            owner.requestSemaphore.release();
        }
    }
}
