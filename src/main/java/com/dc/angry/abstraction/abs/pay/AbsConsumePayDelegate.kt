/*
 * Runs consumable in-app purchases for a generic platform purchase type T. Before a pay, it
 * connects to the platform and refuses to start while an unconsumed purchase of the same product
 * is outstanding. After a pay, it verifies the purchase with the pay center and then consumes it
 * on the platform. Leftover purchases are verified by autoConsumeOrders, stored in
 * PurchaseDatabase, handed to the auto-consume listener by notifyConsumeChange and then deleted;
 * discount infos are buffered and flushed to their own listener. Listener registration and
 * delivery lock on the instance, and subclasses supply the platform connection, the
 * unconsumed-purchase query and the conversion of T into PurchaseResult.
 */
package com.dc.angry.abstraction.abs.pay

import android.app.Activity
import android.content.ComponentCallbacks2
import android.text.TextUtils
import com.alibaba.fastjson.JSON
import com.alibaba.fastjson.JSONObject
import com.dc.angry.abstraction.abs.db.PurchaseDatabase
import com.dc.angry.abstraction.impl.log.AKLogger
import com.dc.angry.abstraction.impl.log.operator.BigDataPayEventDelegate
import com.dc.angry.abstraction.impl.log.operator.PayEventDelegate
import com.dc.angry.abstraction.impl.log.operator.TempOldEventDelegate
import com.dc.angry.abstraction.impl.pay.IabCommonResult
import com.dc.angry.abstraction.impl.pay.PurchaseResult
import com.dc.angry.abstraction.impl.pay.exception.PayQueryException
import com.dc.angry.api.bean.pay.NativeProductInfo
import com.dc.angry.api.bean.pay.SdkProductType
import com.dc.angry.api.bean.service.pay.data.DiscountInfo
import com.dc.angry.api.bean.service.pay.data.OrderIdWithExtra
import com.dc.angry.api.bean.service.pay.data.OrderInfo
import com.dc.angry.api.bean.service.pay.data.PayOrderInfo
import com.dc.angry.api.interfaces.gateway.IGatewayNetworkChangeListener
import com.dc.angry.api.interfaces.pay.IConsumePayDelegate
import com.dc.angry.api.interfaces.pay.IConsumeProductManager
import com.dc.angry.api.service.external.IPayService.ClientProduct
import com.dc.angry.api.service.external.IPayService.PayEx
import com.dc.angry.api.service.external.IPayService.PayExFactory
import com.dc.angry.api.service.external.IPayService.PurchaseStatus
import com.dc.angry.api.service.external.IPayService.Role
import com.dc.angry.api.service.external.IPayService.SubsPurchaseResult
import com.dc.angry.api.service.helper.IPayHelper
import com.dc.angry.base.arch.AngryVoid
import com.dc.angry.base.arch.action.Action1
import com.dc.angry.base.arch.action.Action2
import com.dc.angry.base.arch.func.Func1
import com.dc.angry.base.arch.tuple.Tuple2
import com.dc.angry.base.task.ITask
import com.dc.angry.base.task.Tasker
import com.dc.angry.utils.common.DeviceUtil
import com.dc.angry.utils.common.ExHandleUtils
import com.dc.angry.utils.common.MapUtils
import com.dc.angry.utils.common.StringUtils
import com.dc.angry.utils.common.UIHandler
import com.dc.angry.utils.common.Utils
import com.dc.angry.utils.log.Agl
import java.util.concurrent.atomic.AtomicBoolean
import kotlin.coroutines.resumeWithException
import kotlin.coroutines.suspendCoroutine
import kotlinx.coroutines.CoroutineScope
import kotlinx.coroutines.Dispatchers
import kotlinx.coroutines.launch

/**
 * mProductMgr goes to the superclass and is also kept here to map pay ids and client products to
 * NativeProductInfo; a pay id with no mapping makes a leftover purchase be skipped during
 * auto-consume.
 */
abstract class AbsConsumePayDelegate<T> constructor(internal val mProductMgr: IConsumeProductManager,) : AbsPayDelegate<T>(mProductMgr), IConsumePayDelegate<T> {

