/*
 * Builds two lookup tables from a product configuration map and answers product queries from them.
 * onPrepare runs once: it injects dependencies, fills configureProductMap (product id to
 * configured item) and remoteProductMap (pay id to store-facing item), then calls the subclass
 * hook. Several product ids may share one pay id, and the first item met for a pay id defines its
 * remote entry. Localized prices and native product info are built by following product id to pay
 * id to remote item.
 */
package com.dc.angry.abstraction.abs.pay

import android.text.TextUtils
import com.dc.angry.abstraction.InjectUtil
import com.dc.angry.api.bean.pay.NativeProductInfo
import com.dc.angry.api.bean.pay.ProductItem
import com.dc.angry.api.bean.pay.ProductLocalizePrice
import com.dc.angry.api.bean.pay.RemoteProductItem
import com.dc.angry.api.bean.pay.SdkProductType
import com.dc.angry.api.interfaces.pay.IProductManager
import com.dc.angry.api.service.external.IPayService
import java.util.ArrayList
import java.util.concurrent.ConcurrentHashMap

/**
 * 商品管理类
 */
abstract class AbsProductManager(
    private val mProductMap: Map<String, ProductItem>,
) : IProductManager {

    /**
     * Set only after onChildPrepare returns, so later onPrepare calls do nothing; if the hook
     * throws, the next call runs the whole setup again.
     */
    private var isInitialized: Boolean = false
    /**
     * Keyed by product id; updateProductsFromConfig adds only items with a non-empty payId.
     */
    val configureProductMap = ConcurrentHashMap<String, ProductItem>()
    val remoteProductMap = ConcurrentHashMap<String, RemoteProductItem>()

    /**
     * 实现类 onPrepare 方法
     */
    abstract fun onChildPrepare()

    /**
     * Order matters: injection comes first, and the maps are filled before onChildPrepare so the
     * subclass sees them populated.
     */
    final override fun onPrepare() {
        if (isInitialized) return
        InjectUtil.inject(this)
        // 初始化数据
        updateProductsFromConfig()
        // 类初始化
        onChildPrepare()
        isInitialized = true
    }

    private fun updateProductsFromConfig() {
        for (entry in mProductMap) {
            val productId = entry.key
            val productItem = entry.value
            val payId: String = productItem.payId ?: ""
            // Items without a pay id are left out of both maps, so they get no localized price and
            // convertAsNativeProduct rejects them.
            if (TextUtils.isEmpty(payId)) {
                continue
            }
            configureProductMap[productId] = productItem

            var remoteProductInfo = remoteProductMap[payId]
            // An existing remote entry is kept, so when two products share a pay id the second
            // one's amounts and prices are ignored.
            if (remoteProductInfo == null) {
                remoteProductInfo = RemoteProductItem().also {
                    it.payId = payId
                    // product_type is used as an ordinal of SdkProductType; a value outside the
                    // enum's range throws ArrayIndexOutOfBoundsException.
                    it.productType = SdkProductType.values()[productItem.product_type]
                    // 优先读取为上架币种前信息
                    if (!TextUtils.isEmpty(productItem.remote_amount) && !TextUtils.isEmpty(productItem.remote_currency)) {
                        it.amount = productItem.remote_amount
                        it.currency = productItem.remote_currency
                    } else {
                        it.amount = productItem.amount.toString()
                        it.currency = productItem.currency
                    }
                    // Without show_amount the price is the currency followed by the amount with no
                    // separator, e.g. currency "USD" and amount "0.99" give "USD0.99".
                    it.price = if (!TextUtils.isEmpty(productItem.show_amount)) {
                        productItem.show_amount
                    } else {
                        it.currency + it.amount
                    }
                }
                remoteProductMap[payId] = remoteProductInfo
            }
        }
    }

    override fun getProductLocalizePrice(productIds: List<String>): List<ProductLocalizePrice> {
        val result: MutableList<ProductLocalizePrice> = mutableListOf()
        // Results keep the input order; ids with no configured item or no remote entry are skipped
        // rather than reported.
        productIds.forEach {
            val productLocalizePrice = convertAsLocalizeProduct(it)
            if (productLocalizePrice != null) {
                result.add(productLocalizePrice)
            }
        }
        return result
    }

    override fun getProductPayId(productId: String): String? {
        return configureProductMap[productId]?.payId
    }

    /**
     * 转换产品品的本地化价格，如果没有配置则不转换 productIds 中的 product id 没有本地化价格
     */
    private fun convertAsLocalizeProduct(productId: String): ProductLocalizePrice? {
        val configProduct = configureProductMap[productId] ?: return null
        val remoteProduct = remoteProductMap[configProduct.payId] ?: return null
        return ProductLocalizePrice().also {
            it.productId = productId
            it.amount = remoteProduct.amount
            it.currency = remoteProduct.currency
            it.price = remoteProduct.price
        }
    }

    override fun getPayIdList(): ArrayList<String> {
        // Returns a copy of the keys, so changing the list leaves the map unchanged.
        return ArrayList(remoteProductMap.keys)
    }

    override fun getProductIdList(): List<String> {
        return ArrayList(configureProductMap.keys)
    }

    @Deprecated("map native product info from pay id is unreliable, because pay id may map to multiple product id!")
    override fun convertAsNativeProduct(payId: String): NativeProductInfo? {
        // ConcurrentHashMap has no defined iteration order, so when several product ids share the
        // pay id, which one is used is not determined.
        for ((productId, productItem) in configureProductMap) {
            val itemPayId: String = productItem.payId ?: ""
            if (itemPayId == payId) {
                val product = IPayService.ClientProduct()
                product.productId = productId
                // This name is replaced by the remote item's name when that name is non-empty.
                product.productName = "unreliable"
                return convertAsNativeProduct(product)
            }
        }
        return null
    }

    override fun convertAsNativeProduct(product: IPayService.ClientProduct): NativeProductInfo {
        val configItem = configureProductMap[product.productId]
        // ConcurrentHashMap.get throws on a null key, so a fixed string key is looked up instead
        // when the product has no configured item.
        val remoteItem = remoteProductMap[configItem?.payId ?: "NOT_EXIST"]
        if (configItem == null || remoteItem == null) {
            // Thrown when either lookup misses, with the requested product id in the message.
            throw IPayService.PayExFactory.PAY_PARAM_ERROR.create(null, 809002, "传入的商品id：${product.productId}")
        }

        return NativeProductInfo().also { native ->
            native.productId = product.productId
            // A non-empty remote name set below overrides the name the caller passed.
            if (!TextUtils.isEmpty(product.productName)) {
                native.productName = product.productName
            }
            native.configPayId = configItem.payId
            native.configAmount = configItem.amount
            native.configCurrency = configItem.currency
            native.productType = SdkProductType.values()[configItem.product_type]

            native.remoteAmount = remoteItem.amount
            native.remoteCurrency = remoteItem.currency
            native.remotePrice = remoteItem.price
            if (!TextUtils.isEmpty(remoteItem.name)) {
                native.productName = remoteItem.name
            }
        }
    }
}
