/*
 * The Google Play pay channel of the consumable pay service (GooglePayService): AbsConsumePayDelegate's
 * platform hooks on the Play Billing client. The purchase's obfuscated account id carries the pay
 * centre's order id (its developer payload), and the order is checked at order/CheckGoogleOrder.
 */
package com.dc.angry.abstraction.impl.pay

import android.app.Activity
import com.android.billingclient.api.BillingClient
import com.android.billingclient.api.BillingClientStateListener
import com.android.billingclient.api.BillingResult
import com.android.billingclient.api.BillingFlowParams
import com.android.billingclient.api.ConsumeParams
import com.android.billingclient.api.Purchase
import com.android.billingclient.api.SkuDetails
import com.dc.angry.abstraction.abs.pay.AbsConsumePayDelegate
import com.dc.angry.api.bean.pay.NativeProductInfo
import com.dc.angry.api.bean.service.pay.data.OrderIdWithExtra
import com.dc.angry.api.service.external.IPayService
import com.dc.angry.base.arch.action.Action2
import com.dc.angry.base.arch.func.Func1
import com.dc.angry.utils.common.Utils
import kotlin.coroutines.Continuation
import kotlin.coroutines.resume
import kotlin.coroutines.resumeWithException
import kotlin.coroutines.suspendCoroutine

/**
 * Builds a billing client on the app context whose purchase listener passes the response code and
 * purchase list to listener, then starts its connection. done gets the client when setup finishes,
 * whatever the result code; a service disconnect is ignored, so nothing reconnects here.
 */
internal fun connect(listener: (Int, List<Purchase>?) -> Unit, done: (BillingClient) -> Unit) {
    val client = BillingClient.newBuilder(Utils.getApp()).setListener { r, list -> listener(r.responseCode, list) }.build()
    client.startConnection(object : BillingClientStateListener {
        override fun onBillingSetupFinished(result: BillingResult) = done(client)
        override fun onBillingServiceDisconnected() {}
    })
}

class GooglePayDelegate(products: GoogleProductManager) : AbsConsumePayDelegate<Purchase>(products) {
    private var client: BillingClient? = null
    /**
     * The coroutine of the purchase in flight. It is cleared before it is resumed, so a purchase
     * update that arrives with no pay in flight is dropped.
     */
    private var paying: Continuation<Purchase>? = null

    override fun getServiceProvider() = "google"
    override fun getPayDimensionFlag() = "141"
    override fun getCheckOrderHttpPath() = "order/CheckGoogleOrder"

    /**
     * Runs action on the kept client, or first connects and keeps the new client. The listener
     * resumes paying with the first purchase when the code is 0, and fails it with
     * PAY_PURCHASE_CANCELED for any other code.
     */
    private fun onClient(action: (BillingClient) -> Unit) {
        client?.let(action) ?: connect({ code, list ->
            paying?.also { paying = null }?.run {
                if (code == 0) resume(list!![0]) else resumeWithException(IPayService.PayExFactory.PAY_PURCHASE_CANCELED.create())
            }
        }) { client = it; action(it) }
    }

    /**
     * Resumes once a client exists, after connecting if needed.
     */
    override suspend fun connectPlatform(stage: PayStage?) = suspendCoroutine<Unit> { c -> onClient { c.resume(Unit) } }

    /**
     * The callback gets whether the in-app query answered code 0, and a lookup that returns the
     * first unconsumed purchase whose skus contain the pay id, or null.
     */
    override fun queryPlatformUnconsumedOrders(callback: Action2<IabCommonResult?, Func1<Purchase?, String>?>?) {
        onClient { client ->
            client.queryPurchasesAsync(BillingClient.SkuType.INAPP) { r, list ->
                callback!!.call(IabCommonResult(r.responseCode, "", r.responseCode == 0), Func1 { payId -> list.firstOrNull { payId in it.skus } })
            }
        }
    }

    /**
     * The continuation is stored before the flow starts, so the listener from onClient resumes
     * this call. client must already be set, by connectPlatform or another onClient call, or !!
     * throws. The SKU details carry only the product's configured pay id.
     */
    override suspend fun platformPay(activity: Activity, role: IPayService.Role?, product: NativeProductInfo,
                                     payCenterResponse: OrderIdWithExtra, cpInfo: String?): Purchase = suspendCoroutine { c ->
        paying = c
        client!!.launchBillingFlow(activity, BillingFlowParams.newBuilder()
            .setSkuDetails(SkuDetails("{\"productId\":\"${product.configPayId}\"}"))
            .setObfuscatedAccountId(payCenterResponse.order_id).build())
    }

    /**
     * The consume result is ignored.
     */
    override fun consumePlatformOrder(purchase: Purchase, orderId: String?) {
        client!!.consumeAsync(ConsumeParams.newBuilder().setPurchaseToken(purchase.purchaseToken).build()) { _, _ -> }
    }

    override fun convertPurchaseResult(purchase: Purchase) = PurchaseResult(purchase.skus[0],
        purchase.accountIdentifiers?.obfuscatedAccountId ?: "", purchase.signature, purchase.originalJson)
}