    /**
     * While this is null, verified leftover orders stay in the database and are delivered as soon
     * as a listener registers.
     */
    private var autoConsumeListener: Action1<List<PayOrderInfo>>? = null

    /**
     * Replaced on every registerSubsPurchasesLifecycleMonitor call; the hourly runner reads it at
     * delivery time, so results always go to the latest callback.
     */
    private var availableSubsPurchasesCallback: Action1<SubsPurchaseResult>? = null

    /**
     * Kept so that a new registration can cancel the previously posted runner, leaving at most one
     * hourly query loop scheduled.
     */
    private var currentSubsPurchaseMonitorRunner: Runnable? = null
    private var discountListener: Action1<List<DiscountInfo>>? = null
    /**
     * Set by onTrimMemory when the UI is hidden and cleared on the next onResume, so one
     * background and foreground cycle schedules at most one delayed auto-consume.
     */
    private var isInBackgroud = false

    /**
     * Platform purchases keyed by pay_id; consumeDiscountOrder fails with
     * PAY_DISCOUNT_STATUS_ERROR when the discount's pay_id has no entry here.
     */
    val mDiscountPurchaseMap: HashMap<String, T> = HashMap()
    /**
     * Pending discount infos keyed by order_id, or by purchase_token when order_id is empty; a
     * later info with the same key replaces the earlier one, and the map is emptied only after a
     * listener has received it.
     */
    private val mDiscountInfoMap: HashMap<String, DiscountInfo> = HashMap()

    /**
     * Like beforePlatformPay, this hook does nothing at this level.
     */
    override suspend fun afterCreateOrder(payCenterResponse: OrderIdWithExtra) {
    }

    /**
     * CONSUME products go through checkOrderWithConsume, which also consumes the purchase after
     * verification; other product types are only verified by checkOrder. Every failure, including
     * the NullPointerException raised by the !! on a null order response or product, is rethrown
     * as converted by mPayHelper.convertErrorForCheckOrder.
     */
    override suspend fun afterPlatformPay(nativeProduct: NativeProductInfo?,
                                          role: Role?,
                                          payCenterCreateOrderResponse: OrderIdWithExtra?,
                                          platformRespond: T,
                                          bigDataPayload: Map<String, Any?>?,
                                          traceId: String?): PayOrderInfo {
        try {
            val oid = payCenterCreateOrderResponse!!.order_id
            val payOrderInfo = if (nativeProduct!!.productType == SdkProductType.CONSUME) {
                checkOrderWithConsume(oid!!, platformRespond, role, bigDataPayload, traceId)
            } else {
                checkOrder(oid!!, platformRespond, role, bigDataPayload, traceId)
            }
            // Amount and currency are replaced as a pair so they come from one source: a reply of
            // amount 0 with currency "USD" becomes configAmount with configCurrency, not
            // configAmount with "USD".
            if (payOrderInfo.payAmount == 0f || TextUtils.isEmpty(payOrderInfo.payCurrency)) {
                payOrderInfo.payAmount = nativeProduct.configAmount
                payOrderInfo.payCurrency = nativeProduct.configCurrency
            }
            if (TextUtils.isEmpty(payOrderInfo.orderId)) {
                payOrderInfo.orderId = oid
            }
            payOrderInfo.payType = serviceProvider
            return payOrderInfo
        } catch (e: Throwable) {
            throw mPayHelper.convertErrorForCheckOrder(e)
        }
    }

