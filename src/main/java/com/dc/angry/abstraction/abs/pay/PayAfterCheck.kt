/*
 * Runs one purchase for a product and reports the outcome through an IAwait. It either redeems an
 * order left unconsumed or drives a new order through creation and platform payment. The new-order
 * path calls the receiver's hooks in a fixed order: beforeCreateOrder, order creation through
 * mPayHelper, afterCreateOrder, beforePlatformPay, platformPay, then afterPlatformPay, whose
 * result is what the caller gets. Each stage is bracketed by start, cancel, fail or success events
 * sent to three event delegates sharing one traceId and one bigDataParams map. Failures never
 * propagate out of the function; they all end in await.onError.
 */
package com.dc.angry.abstraction.abs.pay

import android.app.Activity
import com.dc.angry.abstraction.impl.log.operator.BigDataPayEventDelegate
import com.dc.angry.abstraction.impl.log.operator.PayEventDelegate
import com.dc.angry.abstraction.impl.log.operator.TempOldEventDelegate
import com.dc.angry.api.bean.pay.NativeProductInfo
import com.dc.angry.api.bean.service.pay.data.OrderIdWithExtra
import com.dc.angry.api.bean.service.pay.data.PayOrderInfo
import com.dc.angry.api.service.external.IPayService
import com.dc.angry.base.task.IAwait
import com.dc.angry.utils.common.MapUtils

/**
 * As an extension on AbsConsumePayDelegate, it takes serviceProvider, payDimensionFlag,
 * mPayHelper, mProductMgr, mNotifyUrl and the stage hooks from the receiver, so their behaviour
 * depends on the concrete delegate.
 */
