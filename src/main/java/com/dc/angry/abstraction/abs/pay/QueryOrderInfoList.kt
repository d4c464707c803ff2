/*
 * Fetches server-side order details for purchases the platform still holds unconsumed, matching
 * them by developer payload and filling prices from the local product manager, and delivers the
 * list or a PayEx through the IAwait.
 */
package com.dc.angry.abstraction.abs.pay

import com.dc.angry.api.bean.service.pay.data.OrderInfo
import com.dc.angry.api.service.external.IPayService
import com.dc.angry.base.task.IAwait
import com.dc.angry.utils.common.ExHandleUtils
import com.dc.angry.utils.common.MapUtils
import com.dc.angry.utils.log.Agl

suspend fun <T> AbsConsumePayDelegate<T>.queryOrderInfoList(await: IAwait<MutableList<OrderInfo>>) {
    try {
        connectPlatform(AbsConsumePayDelegate.PayStage.queryOrders)
        val orders = queryUnconsumedOrders(
            null
        )
        val developerPayloads = orders.map {
            convertPurchaseResult(it).developerPayload
        }
        // With no unconsumed orders, the server query is skipped and an empty list is delivered.
        if (developerPayloads.isEmpty()) {
            await.onSuccess(ArrayList())
            return
        }
        val infos = MapUtils.forTask(mPayHelper.queryOrderInfoList(serviceProvider, developerPayloads)) as MutableList<OrderInfo>
        infos.forEach {
            val productId = it.product_id
            val nativeProduct = mProductMgr.getRemoteProductByProductId(productId)
            // Orders whose product_id is unknown locally keep the price the server returned.
            if (nativeProduct != null) {
                // take the price from the locally known remote product
                it.price = nativeProduct.price
            }
        }
        await.onSuccess(infos)
    } catch (e: Throwable) {
        // Non-PayEx failures are wrapped as PAY_UNKNOWN; the error is logged after it has been
        // delivered.
        await.onError(if (e is IPayService.PayEx) e else IPayService.PayExFactory.PAY_UNKNOWN.create(e))
        Agl.d(ExHandleUtils.exMsg(e))
    }
}