    /**
     * 自动消耗未消耗订单
     */
    private fun autoConsumeOrders(scene: Int) {
        // scene is 0 when triggered by the first gateway connection and 1 when triggered after
        // returning from background; it only feeds the event logs.
        Agl.d("autoConsumeOrder: start insertOrderInfo thread = ${Thread.currentThread().name}")
        // Runs on a new Default-dispatcher scope so the gateway callback or UI handler that
        // triggers it returns at once; a failure to connect or query is only logged.
        CoroutineScope(Dispatchers.Default).launch {
            runCatching {
                connectPlatform(PayStage.autoConsume)
                PayEventDelegate.logProcessAutoConsumeStart(serviceProvider, scene, this@AbsConsumePayDelegate)

                // A null pay id list asks for every unconsumed purchase instead of those of one
                // product.
                val purchaseUnconsumed = queryUnconsumedOrders(null)
                if (purchaseUnconsumed.isEmpty()) {
                    PayEventDelegate.logProcessAutoConsumeEmpty(serviceProvider, scene, this@AbsConsumePayDelegate)
                }
                for (t in purchaseUnconsumed) {
                    // Each purchase has its own runCatching, so one failed verification does not
                    // stop the rest; a purchase whose pay id maps to no product is left unconsumed
                    // on the platform.
                    runCatching {
                        val purchase = convertPurchaseResult(t)
                        val productInfo = mProductMgr.convertAsNativeProduct(purchase.payId)
                        if (productInfo != null) {
                            val payOrderInfo = consumeOrderChecker(t, productInfo, null)
                            payOrderInfo.payType = serviceProvider
                            Agl.d("autoConsumeOrder: insertOrderInfo thread = ${Thread.currentThread().name}")
                            // Stored instead of delivered directly so that the order survives
                            // until an auto-consume listener exists; notifyConsumeChange deletes
                            // it after delivery.
                            PurchaseDatabase.getInstance().getOrderInfoDao().insertOrderInfo(payOrderInfo)
                        }
                    }.onFailure {
                        Agl.w("autoConsumeOrder: error ${ExHandleUtils.exMsg(it)}")
                    }
                }
                // Called even when nothing was inserted, so rows left from earlier runs are still
                // delivered.
                notifyConsumeChange()
                PayEventDelegate.logProcessAutoConsumeEnd(serviceProvider, scene, this@AbsConsumePayDelegate)
            }.onFailure {
                Agl.d(ExHandleUtils.exMsg(it))
            }
        }
    }

    /**
     * Returning normally lets the pay proceed. A connection failure is logged and rethrown
     * unchanged, and a query failure is wrapped as PAY_QUERY_UNCONSUMED_ERROR, carrying the
     * PayQueryException code and user message when the cause is one. Any unconsumed purchase for
     * the product's configPayId aborts with PAY_PRODUCT_UNCONSUMED.
     */
    override suspend fun beforeCreateOrder(activity: Activity,
                                           role: Role,
                                           productInfo: NativeProductInfo,
                                           traceId: String) {
        try {
            PayEventDelegate.logStartConnectThird(serviceProvider, traceId)
            connectPlatform(PayStage.pay)
        } catch (e1: Exception) {
            PayEventDelegate.logConnectThirdFailed(serviceProvider, e1.message, traceId)
            throw e1
        }

        val configPayId = productInfo!!.configPayId
        val purchases = try {
            PayEventDelegate.logStartQueryUnconsumedOrder(serviceProvider, traceId)
            queryUnconsumedOrders(arrayListOf(configPayId))
        } catch (e: Throwable) {
            PayEventDelegate.logQueryUnconsumedOrderFailed(serviceProvider, traceId, e.message)
            val queryException = e as? PayQueryException
            throw PayExFactory.PAY_QUERY_UNCONSUMED_ERROR.create(e, queryException?.code, queryException?.userMessage)
        }
        if (purchases.isEmpty()) {
            return
        }
        // Only the first outstanding purchase's order id is logged; one is enough to block the
        // pay.
        val orderId = extractOrderIdFromPayload(purchases[0])
        PayEventDelegate.logExistUnconsumedOrder(serviceProvider, traceId, orderId)
        TempOldEventDelegate.getInstance().orderUnconsumed(serviceProvider, payDimensionFlag, role, orderId)
        throw PayExFactory.PAY_PRODUCT_UNCONSUMED.create()

    }

    override suspend fun beforePlatformPay(payCenterResponse: OrderIdWithExtra) {
    }

    /**
     * Used for purchases whose developer payload is JSON, verifying signature and receipt through
     * checkOldOrder and consuming the purchase only after verification succeeds. A
     * PayCenterException with code 2015 still consumes the purchase before being rethrown, while
     * any other failure leaves it unconsumed so a later auto-consume can try again.
     */
    private suspend fun checkOldOrderWithConsume(purchase: T,
                                                 oid: String?,
                                                 productInfo: NativeProductInfo?): PayOrderInfo {
        val purchaseResult = convertPurchaseResult(purchase)
        try {
            val response: PayOrderInfo = MapUtils.forTask(mPayHelper.checkOldOrder(purchaseResult.signature,purchaseResult.receipt,
                oid,
                productInfo))
            if (TextUtils.isEmpty(response.orderId)) {
                response.orderId = "-1"
            }
            consumePlatformOrder(purchase, oid)
            return response
        } catch (e: IPayHelper.PayCenterException) {
            if (e.code == 2015) {
                consumePlatformOrder(purchase, oid)
            }
            throw e
        }
    }

