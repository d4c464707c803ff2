/*
 * The coroutine jobs behind AbsConsumePayDelegate.consumeOrder and consumeDiscountOrder, and two
 * helpers of its unconsumed-order check.
 *
 * consumeOrderJob verifies and consumes the first unconsumed purchase of a product (found through
 * its pay id) with the pay center, as consumeOrderChecker does; consumeDiscountOrderJob verifies
 * and consumes the stored purchase of a discount order under the discount's order id. Both report
 * through the IAwait, with a PayEx on failure (pay center errors converted by the pay helper).
 */
package com.dc.angry.abstraction.abs.pay

import com.dc.angry.abstraction.impl.log.operator.PayEventDelegate
import com.dc.angry.abstraction.impl.pay.exception.PayQueryException
import com.dc.angry.api.bean.pay.NativeProductInfo
import com.dc.angry.api.bean.service.pay.data.DiscountInfo
import com.dc.angry.api.bean.service.pay.data.PayOrderInfo
import com.dc.angry.api.service.external.IPayService
import com.dc.angry.api.service.external.IPayService.PayEx
import com.dc.angry.api.service.external.IPayService.PayExFactory
import com.dc.angry.base.task.IAwait
import com.dc.angry.utils.common.ExHandleUtils
import kotlinx.coroutines.CancellationException

/**
 * Runs four steps in order: map the client product id to a native product, connect the platform,
 * query the unconsumed purchases of its pay id, then check and consume one of them. Any throwable,
 * including cancellation and the query and empty-result errors thrown inside, ends in the outer
 * catch. That catch logs the failure and fails await instead of letting the exception escape.
 */
internal suspend fun <T> consumeOrderJob(clientProductId: String?,
                                         delegate: AbsConsumePayDelegate<T>,
                                         role: IPayService.Role?,
                                         isUnconsumed: Boolean,
                                         await: IAwait<PayOrderInfo>) {
    val tag = delegate.serviceProvider
    // Declared outside the try so that the failure log names the product once it is resolved, and
    // passes null if conversion itself threw.
    var productInfo: NativeProductInfo? = null
    try {
        PayEventDelegate.logStartConsumeProcess(tag, clientProductId, delegate)
        productInfo = delegate.mProductMgr.convertAsNativeProduct(
            IPayService.ClientProduct().also { it.productId = clientProductId })
        delegate.connectPlatform(AbsConsumePayDelegate.PayStage.consumeOrder)
        PayEventDelegate.logConsumeStartQueryUnconsumedOrder(tag, delegate)
        val purchases = try {
            delegate.queryUnconsumedOrders(arrayListOf(productInfo.configPayId))
        } catch (e: Throwable) {
            PayEventDelegate.logConsumeQueryUnconsumedOrderFailed(tag, delegate, e.message)
            // A PayQueryException supplies its code and user message to the PayEx; any other error
            // leaves both null.
            val queryException = e as? PayQueryException
            throw PayExFactory.PAY_QUERY_UNCONSUMED_ERROR.create(e, queryException?.code, queryException?.userMessage)
        }
        if (purchases.isEmpty()) {
            PayEventDelegate.logConsumeNotExistUnconsumedOrder(tag, delegate)
            // An empty list fails with the same PAY_QUERY_UNCONSUMED_ERROR, but with no cause or
            // code, only a message naming the product.
            throw PayExFactory.PAY_QUERY_UNCONSUMED_ERROR.create(null, null, "no unconsumed order of $clientProductId")
        }
        // When several purchases match, only the first is used. The client's product id then
        // overwrites any productId the checker set.
        val payOrderInfo = delegate.consumeOrderChecker(purchases[0], productInfo, role)
        payOrderInfo.productId = clientProductId
        payOrderInfo.isUnconsumed = isUnconsumed
        PayEventDelegate.logConsumeProcessSuccess(tag, productInfo, payOrderInfo.orderId, delegate)
        await.onSuccess(payOrderInfo)
    } catch (e: Throwable) {
        PayEventDelegate.logConsumeProcessFailed(tag, productInfo, delegate, ExHandleUtils.exMsg(e))
        await.onError(asPayEx(delegate, e))
    }
}

