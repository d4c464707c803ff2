/*
 * The consumable pay service on Google Play (IPayService under the "google" extra): purchases stay
 * unconsumed in the store until the pay centre has checked them. Its products come from the
 * "abstraction" config section's product_map; the delegate is built and prepared when the service
 * starts, and leftover purchases are auto-consumed once the gateway is connected.
 */
package com.dc.angry.abstraction.impl.pay

import com.alibaba.fastjson.annotation.JSONField
import com.android.billingclient.api.Purchase
import com.dc.angry.abstraction.abs.pay.AbsConsumePayService
import com.dc.angry.api.bean.pay.ProductItem
import com.dc.angry.api.interfaces.pay.IConsumePayDelegate
import com.dc.angry.api.service.IServiceLifecycle
import com.dc.angry.api.service.external.IPayService
import com.dc.angry.base.apt.ano.ServiceProvider

@ServiceProvider(value = IPayService::class, extra = "google")
class GooglePayService : AbsConsumePayService<Purchase>(), IServiceLifecycle<GooglePayService.Config?> {

    class Config {
        @JSONField(name = "product_map")
        var productMap: Map<String, ProductItem>? = null
    }

    private var products: Map<String, ProductItem> = emptyMap()

    override val consumePayDelegate: IConsumePayDelegate<Purchase> by lazy {
        GooglePayDelegate(GoogleProductManager(products)).also { it.onPrepare() }
    }

    override fun onServiceLoad(config: Config?) {
        products = config?.productMap ?: emptyMap()
    }

    /**
     * Prepared at start, before the first activity is created, so the store prices are asked for
     * then; with no products configured there is nothing to price or consume until it is used.
     */
    override fun onServiceStart() {
        if (products.isNotEmpty()) consumePayDelegate
    }

    override fun onServiceUnload() {
        // do nothing
    }
}