    /**
     * The verification call is built as a lambda so it can be issued twice: a PayCenterException
     * with code 2016 triggers exactly one retry, and any other code, or a second failure,
     * propagates. The result then gets the purchase's payload, its quantity and serviceProvider,
     * and an empty orderId becomes "-1".
     */
    open suspend fun checkOrder(orderId: String?,
                                purchase: T,
                                role: Role?,
                                bigDataPayload: Map<String, Any?>?,
                                traceId: String?): PayOrderInfo {
        val purchaseResult = convertPurchaseResult(purchase)
        val taskProvider = {
            mPayHelper.checkOrder(serviceProvider,
                payDimensionFlag,
                orderId,
                purchaseResult.payId,
                purchaseResult
                    .signature,
                purchaseResult.receipt,
                checkOrderHttpPath,
                mProductMgr,
                role,
                bigDataPayload,
                traceId,
                this@AbsConsumePayDelegate.mNotifyUrl)
        }
        var payOrderInfo: PayOrderInfo = try {
            MapUtils.forTask(taskProvider())
        } catch (e: IPayHelper.PayCenterException) {
            if (e.code != 2016) {
                throw e
            }
            MapUtils.forTask(taskProvider())
        }
        if (TextUtils.isEmpty(payOrderInfo.orderId)) {
            payOrderInfo.orderId = "-1"
        }
        payOrderInfo.payload = retrievePayload(purchase)
        payOrderInfo.quantity = getQuantity(purchase)
        payOrderInfo.payType = serviceProvider
        return payOrderInfo
    }

    /**
     * Consumption follows a successful verification, so an unverified purchase stays on the
     * platform, except for PayCenterException code 2015, where it is consumed before the error is
     * rethrown.
     */
    open suspend fun checkOrderWithConsume(orderId: String?,
                                           purchase: T,
                                           role: Role?,
                                           bigDataPayload: Map<String, Any?>?,
                                           traceId: String?): PayOrderInfo {
        return try {
            val info = checkOrder(orderId, purchase, role, bigDataPayload, traceId)
            consumePlatformOrder(purchase, orderId)
            info.payType = serviceProvider
            return info
        } catch (e: IPayHelper.PayCenterException) {
            if (e.code == 2015) {
                consumePlatformOrder(purchase, orderId)
            }
            throw e
        }
    }

    /**
     * Login and product id are checked once up front, so bad input returns an error task at once,
     * and again when the task runs, because login state can change in between. An unknown product
     * id fails with PAY_PARAM_ERROR 809002; otherwise a coroutine queries the unconsumed purchases
     * for that pay id.
     */
    override fun checkUnconsumedOrder(productId: String?): ITask<Boolean> {
        if (!mUserService.isGameUserLogin) {
            return Tasker.error(PayExFactory.PAY_NOT_LOGIN.create())
        } else if (productId.isNullOrBlank()) {
            return Tasker.error(PayExFactory.PAY_PARAM_ERROR.create(809003))
        }

        return Tasker.just {
            if (!mUserService.isGameUserLogin) {
                throw PayExFactory.PAY_NOT_LOGIN.create()
            } else if (productId.isNullOrBlank()) {
                throw PayExFactory.PAY_PARAM_ERROR.create(809003)
            }

            mProductMgr.getProductPayId(productId)
                ?: throw PayExFactory.PAY_PARAM_ERROR.create(null, 809002, "传入的商品id：$productId")

        }.hookMap<Boolean> { payId,await ->
            CoroutineScope(Dispatchers.Default).launch {
                // The first lambda hands a failure to await as (null, error); the second runs the
                // query for the single pay id.
                val unconsumed = provideTaskExceptionSubscription().wrap({ await(null,it) },
                    { _,_->
                        queryUnconsumedOrders(arrayListOf(payId))
                    })
                        .wrap()
                PayEventDelegate.logCheckUnconsumedOrderSuccess(serviceProvider, productId)
                // The task answers whether the query found an unconsumed purchase.
                await(unconsumed.isNotEmpty(), null)
            }
        }.map{
            PayEventDelegate.logCheckUnconsumedOrderSuccess(serviceProvider, productId)
            it
        }.doOnError { e ->
            PayEventDelegate.logCheckUnconsumedOrderFail(serviceProvider, productId)
            // The error is logged per product id and passed on unchanged.
            Tasker.error(e)
        }.toTask()

    }