/**
 * The caller supplies the purchase, so nothing is queried here. The check and consume run under
 * the discount's order id. Only on success is the discount's pay_id entry removed from
 * mDiscountPurchaseMap, under the delegate's lock; on failure the entry stays.
 */
internal suspend fun <T> consumeDiscountOrderJob(delegate: AbsConsumePayDelegate<T>,
                                                 discountInfo: DiscountInfo?,
                                                 role: IPayService.Role?,
                                                 discountOid: String,
                                                 info: NativeProductInfo?,
                                                 payload: String?,
                                                 purchase: T,
                                                 await: IAwait<PayOrderInfo>) {
    val tag = delegate.serviceProvider
    try {
        PayEventDelegate.logProcessDiscountStart(tag, discountInfo, role, discountOid)
        delegate.connectPlatform(AbsConsumePayDelegate.PayStage.consumeOrder)
        val payOrderInfo = delegate.checkOrderWithConsume(discountInfo?.order_id, purchase, role, null, discountOid)
        // Without info, the checker's productId is kept. The passed payload is used only when the
        // checker's payload is null or blank.
        info?.let { payOrderInfo.productId = it.productId }
        if (payOrderInfo.payload.isNullOrBlank()) payOrderInfo.payload = payload
        synchronized(delegate) { delegate.mDiscountPurchaseMap.remove(discountInfo?.pay_id) }
        PayEventDelegate.logProcessDiscountSuccess(tag, discountInfo, payOrderInfo.orderId, discountOid)
        await.onSuccess(payOrderInfo)
    } catch (e: Throwable) {
        PayEventDelegate.logProcessDiscountFailed(tag, discountInfo, discountOid, ExHandleUtils.exMsg(e))
        await.onError(asPayEx(delegate, e))
    }
}

/**
 * A PayEx passes through unchanged. Any other error goes through the pay helper's conversion, and
 * a result that is still not a PayEx is wrapped as PAY_UNKNOWN.
 */
private fun asPayEx(delegate: AbsConsumePayDelegate<*>, e: Throwable): Throwable {
    val error = if (e is PayEx) e else delegate.mPayHelper.convertErrorForCheckOrder(e)
    return if (error is PayEx) error else PayExFactory.PAY_UNKNOWN.create(error)
}

/** Completes an IAwait from a value-or-error pair: an error fails it, otherwise value succeeds. */
internal operator fun <T> IAwait<T>.invoke(value: T?, error: Throwable?) {
    // A null value with no error still counts as success.
    if (error != null) onError(error) else onSuccess(value)
}

internal fun provideTaskExceptionSubscription() = TaskExceptionSubscription()

/**
 * wrap(onError, block).wrap() runs the suspend block; an exception it throws goes to onError and
 * then cancels the calling coroutine, so nothing after it runs.
 */
internal class TaskExceptionSubscription {
    fun <R> wrap(onError: (Throwable) -> Unit,
                 block: suspend (TaskExceptionSubscription, (Throwable) -> Unit) -> R) = Wrapped(onError, block)

    inner class Wrapped<R>(private val onError: (Throwable) -> Unit,
                           private val block: suspend (TaskExceptionSubscription, (Throwable) -> Unit) -> R) {
        suspend fun wrap(): R {
            try {
                return block(this@TaskExceptionSubscription, onError)
            } catch (e: CancellationException) {
                throw e
            } catch (e: Throwable) {
                onError(e)
                // The original error stays reachable as the cause. Throwing a
                // CancellationException cancels the coroutine rather than failing it with that
                // error.
                throw CancellationException(e.message).apply { initCause(e) }
            }
        }
    }
}
