/*
 * Keeps store-side prices for the configured products up to date, caches them in preferences and
 * reports them through the pay helper. Lifecycle hooks start a retriever on first create, or on a
 * start after more than 30 minutes in the background. The retriever asks the subclass to fetch
 * platform prices every 30 seconds until a remote update arrives. A state flag moves from no
 * update to cached to remote. Each accepted update is sent at once, or else on the next gateway
 * connect if the gateway is not prepared. The class also converts price units and builds timeout
 * and resume helpers for continuations.
 */
package com.dc.angry.abstraction.abs.pay

import android.text.TextUtils
import com.alibaba.fastjson.JSON
import com.dc.angry.abstraction.InjectSer
import com.dc.angry.abstraction.impl.log.operator.PayEventDelegate
import com.dc.angry.api.bean.pay.ProductItem
import com.dc.angry.api.bean.pay.RemoteProductItem
import com.dc.angry.api.interfaces.gateway.IGatewayNetworkChangeListener
import com.dc.angry.api.interfaces.pay.IConsumeProductManager
import com.dc.angry.api.service.helper.IPayHelper
import com.dc.angry.api.service.internal.IAndroidService
import com.dc.angry.api.service.internal.IGatewayInnerService
import com.dc.angry.utils.common.MapUtils
import com.dc.angry.utils.common.PriceUtil
import com.dc.angry.utils.common.TypeUtil
import com.dc.angry.utils.common.UIHandler
import com.dc.angry.utils.log.Agl
import com.dc.angry.utils.sp.PreferManager
import com.dc.angry.utils.time.SingleThread
import java.util.Collections
import java.util.concurrent.atomic.AtomicBoolean
import kotlin.coroutines.Continuation

abstract class AbsConsumeProductManager(productMap: Map<String, ProductItem>) : AbsProductManager(productMap), IConsumeProductManager {

    companion object {
        /**
         * Passed as the type argument of sendDirtyOrderData to tell which event triggered the
         * send.
         */
        const val UPDATE_SP_GATEWAY_CONNECT_SUCCESS = "gateway_connect_success"
        const val UPDATE_SP_GET_PLATFORM_PRICE_SUCCESS = "get_platform_price_success"
    }

    @InjectSer
    lateinit var mAndroidService: IAndroidService

    @InjectSer
    lateinit var mGatewayInnerService: IGatewayInnerService

    @InjectSer(path = "helper/pay")
    lateinit var mPayHelper: IPayHelper

    override fun onChildPrepare() {
        //检测是否切换页面且时间大于清除时间
        mAndroidService.getLifeCycle().onStart
            .subscribe {
                // Resetting the flag lets the retriever fetch again even after a remote update.
                // For example, stopping at 0 and starting again 31 minutes later exceeds the
                // 1,800,000 ms limit.
                if (System.currentTimeMillis() - lastActivityOnStopTime > productExpiredTime) {
                    productUpdateFlag = noUpdateFlag
                    remoteProductsRetrieverRunner.run()
                }
            }
        //application 第一次打开
        mAndroidService.getLifeCycle().onCreate
            .subscribe { remoteProductsRetrieverRunner.run() }
        //退出的时候保存退出时间
        mAndroidService.getLifeCycle().onStop
            .subscribe { lastActivityOnStopTime = System.currentTimeMillis() }

        mGatewayInnerService.registerGatewayMonitor(object : IGatewayNetworkChangeListener.DefaultGatewayTcpMonitor() {
            override fun onConnected() {
                // The flag is set only when an update arrived while the gateway was not prepared,
                // so ordinary reconnects send nothing.
                if (waitSendDirtyData)
                    sendDirtyOrderData(UPDATE_SP_GATEWAY_CONNECT_SUCCESS)
            }
        })

        // Runs on a sub thread, so lifecycle events may start the retriever before the cached
        // prices are applied.
        readProductsFromCache()
    }

    private var waitSendDirtyData = false

    /**
     * The flags are 0, 1 and 2; updateFromLocalFlag and updateFromRemoteFlag are fixed from
     * noUpdateFlag when the object is built.
     */
    private var noUpdateFlag = 0

    private val updateFromLocalFlag = noUpdateFlag + 1

    private val updateFromRemoteFlag = noUpdateFlag + 2

    private var productUpdateFlag = noUpdateFlag