    /**
     * Called before every platform query in this class with the stage of the operation;
     * beforeCreateOrder treats a thrown exception as a failed connection.
     */
    abstract suspend fun connectPlatform(stage: PayStage?)

    /**
     * Requires a logged-in user and a stored purchase for discountInfo.pay_id; a null discountInfo
     * also gives PAY_DISCOUNT_STATUS_ERROR. discountOid is a fresh random id for each call, handed
     * to consumeDiscountOrderJob together with the stored purchase.
     */
    override fun consumeDiscountOrder(discountInfo: DiscountInfo?,
                                      role: Role?,
                                      payload: String?): ITask<PayOrderInfo> {
        if (!mUserService.isGameUserLogin) {
            PayEventDelegate.logNotLogin(serviceProvider, "consumeDiscountOrder", discountInfo?.pay_id)
            return Tasker.error(PayExFactory.PAY_NOT_LOGIN.create())
        }
        val discountOid = DeviceUtil.getRandomId()
        val purchase = discountInfo?.let { mDiscountPurchaseMap[it.pay_id] }
        if (purchase == null) {
            PayEventDelegate.logProcessDiscountStatusError(serviceProvider, discountInfo)
            return Tasker.error(PayExFactory.PAY_DISCOUNT_STATUS_ERROR.create())
        }
        return Tasker.empty<Unit>()
            .map<NativeProductInfo?> {
                mProductMgr.convertAsNativeProduct(discountInfo?.pay_id?: "")
            }.hookMap<PayOrderInfo> { info,await ->
                    CoroutineScope(Dispatchers.Default).launch {
                        consumeDiscountOrderJob(
                            this@AbsConsumePayDelegate,
                            discountInfo,
                            role,
                            discountOid,
                            info,
                            payload,
                            purchase,
                            await)
                    }
        }.toTask()
    }

    /**
     * Only a logged-in user with a non-empty product id gets a running task, which delegates to
     * consumeOrderJob on the Default dispatcher; the other cases return an error task built from
     * payEx.
     */
    override fun consumeOrder(clientProductId: String?,
                              isUnconsumed: Boolean,
                              role: Role?,
    ): ITask<PayOrderInfo> {
        val payEx: PayEx
        if (!mUserService.isGameUserLogin) {
            PayEventDelegate.logNotLogin(serviceProvider, "consumeOrder", clientProductId)
            payEx = PayExFactory.PAY_NOT_LOGIN.create()
        } else if (TextUtils.isEmpty(clientProductId)) {
            PayEventDelegate.logParamError(serviceProvider, "consumeOrder", clientProductId)
            payEx = PayExFactory.PAY_PARAM_ERROR.create(809003)
        } else {
            return ITask { await ->
                CoroutineScope(Dispatchers.Default).launch {
                    consumeOrderJob(
                        clientProductId,
                        this@AbsConsumePayDelegate,
                        role,
                        isUnconsumed,
                        await)
                }
            }
        }
        return Tasker.error(payEx)
    }

    /**
     * A non-empty JSON developer payload marks an old-format purchase, verified by
     * checkOldOrderWithConsume with order id "-1". Any other payload is used as the order id
     * itself: payload "abc123" checks order "abc123", and an empty payload checks with an empty
     * id. A null payload throws NullPointerException through the !!.
     */
    suspend fun consumeOrderChecker(purchaseUnconsumed: T,
                                    productInfo: NativeProductInfo?,
                                    role: Role?): PayOrderInfo {
        val purchase = convertPurchaseResult(purchaseUnconsumed)
        val dev = purchase.developerPayload!!
        if (dev.isNotEmpty() && StringUtils.isValidJson(dev)) {
            return checkOldOrderWithConsume(purchaseUnconsumed,"-1",productInfo)
        }
        return checkOrderWithConsume(dev,purchaseUnconsumed, role, null, "")
    }

