/*
 * Handles payment requests by passing every purchase to a payment delegate that the subclass
 * supplies through getPayDelegate. The overloads that take no Activity get the current one from a
 * lazily found Android service, then call the Activity-taking pay, which calls the delegate's
 * doPay. Notify URL updates and localized price lookups first drop null or empty input, then reach
 * the delegate or its product manager.
 */
package com.dc.angry.abstraction.abs.pay

import android.app.Activity
import android.text.TextUtils
import com.dc.angry.api.bean.pay.ProductLocalizePrice
import com.dc.angry.api.bean.service.pay.data.DiscountInfo
import com.dc.angry.api.bean.service.pay.data.PayOrderInfo
import com.dc.angry.api.interfaces.pay.IPayDelegate
import com.dc.angry.api.interfaces.pay.IProductManager
import com.dc.angry.api.service.ServiceFinderProxy
import com.dc.angry.api.service.external.IPayService
import com.dc.angry.api.service.internal.IAndroidService
import com.dc.angry.base.arch.action.Action1
import com.dc.angry.base.task.ITask
import java.util.Collections

/**
 * 支付服务
 */
@JvmSuppressWildcards
abstract class AbsPayService : IPayService {

    /**
     * Cached result of the service lookup; it stays null until getAndroidService first finds the
     * service.
     */
    private var mAndroidService: IAndroidService? = null

    /**
     * Looks the service up on first use and reuses it afterwards; while the lookup yields null it
     * is repeated on each call, and the !! then throws a NullPointerException.
     */
    fun getAndroidService(): IAndroidService {
        if (mAndroidService == null) {
            mAndroidService = ServiceFinderProxy.findService(IAndroidService::class.java)
        }
        return mAndroidService!!
    }

    /**
     * @return 支付代理类 [IPayDelegate]
     */
    abstract fun getPayDelegate(): IPayDelegate

    /**
     * 发起支付
     * @param activity 支付发起方 Activity
     * @param clientProduct 商品数据
     * @param role 角色数据
     * @param payload 透传参数
     * @param bigDataPayload 大数据上报信息
     * @return 异步执行任务
     */
    open fun pay(
        activity: Activity,
        clientProduct: IPayService.ClientProduct?,
        role: IPayService.Role?,
        payload: String?,
        bigDataPayload: Map<String, @JvmSuppressWildcards Any?>?
    ): ITask<PayOrderInfo> {
        // Every payment path in this class ends here, and the delegate's task is returned as is
        // with no extra handling.
        return getPayDelegate().doPay(activity, clientProduct, role, payload, bigDataPayload)
    }

    override fun pay(
        clientProduct: IPayService.ClientProduct?,
        role: IPayService.Role?,
        payload: String?,
        bigDataPayload: Map<String, Any?>?,
    ): ITask<PayOrderInfo> {
        return pay(getAndroidService().getActivity(), clientProduct, role, payload, bigDataPayload)
    }

    override fun payAfterCheckUnconsumedOrder(
        clientProduct: IPayService.ClientProduct?,
        role: IPayService.Role?,
        payload: String?,
        bigDataPayload: Map<String, Any?>?,
    ): ITask<PayOrderInfo> {
        // Takes the same route as pay: the current Activity from the Android service, then the
        // delegate's doPay.
        return pay(getAndroidService().getActivity(), clientProduct, role, payload, bigDataPayload)
    }

    /**
     * 注册更新商店汇率回调
     */
    override fun registerDiscountListener(listener: Action1<List<DiscountInfo>>) {
    }

    /**
     * 注册自动发货回调
     */
    override fun registerAutoConsumeListener(listener: Action1<List<PayOrderInfo>>?) {
    }

    /**
     * 兑换积分
     * @param discountInfo 商店汇率
     * @param role 角色信息
     * @param payload 透传信息
     */
    override fun consumeDiscountOrder(
        discountInfo: DiscountInfo?,
        role: IPayService.Role?,
        payload: String?,
    ): ITask<PayOrderInfo> {
        throw NotImplementedError("An operation is not implemented: Not yet implemented")
    }

    /**
     * 更新异步发货回调地址
     * @param url 回调地址
     */
    override fun setNotifyUrl(url: String?) {
        // TextUtils.isEmpty is true for both null and an empty string, so such a URL leaves the
        // delegate untouched and the !! below never sees null.
        if (!TextUtils.isEmpty(url)) {
            val delegate = getPayDelegate()
            delegate.setNotifyUrl(url!!)
        }
    }

    /**
     * 根据 productId 获取商品本地化价格
     * @param productIds 商品 id 列表
     * @return 商品 product id 对应的本地化数据，只有商定配置了该商品本地化数据的 product id 才属于结果集
     */
    override fun getProductLocalizePrice(productIds: List<String>?): List<ProductLocalizePrice> {
        // Null or empty input returns an empty list without asking the delegate.
        if (productIds.isNullOrEmpty()) {
            return Collections.emptyList()
        }
        // productIds 中移除为空串数据
        val productId: MutableList<String> = mutableListOf()
        // Empty ids are dropped but duplicates and order are kept, for example ["a", "", "a"]
        // becomes ["a", "a"].
        productIds.forEach {
            if (!TextUtils.isEmpty(it)) {
                productId.add(it)
            }
        }
        // If every id was empty, e.g. ["", ""], nothing is left to look up, so the delegate is
        // skipped here too.
        if (productId.isEmpty()) {
            return Collections.emptyList()
        }
        val delegate = getPayDelegate()
        val productManager: IProductManager = delegate.getProductManager()
        return productManager.getProductLocalizePrice(productId)
    }
}