    /**
     * Starts at construction time, so the first onStart measures background time from creation
     * rather than from zero.
     */
    private var lastActivityOnStopTime: Long = System.currentTimeMillis()

    // 单位:毫秒
    private val productExpiredTime = 30 * 60 * 1000

    //远程商品信息的唯一标志
    abstract val serviceProvider: String?

    //远程商品信息的缓存键
    private val remoteProductItemsCacheKey: String get() = "REMOTE_PRODUCT_${serviceProvider}"

    /**
     * Converts micro units: 1,990,000 becomes 1.99 before PriceUtil formats it.
     */
    fun microAmount2Amount(microAmount: Double): String {
        return PriceUtil.price(microAmount / 1000000)
    }

    /**
     * An empty or non-numeric string gives null instead of throwing.
     */
    fun microAmount2Amount(microAmount: String): String? {
        if (TextUtils.isEmpty(microAmount)) {
            return null
        }
        return try {
            microAmount2Amount(microAmount.toDouble())
        } catch (e: Exception) {
            e.printStackTrace()
            null
        }
    }

    /**
     * Converts minor units: 199 becomes 1.99.
     */
    fun miniAmount2Amount(miniAmount: Double): String? {
        return PriceUtil.price(miniAmount / 100)
    }

    // region 产品 延迟查询处理
    //查询商品信息的时间设定 直到拿到数据
    private val productRetrieveTime: Long = 30 * 1000
    /**
     * Only a remote update stops the retries; prices loaded from the cache do not.
     */
    private val isProductUpdatedFromPlatform get() = productUpdateFlag == updateFromRemoteFlag
    private val remoteProductsRetrieverRunner: Runnable = object : Runnable {
        override fun run() {
            // Removes its own pending post first, so repeated runs from onCreate and onStart leave
            // at most one retry scheduled.
            UIHandler.cancelPost(this)
            if (!isProductUpdatedFromPlatform) {
                //只有未查询到远程信息的时候
                Agl.d("%s, update localize product info start", "trace_1000")
                startUpdateProduct()
                UIHandler.postDelay(this, productRetrieveTime)
            }
        }
    }

    private fun readProductsFromCache() {
        UIHandler.runOnSubThread(Runnable {
            val jsonString = PreferManager.get(remoteProductItemsCacheKey, "")
            if (!TextUtils.isEmpty(jsonString)) {
                var cacheProductIds: LinkedHashMap<String, RemoteProductItem>? = null
                try {
                    cacheProductIds = JSON.parseObject<LinkedHashMap<String, RemoteProductItem>>(
                        jsonString,
                        TypeUtil.createPType(LinkedHashMap::class.java, String::class.java, RemoteProductItem::class.java)
                    )
                } catch (e: Exception) {
                    // A string that fails to parse is blanked, so later reads skip the parse.
                    PreferManager.set(remoteProductItemsCacheKey, "")
                    e.printStackTrace()
                }
                // The cache is applied only if every cached key is still a known pay id; otherwise
                // it is removed. For example, cached {a, b} against current {a, b, c} passes this
                // check, but the size check in updateProductFromRemote still rejects it.
                if (cacheProductIds != null && !cacheProductIds.isEmpty()) {
                    val cacheKeys = HashSet<String>(cacheProductIds.keys)
                    val haveKeys: Set<String> = remoteProductMap.keys
                    cacheKeys.removeAll(haveKeys)
                    if (cacheKeys.isEmpty()) {
                        cacheProductIds?.let {
                            updateProductFromRemote(it, true)
                        }
                    } else {
                        clearCachedRemoteProducts()
                    }
                }
            }
        })
    }

    private fun clearCachedRemoteProducts() {
        PreferManager.remove(remoteProductItemsCacheKey, "")
    }

    private fun saveRemoteProductsToCache() {
        if (remoteProductMap.isNotEmpty()) {
            // An empty map is never written. The write runs on a sub thread.
            UIHandler.runOnSubThread(Runnable { PreferManager.set(remoteProductItemsCacheKey, MapUtils.toJsonString(remoteProductMap)) })
        }
    }

    private fun sendDirtyOrderData(type: String) {
        // Passes a read-only view of the map, so the helper cannot change it. Clearing the flag
        // afterwards stops the next gateway connect from sending again.
        mPayHelper.sendLocalizationPriceDirtyDatum(serviceProvider, Collections.unmodifiableMap(remoteProductMap), type)
        waitSendDirtyData = false
    }