    /**
     * Every verification, payload read and pay id lookup in this class passes through this
     * conversion.
     */
    abstract fun convertPurchaseResult(purchase: T): PurchaseResult

    /**
     * orderId is a random id generated locally to pair the success and failure logs; it is not the
     * pay center order id. The chain runs checkBeforePay, converts the client product, then runs
     * payAfterCheck; the big-data event payload is cleared on both success and failure, and a
     * non-PayEx error is wrapped as PAY_UNKNOWN.
     */
    override fun doPayAfterCheck(activity: Activity,
                                 clientProduct: ClientProduct?,
                                 role: Role?,
                                 payload: String?,
                                 bigDataPayload: Map<String, Any>?): ITask<PayOrderInfo> {
        val orderId: String = DeviceUtil.getRandomId()
        return Tasker.empty<AngryVoid>().
        taskMap {  checkBeforePay(clientProduct,role)}.map {
            mProductMgr.convertAsNativeProduct(clientProduct!!)}
            .hookMap<PayOrderInfo> { product,await ->
                CoroutineScope(Dispatchers.Default).launch {
                    payAfterCheck(
                        clientProduct!!, role!!, await, product, orderId, HashMap(bigDataPayload ?: emptyMap()), activity, payload ?: "")
                }
            }.map{
                BigDataPayEventDelegate.clearEventPayload()
                PayEventDelegate.logProcessSuccess(serviceProvider, it.orderId, orderId)
                it as PayOrderInfo
            }

            .doOnError{e ->
                BigDataPayEventDelegate.clearEventPayload()
                PayEventDelegate.logProcessFailed(serviceProvider,orderId,ExHandleUtils.exMsg(e))
                Tasker.error(if (e is PayEx) e else PayExFactory.PAY_UNKNOWN.create(e))
            }.toTask()
    }

    /**
     * A payload that is not JSON is returned as it is, and a JSON payload without an orderId field
     * yields "", so {"orderId":"A1"} gives "A1" and "A1" also gives "A1".
     */
    private fun extractOrderIdFromPayload(purchaseUnconsumed: T): String {
        var developerPayload = convertPurchaseResult(purchaseUnconsumed).developerPayload!!
        // a JSON payload carries the order id in its "orderId" field
        if (developerPayload.isNotEmpty() && StringUtils.isValidJson(developerPayload)) {
            developerPayload = JSON.parseObject(developerPayload).getString("orderId") ?: ""
        }
        return developerPayload
    }

    override fun generateChannelData(nativeProduct: NativeProductInfo, role: Role): JSONObject? {
        return null
    }

    /**
     * checkOrder copies this into PayOrderInfo.quantity; the default counts every purchase as one
     * unit.
     */
    open fun getQuantity(purchase: T): Int {
        return 1
    }

    /**
     * Subscription operations are not supported by consumable delegates: this,
     * querySubscribePurchaseStatus and verifyProductSubscription all return a
     * PAY_OPERATE_NOT_SUPPORT error task.
     */
    override fun gotoSubscribeManagerPage(): ITask<AngryVoid> {
        return Tasker.error(PayExFactory.PAY_OPERATE_NOT_SUPPORT.create())
    }

    /**
     * Without a listener nothing is read; with an empty table no callback is made. Rows are
     * deleted only after the listener has returned, so if the listener throws, the deletion is
     * skipped and the orders stay stored.
     */
    override fun notifyConsumeChange() {
        synchronized(this@AbsConsumePayDelegate) {
            if (autoConsumeListener != null) {
                val payOrderInfos = PurchaseDatabase.getInstance().getOrderInfoDao().getOrderInfos()
                if (payOrderInfos.isEmpty()) {
                    return
                }
                if (this@AbsConsumePayDelegate.autoConsumeListener != null) {
                    this@AbsConsumePayDelegate.autoConsumeListener!!.call(payOrderInfos)
                }
                PayEventDelegate.logProcessAutoConsumeCallback(serviceProvider,
                    JSON.toJSONString(payOrderInfos),
                    this@AbsConsumePayDelegate)
                Agl.d("autoConsumeOrder: notifyConsumeChange payOrderInfos = ${JSON.toJSONString(payOrderInfos)}, thread = ${Thread.currentThread().name}")
                for (payOrderInfo in payOrderInfos) {
                    PurchaseDatabase.getInstance().getOrderInfoDao().delete(payOrderInfo)
                }
            }
        }
    }