internal suspend fun <T> AbsConsumePayDelegate<T>.payAfterCheck(
    clientProduct: IPayService.ClientProduct,
    role: IPayService.Role,
    await: IAwait<PayOrderInfo>,
    nativeProduct: NativeProductInfo,
    traceId: String,
    bigDataParams: MutableMap<String, Any?>,
    activity: Activity,
    developerPayload: String
) {
    try {
        // An unconsumed order for the same productId takes priority: it is consumed and returned
        // in place of a new payment, and none of the start or purchase events below are sent for
        // it.
        val payOrderInfo = if (MapUtils.forTask(checkUnconsumedOrder(clientProduct.productId))) {
            MapUtils.forTask(consumeOrder(clientProduct.productId, true, role)).apply {
                // Flags the result as a recovered order so callers can tell it from a fresh
                // purchase, and stamps it with this delegate's provider.
                this.isUnconsumed = true
                this.payType = this@payAfterCheck.serviceProvider
            }
        } else {
            PayEventDelegate.logProcessStart(
                serviceProvider,
                nativeProduct,
                role,
                traceId
            )
            TempOldEventDelegate.getInstance().payStart(serviceProvider, payDimensionFlag, role)
            BigDataPayEventDelegate.payStart(
                bigDataParams
            )
            // Runs after payStart and before order creation, so the map passed to createOrder and
            // to the later purchase events already carries the event payload.
            BigDataPayEventDelegate.setEventPayload(
                mPackageInnerService.eventPayload,
                bigDataParams
            )

            beforeCreateOrder(activity, role, nativeProduct, traceId)

            // Any creation failure is passed through convertCreateOrderError before being
            // rethrown, so the caller sees the converted error, not the raw one.
            val orderInfo: OrderIdWithExtra = try {
                MapUtils.forTask(
                    mPayHelper.createOrder(
                        serviceProvider,
                        nativeProduct,
                        role,
                        developerPayload,
                        payDimensionFlag,
                        generateChannelData(nativeProduct, role),
                        mProductMgr,
                        bigDataParams,
                        traceId,
                        mNotifyUrl
                    )
                ) as OrderIdWithExtra
            } catch (e: Throwable) {
                throw convertCreateOrderError(e)
            }

            afterCreateOrder(orderInfo)

            // The server-created order_id tags every later event, tying the platform payment to
            // that order.
            val orderId = orderInfo.order_id

            beforePlatformPay(orderInfo)

            // On failure, the cancel code logs cancel events and any other exception logs failure
            // events; either way it is rethrown, with non-PayEx exceptions wrapped as
            // PAY_PURCHASE_ERROR.
            val result = try {
                PayEventDelegate.logStartThirdPay(
                    serviceProvider,
                    nativeProduct,
                    orderId,
                    traceId
                )
                platformPay(activity, role, nativeProduct, orderInfo, developerPayload)
            } catch (e: Exception) {
                // 906011: the third-party payment was canceled
                if (e is IPayService.PayEx && e.code == 906011) {
                    PayEventDelegate.logThirdPayCanceled(
                        serviceProvider,
                        nativeProduct,
                        orderId,
                        traceId
                    )
                    TempOldEventDelegate.getInstance().purchaseCanceled(
                        serviceProvider,
                        payDimensionFlag,
                        role,
                        orderId
                    )
                    BigDataPayEventDelegate.purchaseCanceled(orderId, bigDataParams, payDimensionFlag)
                } else {
                    PayEventDelegate.logThirdPayFailed(
                        serviceProvider,
                        nativeProduct,
                        orderId,
                        traceId,
                        e.message
                    )
                    TempOldEventDelegate.getInstance().purchaseFailed(
                        serviceProvider,
                        payDimensionFlag,
                        role,
                        orderId,
                        e
                    )
                    BigDataPayEventDelegate.purchaseFailed(orderId, e, bigDataParams, payDimensionFlag)
                }
                throw if (e is IPayService.PayEx) e else IPayService.PayExFactory.PAY_PURCHASE_ERROR.create(e)
            }

            // Success events are sent only after platformPay returned; an exception from these
            // calls is classified and rethrown like a payment failure, so afterPlatformPay is then
            // skipped.
            try {
                PayEventDelegate.logThirdPaySuccess(
                    serviceProvider,
                    nativeProduct,
                    orderId,
                    traceId
                )
                TempOldEventDelegate.getInstance().purchaseSuccess(
                    serviceProvider,
                    payDimensionFlag,
                    role,
                    orderId
                )
                BigDataPayEventDelegate.purchaseSuccess(orderId, bigDataParams, payDimensionFlag)
            } catch (e: Exception) {
                if (e is IPayService.PayEx && e.code == 906011) {
                    PayEventDelegate.logThirdPayCanceled(
                        serviceProvider,
                        nativeProduct,
                        orderId,
                        traceId
                    )
                    TempOldEventDelegate.getInstance().purchaseCanceled(
                        serviceProvider,
                        payDimensionFlag,
                        role,
                        orderId
                    )
                    BigDataPayEventDelegate.purchaseCanceled(orderId, bigDataParams, payDimensionFlag)
                } else {
                    PayEventDelegate.logThirdPayFailed(
                        serviceProvider,
                        nativeProduct,
                        orderId,
                        traceId,
                        e.message
                    )
                    TempOldEventDelegate.getInstance().purchaseFailed(
                        serviceProvider,
                        payDimensionFlag,
                        role,
                        orderId,
                        e
                    )
                    BigDataPayEventDelegate.purchaseFailed(orderId, e, bigDataParams, payDimensionFlag)
                }
                throw if (e is IPayService.PayEx) e else IPayService.PayExFactory.PAY_PURCHASE_ERROR.create(e)
            }

            // afterPlatformPay builds the PayOrderInfo from the platform result. The product id is
            // then overwritten with the client's requested id. A null or blank payload, such as ""
            // or " ", is replaced by developerPayload.
            afterPlatformPay(
                nativeProduct,
                role,
                orderInfo,
                result,
                bigDataParams,
                traceId
            )
                .apply {
                    this.productId = clientProduct.productId
                }.apply {
                    if (this.payload.isNullOrBlank()) {
                        this.payload = developerPayload
                    }
                }
        }
        await.onSuccess(payOrderInfo)
    } catch (e: Throwable) {
        // Errors from the unconsumed-order branch arrive here unwrapped, unlike platform payment
        // failures, which are already PayEx.
        await.onError(e)
    }
}
