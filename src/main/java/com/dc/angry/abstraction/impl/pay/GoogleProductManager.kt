/*
 * Google Play's product catalogue for GooglePayService: the configured products, with the store's
 * localized prices (queried from the Play Billing client) laid over them once they arrive.
 */
package com.dc.angry.abstraction.impl.pay

import com.android.billingclient.api.BillingClient
import com.android.billingclient.api.SkuDetailsParams
import com.dc.angry.abstraction.abs.pay.AbsConsumeProductManager
import com.dc.angry.api.bean.pay.ProductItem
import com.dc.angry.api.bean.pay.RemoteProductItem

class GoogleProductManager(products: Map<String, ProductItem>) : AbsConsumeProductManager(products) {
    override val serviceProvider = "google"

    override fun isNeedSendLocalePrice() = true

    private var client: BillingClient? = null

    /**
     * Play answers in-app products and subscriptions to separate queries; the prices go on once both have answered.
     * The retries (every 30 s until the store answers) reuse the one connection.
     */
    override fun startUpdateProductFromPlatform() {
        client?.let(::queryPrices) ?: connect({ _, _ -> }) { client = it; queryPrices(it) }
    }

    private fun queryPrices(client: BillingClient) {
        val found = LinkedHashMap<String, RemoteProductItem>()
        val types = listOf(BillingClient.SkuType.INAPP, BillingClient.SkuType.SUBS)
        var answered = 0
        types.forEach { type ->
            client.querySkuDetailsAsync(SkuDetailsParams.newBuilder().setSkusList(payIdList).setType(type).build()) { _, list ->
                list.forEach { details ->
                    found[details.sku] = RemoteProductItem().also {
                        it.payId = details.sku
                        it.amount = microAmount2Amount(details.priceAmountMicros.toDouble())
                        it.currency = details.priceCurrencyCode
                        it.price = details.price
                        it.productType = getRemoteProductByPayId(details.sku)?.productType
                        it.amountUpdateFromRemote = true
                    }
                }
                if (++answered == types.size) updateProductFromRemote(found, false)
            }
        }
    }
}