    /**
     * Incoming infos are merged into the pending map, then, when a listener exists, a copied list
     * is delivered and the map is cleared. A null argument, as passed at registration, only
     * flushes what is pending. An info with empty order_id and purchase_token "t1" is keyed "t1";
     * one with both null is dropped.
     */
    fun notifyDiscountListener(discountInfos: List<DiscountInfo>?) {
        synchronized(this@AbsConsumePayDelegate) {
            discountInfos?.forEach { discountInfo ->
                val purchaseToken = if (TextUtils.isEmpty(discountInfo.order_id)) {
                    discountInfo.purchase_token
                } else {
                    discountInfo.order_id
                }
                purchaseToken?.let {
                    mDiscountInfoMap[it] = discountInfo
                }
            }

            if (discountListener != null && mDiscountInfoMap.isNotEmpty()) {
                val infoList = mDiscountInfoMap.map { it.value }.toMutableList()
                discountListener?.call(infoList)
                PayEventDelegate.logProcessDiscountCallback(
                    serviceProvider,
                    JSON.toJSONString(infoList),
                    this@AbsConsumePayDelegate
                )

                mDiscountInfoMap.clear()
            }
        }
    }

    /**
     * The database is initialised before any auto-consume can insert into it. The gateway monitor
     * unregisters itself after the first connection, so that trigger fires once per prepare.
     */
    override fun onPrepare() {
        super.onPrepare()
        PurchaseDatabase.initApplication(Utils.getApp())
        mGatewayInnerService.registerGatewayMonitor(object :
            IGatewayNetworkChangeListener.DefaultGatewayTcpMonitor() {
            override fun onConnected() {
                autoConsumeOrders(0)
                mGatewayInnerService.unregisterGatewayMonitor(this)
            }
        })
        mAndroidService.lifeCycle.onResume.subscribe {
            Agl.d("autoConsumeOrder onResume isInBackground %s", isInBackgroud)
            if (isInBackgroud) {
                // The 1-second delayed auto-consume runs only when serviceProvider is "google",
                // but the background flag is reset whatever the provider.
                UIHandler.postDelay({
                    Agl.d("autoConsumeOrder 延时1秒执行autoConsumeOrders")
                    if ("google" == serviceProvider) {
                        autoConsumeOrders(1)
                    }

                }, 1000)
                isInBackgroud = false
            }
        }

        mAndroidService.lifeCycle.onTrimMemory.subscribe { level ->
            if (level == ComponentCallbacks2.TRIM_MEMORY_UI_HIDDEN) {
                Agl.d("autoConsumeOrder onTrimMemory  TRIM_MEMORY_UI_HIDDEN 游戏进入后台")
                isInBackgroud = true
            }
        }
    }

    /**
     * The query runs in queryOrderInfoList on the Default dispatcher, which completes the task
     * through await.
     */
    override fun queryOrderInfoList(): ITask<MutableList<OrderInfo>> {
        return Tasker.empty<Unit>().hookMap<MutableList<OrderInfo>> {_, await ->
            CoroutineScope(Dispatchers.Default).launch {
                queryOrderInfoList(await)
            }
        }.toTask()
    }

    /**
     * Results come back through the supplied callback, which here is a
     * UnconsumedOrdersAction holding the continuation, the pay id filter and an error flag.
     */
    abstract fun queryPlatformUnconsumedOrders(callback: Action2<IabCommonResult?, Func1<T?, String>?>?)