    abstract fun startUpdateProductFromPlatform()

    val isProductUpdating = AtomicBoolean(false)

    /**
     * Nothing is fetched once remote prices exist or while isProductUpdating is true.
     */
    private fun startUpdateProduct() {
        if (isProductUpdatedFromPlatform)
            return
        if (isProductUpdating.get()) {
            return
        }
        startUpdateProductFromPlatform()
    }

    /**
     * Only logs the outcome; it changes no product state.
     */
    fun updateProductFormPlatformStatus(platform: String, status: Boolean, remoteProductItem: ArrayList<RemoteProductItem>) {
        if (status) {
            PayEventDelegate.logProductFormPlatformSuccess(platform, remoteProductItem)
        } else {
            PayEventDelegate.logProductFormPlatformFailed(platform, remoteProductItem)
        }
    }

    fun updateProductFromRemote(products: Map<String, RemoteProductItem>, isFromCache: Boolean) {
        // Serializes the cache-loading thread and the platform callbacks that both write
        // remoteProductMap and the state flag.
        synchronized(this) {
            //远程产品和本地产品数量不一致的时候，不应该更新数据
            if (products.isEmpty() || products.size != remoteProductMap.size)
                return
            // Cached data is accepted only while nothing has been loaded, so it never overwrites
            // remote prices or an earlier cache load. Remote data is always accepted.
            if (isFromCache && productUpdateFlag == noUpdateFlag) {
                productUpdateFlag = updateFromLocalFlag
                remoteProductMap.clear()
                remoteProductMap.putAll(products)
                Agl.d("%s, read product from local, provider: %s", "trace_1998", serviceProvider)
            } else if (!isFromCache) {
                productUpdateFlag = updateFromRemoteFlag
                remoteProductMap.clear()
                remoteProductMap.putAll(products)
                //保存远程的商品信息
                saveRemoteProductsToCache()
                Agl.d("%s, get product from remote, provider: %s", "trace_1999", serviceProvider)
            }
            // Also reached when a cache load is ignored, so the current map is then sent or queued
            // again.
            if (mGatewayInnerService.isGatewayPrepared) {
                sendDirtyOrderData(UPDATE_SP_GET_PLATFORM_PRICE_SUCCESS)
            } else {
                waitSendDirtyData = true
            }
        }
    }

    fun getRemoteProducts(): Map<String, RemoteProductItem> {
        // Returns a copy, so callers cannot change the shared map.
        return HashMap(remoteProductMap)
    }

    /**
     * 通过 内部pay id 获取 RemoteProductItem  最准确
     */
    override fun getRemoteProductByPayId(payId: String): RemoteProductItem? {
        return remoteProductMap[payId]
    }

    /**
     * 通过 内部产品id 获取 RemoteProductItem
     * 可能为空
     */
    override fun getRemoteProductByProductId(productId: String): RemoteProductItem? {
        // An unknown product id falls back to the key "NOT_EXIST" instead of null, so the lookup
        // can still run.
        val payId = configureProductMap[productId]?.payId ?: "NOT_EXIST"
        return remoteProductMap[payId]
    }

    override fun isProductUpdated(): Boolean {
        return productUpdateFlag > noUpdateFlag
    }

    /**
     * The returned runnable must be handed to resumeAfterConnected along with the same resumed
     * flag. After 15 s it resumes with failedData unless the flag is already set.
     */
    fun <T> addConnectTimeoutAction(
        resumed: AtomicBoolean,
        cont: Continuation<T>,
        failedData: T
    ): Runnable {
        val timeout = Runnable {
            if (!resumed.compareAndSet(false, true)) {
                return@Runnable
            }
            cont.resumeWith(Result.success(failedData))
        }
        SingleThread.asyncWait(15 * 1000L, timeout)
        return timeout
    }

    /**
     * Shares the resumed flag with addConnectTimeoutAction, so whichever side sets it first
     * resumes the continuation and the other returns.
     */
    fun <T> resumeAfterConnected(
        resumed: AtomicBoolean,
        cont: Continuation<T>,
        data: T,
        runnable: Runnable
    ) {
        // 如果已经走了 timeout 则不允许走到这里
        if (!resumed.compareAndSet(false, true)) {
            return
        }
        cont.resumeWith(Result.success(data))
        // Cancels the pending timeout once real data has been delivered.
        SingleThread.cancel(runnable)
    }
}
