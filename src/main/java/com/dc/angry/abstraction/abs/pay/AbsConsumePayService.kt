/*
 * Exposes the consumable-purchase operations of the pay service by forwarding each call to one
 * abstract delegate that subclasses supply. The same delegate is also returned as the general pay
 * delegate, so base-class code that goes through getPayDelegate reaches the same object.
 * Subscription status, unconsumed-order checks, consumption, discount orders and listener
 * registration all pass straight through. Only the pay-after-check entry without an activity adds
 * a step: it reads the current activity from androidService before forwarding.
 */
package com.dc.angry.abstraction.abs.pay

import android.app.Activity
import com.dc.angry.api.bean.service.pay.data.DiscountInfo
import com.dc.angry.api.bean.service.pay.data.PayOrderInfo
import com.dc.angry.api.interfaces.pay.IConsumePayDelegate
import com.dc.angry.api.interfaces.pay.IPayDelegate
import com.dc.angry.api.service.external.IPayService.ClientProduct
import com.dc.angry.api.service.external.IPayService.PurchaseStatus
import com.dc.angry.api.service.external.IPayService.Role
import com.dc.angry.api.service.external.IPayService.SubsPurchaseResult
import com.dc.angry.api.service.internal.IConsumePayService
import com.dc.angry.base.arch.AngryVoid
import com.dc.angry.base.arch.action.Action1
import com.dc.angry.base.task.ITask

abstract class AbsConsumePayService<T> : AbsPayService(), IConsumePayService {

    /**
     * Read on every call rather than cached here, so each forwarded call uses whatever instance
     * the subclass returns at that moment.
     */
    abstract val consumePayDelegate: IConsumePayDelegate<T>

    override fun getPayDelegate(): IPayDelegate {
        return consumePayDelegate
    }

    override fun querySubscribePurchaseStatus(productId: String): ITask<PurchaseStatus> {
        return consumePayDelegate.querySubscribePurchaseStatus(productId)
    }

    @Deprecated("Deprecated in Java")
    override fun verifyProductSubscription(productId: String): ITask<Boolean> {
        return consumePayDelegate.verifyProductSubscription(productId)
    }

    @Deprecated("Deprecated in Java")
    override fun registerSubsPurchasesLifecycleMonitor(callback: Action1<SubsPurchaseResult>) {
        consumePayDelegate.registerSubsPurchasesLifecycleMonitor(callback)
    }

    override fun gotoSubscribeManagerPage(): ITask<AngryVoid> {
        return consumePayDelegate.gotoSubscribeManagerPage()
    }

    override fun checkUnconsumedOrder(productId: String?): ITask<Boolean> {
        return consumePayDelegate.checkUnconsumedOrder(productId)
    }

    override fun consumeOrder(productId: String?): ITask<PayOrderInfo> {
        // The public consume entry always passes false and null for the delegate's two extra
        // arguments, so only code that calls the delegate directly can set them.
        return consumePayDelegate.consumeOrder(productId, false, null)
    }

    override fun registerAutoConsumeListener(listener: Action1<List<PayOrderInfo>>?) {
        consumePayDelegate.registerAutoConsumeListener(listener)
    }

    /**
     * Open so subclasses can change how an explicit activity is handled; the overload without an
     * activity routes through this method, so an override covers both paths.
     */
    open fun payAfterCheckUnconsumedOrder(
        activity: Activity, clientProduct: ClientProduct?, role: Role?, payload: String?, bigDataPayload: Map<String, Any?>?
    ): ITask<PayOrderInfo> {
        return consumePayDelegate.doPayAfterCheck(activity, clientProduct, role, payload, bigDataPayload)
    }

    override fun payAfterCheckUnconsumedOrder(
        clientProduct: ClientProduct?, role: Role?, payload: String?, bigDataPayload: Map<String, Any?>?
    ): ITask<PayOrderInfo> {
        // The activity is read at call time, so the pay flow uses whichever activity the Android
        // service reports when payment starts.
        return payAfterCheckUnconsumedOrder(getAndroidService().activity, clientProduct, role, payload, bigDataPayload)
    }

    override fun registerDiscountListener(listener: Action1<List<DiscountInfo>>) {
        consumePayDelegate.registerDiscountListener(listener)
    }

    override fun consumeDiscountOrder(discountInfo: DiscountInfo?, role: Role?, payload: String?): ITask<PayOrderInfo> {
        return consumePayDelegate.consumeDiscountOrder(discountInfo, role, payload)
    }
}