    /**
     * Turns the callback-based platform query into a suspend call; an exception thrown while
     * starting the query resumes the caller with that exception. autoConsumeOrders passes null,
     * and beforeCreateOrder and checkUnconsumedOrder pass a single pay id.
     */
    internal suspend fun queryUnconsumedOrders(payIds: MutableList<String>?): MutableList<T> =
        suspendCoroutine { continuation ->
            CoroutineScope(Dispatchers.IO).launch {
                runCatching {
                    // A fresh flag per query, so no error state is shared between concurrent
                    // queries.
                    val errorOccurred: AtomicBoolean = AtomicBoolean(false)
                    queryPlatformUnconsumedOrders(UnconsumedOrdersAction(errorOccurred,payIds,this@AbsConsumePayDelegate,continuation))
                }.onFailure {
                    continuation.resumeWithException(it)
                }
            }
    }

    override fun querySubscribePurchaseStatus(productId: String): ITask<PurchaseStatus> {
        return Tasker.error(PayExFactory.PAY_OPERATE_NOT_SUPPORT.create())
    }

    /**
     * Registration immediately flushes stored orders to the new listener, and passing null stops
     * delivery so orders accumulate. The nested lock in notifyConsumeChange is the same re-entrant
     * monitor.
     */
    override fun registerAutoConsumeListener(autoConsumeListener: Action1<List<PayOrderInfo>>?) {
        synchronized(this) {
            this.autoConsumeListener = autoConsumeListener
            PayEventDelegate.logProcessAutoConsumeRegister(serviceProvider, this@AbsConsumePayDelegate)
            Agl.d("autoConsumeOrder: registerAutoConsumeListener thread = ${Thread.currentThread().name}")
            notifyConsumeChange()
        }
    }

    /**
     * Any discount infos collected before registration are delivered at once through
     * notifyDiscountListener(null).
     */
    override fun registerDiscountListener(listener: Action1<List<DiscountInfo>>) {
        synchronized(this) {
            discountListener = listener
            PayEventDelegate.logProcessDiscountRegister(serviceProvider, this@AbsConsumePayDelegate)
            notifyDiscountListener(null)
        }
    }

    /**
     * The first query runs immediately on the calling thread, and the runner then reposts itself
     * every querySubsGap milliseconds on UIHandler. The first result is always delivered, even one
     * with a non-zero code; later failures are only logged. Registering again cancels the old
     * runner and starts over with a new first-time flag.
     */
    @Deprecated(message = "ignore this api", ReplaceWith(""))
    final override fun registerSubsPurchasesLifecycleMonitor(callback: Action1<SubsPurchaseResult>) {
        availableSubsPurchasesCallback = callback

        currentSubsPurchaseMonitorRunner?.also { runner ->
            UIHandler.cancelPost(runner)
        }

        val runner = object : Runnable {
            // one hour
            val querySubsGap = 3600000L
            var isFirstTimeLaunch = true

            override fun run() {
                this@AbsConsumePayDelegate.triggerQuerySubsPurchases { result ->
                    if (result.code != 0 && !isFirstTimeLaunch) {
                        AKLogger.info("${serviceProvider} query subs purchases failed, code: ${result.code}, message: ${result.message}")
                    } else {
                        isFirstTimeLaunch = false
                        availableSubsPurchasesCallback?.call(result)
                    }
                    Agl.d {
                        val data = JSON.toJSONString(result)
                        Tuple2("subs purchases data: $data", arrayOf<Any>())
                    }
                }
                // The repost is scheduled right after triggering the query, without waiting for
                // its callback.
                UIHandler.postDelay(this, querySubsGap)
            }
        }
        currentSubsPurchaseMonitorRunner = runner
        runner.run()
    }

    /**
     * The default does nothing, so the callback is never called and the monitor loop only reposts
     * itself.
     */
    open fun triggerQuerySubsPurchases(callback: Action1<SubsPurchaseResult>) {}

    @Deprecated(message = "ignore this api", ReplaceWith(""))
    override fun verifyProductSubscription(productId: String): ITask<Boolean> {
        return Tasker.error(PayExFactory.PAY_OPERATE_NOT_SUPPORT.create())
    }

    /**
     * Passed to connectPlatform to name the operation that needs the connection; this class itself
     * uses autoConsume and pay.
     */
    enum class PayStage {
        autoConsume,
        pay,
        checkUnconsumed,
        consumeOrder,
        queryOrders,
        pending
    }
}
