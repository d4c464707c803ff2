/*
 * Adds the social pay service contract on top of AbsPayService without tracking unconsumed
 * orders: the order list is returned empty and consume changes are ignored.
 */
package com.dc.angry.abstraction.abs.pay

import android.app.Activity
import com.dc.angry.api.bean.service.pay.data.OrderInfo
import com.dc.angry.api.bean.service.pay.data.PayOrderInfo
import com.dc.angry.api.service.external.IPayService
import com.dc.angry.api.service.internal.ISocialPayService
import com.dc.angry.base.task.ITask
import com.dc.angry.base.task.Tasker
import java.util.Collections

abstract class AbsQuickSocialPayService : AbsPayService(), ISocialPayService {

    override fun getUnconsumedOrdersInfo(): ITask<List<OrderInfo>> =
        Tasker.success(Collections.emptyList())

    override fun notifyConsumeChange() {}

    /**
     * Goes straight to the delegate's doPay with the given Activity, since this class never
     * reports unconsumed orders to check first.
     */
    override fun payAfterCheckUnconsumedOrder(
        activity: Activity,
        clientProduct: IPayService.ClientProduct?,
        role: IPayService.Role?,
        payload: String?,
        bigDataPayload: Map<String, Any?>?,
    ): ITask<PayOrderInfo> {
        return getPayDelegate().doPay(activity, clientProduct, role, payload, bigDataPayload)
    }
}
