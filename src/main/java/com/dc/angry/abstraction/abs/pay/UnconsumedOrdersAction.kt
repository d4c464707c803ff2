/*
 * Completes a suspended query for unconsumed orders at most once. A failed result resumes the
 * continuation with a PayQueryException. Otherwise it runs the supplied per-id query over the
 * requested pay ids, or over the delegate's full pay id list when none are given, and resumes with
 * the non-null results.
 */
package com.dc.angry.abstraction.abs.pay

import com.dc.angry.abstraction.impl.pay.IabCommonResult
import com.dc.angry.abstraction.impl.pay.exception.PayQueryException
import com.dc.angry.api.bean.service.pay.data.PayOrderInfo
import com.dc.angry.base.arch.action.Action2
import com.dc.angry.base.arch.func.Func1
import java.util.concurrent.atomic.AtomicBoolean
import kotlin.coroutines.Continuation
import kotlin.coroutines.resume
import kotlin.coroutines.resumeWithException

internal class UnconsumedOrdersAction<T>(
    private val flag: AtomicBoolean,
    private val payIds: List<String>?,
    private val delegate: AbsConsumePayDelegate<T>,
    private val continuation: Continuation<MutableList<T>>
) : Action2<IabCommonResult?, Func1<T?, String>?> {

    override fun call(result: IabCommonResult?, queryFunc: Func1<T?, String>?) {

        // The shared flag lets only the first call resume the continuation, because a continuation
        // may be resumed only once.
        if (flag.getAndSet(true)) {
            return
        }

        // A null query function yields null for every id, so a successful result then resumes with
        // an empty list.
        val query = { productId: String ->
            queryFunc?.call(productId)
        }

        if (!result!!.isSuccess()) {
            continuation.resumeWithException(PayQueryException(result.response, result.message, result.exception))
            return
        }

        val list = mutableListOf<T>()

        (payIds ?: delegate.mProductMgr.payIdList).forEach { payId ->
            query(payId)?.let {
                list.add(it)
            }
        }

        continuation.resume(list)
    }
}
