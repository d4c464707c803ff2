/*
 * Runs a fixed purchase pipeline for a payment channel and leaves the channel-specific steps to
 * subclasses. doPay first logs the start and checks the login, product and role through
 * checkBeforePay. It then converts the client product through the product manager and, on a
 * Default-dispatcher coroutine, runs beforeCreateOrder, order creation through the pay helper,
 * afterCreateOrder, beforePlatformPay, platformPay and afterPlatformPay in that order. The
 * purchase value of type T goes from platformPay into afterPlatformPay, which builds the
 * PayOrderInfo handed back to the caller. onPrepare must run before doPay, because it fills the
 * lateinit services that every step reads.
 */
package com.dc.angry.abstraction.abs.pay

import android.app.Activity
import com.alibaba.fastjson.JSON
import com.alibaba.fastjson.JSONObject
import com.dc.angry.abstraction.InjectSer
import com.dc.angry.abstraction.InjectUtil
import com.dc.angry.abstraction.impl.log.operator.BigDataPayEventDelegate
import com.dc.angry.abstraction.impl.log.operator.PayEventDelegate
import com.dc.angry.abstraction.impl.log.operator.TempOldEventDelegate
import com.dc.angry.api.bean.pay.NativeProductInfo
import com.dc.angry.api.bean.service.pay.data.OrderIdWithExtra
import com.dc.angry.api.bean.service.pay.data.PayOrderInfo
import com.dc.angry.api.interfaces.pay.IPayDelegate
import com.dc.angry.api.interfaces.pay.IProductManager
import com.dc.angry.api.service.external.IPayService
import com.dc.angry.api.service.external.IPayService.PayExFactory
import com.dc.angry.api.service.helper.IPayHelper
import com.dc.angry.api.service.internal.IAndroidService
import com.dc.angry.api.service.internal.IGatewayInnerService
import com.dc.angry.api.service.internal.IPackageInnerService
import com.dc.angry.api.service.internal.IUserService
import com.dc.angry.base.task.ITask
import com.dc.angry.base.task.Tasker
import com.dc.angry.utils.common.DeviceUtil
import com.dc.angry.utils.common.ExHandleUtils
import com.dc.angry.utils.common.MapUtils
import kotlinx.coroutines.CoroutineScope
import kotlinx.coroutines.Dispatchers
import kotlinx.coroutines.launch

/**
 * T is whatever a subclass's platformPay returns; this class only stores it and passes it
 * unchanged into afterPlatformPay.
 */
abstract class AbsPayDelegate<T>(private val mProductMgr: IProductManager) : IPayDelegate {

    /**
     * This and the other lateinit services below are filled by InjectUtil.inject in onPrepare;
     * reading any of them earlier throws UninitializedPropertyAccessException.
     */
    @InjectSer(clazz = IAndroidService::class)
    lateinit var mAndroidService: IAndroidService

    @InjectSer(clazz = IUserService::class)
    lateinit var mUserService: IUserService

    @InjectSer(clazz = IGatewayInnerService::class)
    lateinit var mGatewayInnerService: IGatewayInnerService

    @InjectSer(clazz = IPackageInnerService::class)
    lateinit var mPackageInnerService: IPackageInnerService

    @InjectSer(
        clazz = IPayHelper::class,
        path = "helper/pay"
    )
    /**
     * Used both to create the order and, through convertCreateOrderError, to map errors from order
     * creation.
     */
    lateinit var mPayHelper: IPayHelper

    /**
     * Stays empty until setNotifyUrl is called, and is read again on every doPay, so a new value
     * only affects orders created afterwards.
     */
    var mNotifyUrl: String = ""

    /**
     * Receives any throwable from order creation, and the result is rethrown; if it is not a
     * PayEx, the doOnError stage wraps it in PAY_UNKNOWN.
     */
    open fun convertCreateOrderError(e: Throwable): Throwable =
        mPayHelper.convertErrorForCreateOrder(e)

    /**
     * Called once per order while createOrder's arguments are built, so role is already known to
     * be non-null; the returned JSON goes to createOrder unchanged.
     */
    abstract fun generateChannelData(
        product: NativeProductInfo,
        role: IPayService.Role
    ): JSONObject?

    override fun getProductManager(): IProductManager = mProductMgr

    override fun onPrepare() {
        // Injection must come first, because the subscription on the next line reads
        // mAndroidService.
        InjectUtil.inject(this)
        // onActivityPrepared fires each time onCreate emits, receiving the service's activity at
        // that moment.
        mAndroidService.lifeCycle.onCreate.subscribe {
            onActivityPrepared(mAndroidService.activity)
        }
        mProductMgr.onPrepare()
    }

    /**
     * Default does nothing; subclasses override it to set up per-activity state.
     */
    override fun onActivityPrepared(activity: Activity){

    }

    /**
     * 支付前校验
     *
     * 1.检测用户是否已经登录
     * 2.检测产品的参数是否符合
     * 3.检测角色信息参数是否符合
     */
    fun checkBeforePay(
        product: IPayService.ClientProduct?,
        role: IPayService.Role?
    ): ITask<Unit> =
        when {
            // Login is checked before the parameters, so a logged-out user with bad parameters
            // gets PAY_NOT_LOGIN rather than PAY_PARAM_ERROR.
            !mUserService.isGameUserLogin() -> {
                PayEventDelegate.logNotLogin(
                    getServiceProvider(),
                    "pay",
                    product,
                    role
                )
                Tasker.error(PayExFactory.PAY_NOT_LOGIN.create())
            }
            // For example, a role with an empty serverId fails here even when the product is
            // valid, and the error carries code 809004.
            checkProductInvalid(product) || checkRoleInfoInvalid(role) -> {
                // Both objects are serialized whichever one failed, giving a message such as
                // "product info: {...} || role info: null".
                val msg = StringBuilder()
                msg.append("product info: ")
                    .append(JSON.toJSONString(product))
                    .append(" || ")
                    .append("role info: ")
                    .append(JSON.toJSONString(role))
                PayEventDelegate.logParamError(
                    getServiceProvider(),
                    "pay",
                    product,
                    role
                )
                Tasker.error(
                    PayExFactory.PAY_PARAM_ERROR.create(
                        null, 809004, msg.toString()
                    )
                )
            }
            else -> Tasker.success(Unit)
        }

    override fun doPay(
        activity: Activity,
        product: IPayService.ClientProduct?,
        role: IPayService.Role?,
        cpInfo: String?,
        eventPayload: Map<String, Any>?
    ): ITask<PayOrderInfo> {
        // One id per doPay call, passed to every event log so the steps of one payment can be
        // grouped together.
        val traceId = DeviceUtil.getRandomId()
        return Tasker.just {
            PayEventDelegate.logProcessStart(
                getServiceProvider(),
                product,
                role,
                traceId
            )
            TempOldEventDelegate.getInstance().payStart(getServiceProvider(), getPayDimensionFlag(),
                role)
            BigDataPayEventDelegate.payStart(eventPayload)
            // The stored payload is cleared again in both the success and error stages, so it does
            // not carry over into the next payment.
            BigDataPayEventDelegate.setEventPayload(mPackageInnerService.eventPayload, eventPayload)
        }.taskMap {
            //1.参数和登录校验
            checkBeforePay(product, role)
        }.map {
            //2.构造出全局产品信息
            mProductMgr.convertAsNativeProduct(product!!)
        }.hookMap { nativeProduct, func ->
            CoroutineScope(Dispatchers.Default).launch {
                // Every failure inside the coroutine is routed to func.onError, because an
                // exception escaping launch would never reach the task chain.
                try {
                    //3.前置逻辑
                    beforeCreateOrder(activity, role!!, nativeProduct, traceId)
                    //4.创建订单
                    val orderIdWithExtra: OrderIdWithExtra = try {
                        // Its arguments are the already-validated role, the channel data, the
                        // trace id and the current mNotifyUrl.
                        MapUtils.forTask(
                            mPayHelper.createOrder(
                                serviceProvider, nativeProduct, role, cpInfo, payDimensionFlag,
                                generateChannelData(nativeProduct, role), mProductMgr, eventPayload,
                                traceId, mNotifyUrl))
                    } catch (e: Throwable) {
                        // Any failure in order creation is mapped by the overridable converter
                        // before it reaches the outer catch.
                        throw convertCreateOrderError(e)
                    }
                    //5.订单创建后处理
                    afterCreateOrder(orderIdWithExtra)
                    //6.调用平台支付
                    val orderId = orderIdWithExtra.order_id
                    beforePlatformPay(orderIdWithExtra)
                    // The outcome is recorded rather than thrown at once, so the cancel-or-fail
                    // logging below can run before rethrowing.
                    var payPurchase: T? = null
                    var paySuccess = false
                    var payError: Throwable? = null
                    try {
                        PayEventDelegate.logStartThirdPay(
                            getServiceProvider(),
                            nativeProduct,
                            orderId,
                            traceId
                        )
                        payPurchase = platformPay(
                            activity, role, nativeProduct, orderIdWithExtra, cpInfo)
                        PayEventDelegate.logThirdPaySuccess(
                            getServiceProvider(),
                            nativeProduct,
                            orderId,
                            traceId
                        )
                        TempOldEventDelegate.getInstance().purchaseSuccess(getServiceProvider(),
                            getPayDimensionFlag(), role, orderId)
                        BigDataPayEventDelegate.purchaseSuccess(orderId, eventPayload,
                            payDimensionFlag)
                        paySuccess = true
                    } catch (e: Exception) {
                        payError = e
                    }
                    // On failure payError is always set, because paySuccess only becomes true at
                    // the end of the try block.
                    if (paySuccess.not()) {
                        //返回关单的特殊处理
                        if (payError is IPayService.PayEx && payError.code == 906011) {
                            // A PayEx with code 906011 is logged as canceled rather than failed,
                            // but it is still rethrown as an error.
                            PayEventDelegate.logThirdPayCanceled(
                                getServiceProvider(),
                                nativeProduct,
                                orderId,
                                traceId
                            )
                            TempOldEventDelegate.getInstance().purchaseCanceled(getServiceProvider(),
                                getPayDimensionFlag(), role, orderId)
                            BigDataPayEventDelegate.purchaseCanceled(orderId, eventPayload,
                                payDimensionFlag)
                        } else {
                            PayEventDelegate.logThirdPayFailed(
                                getServiceProvider(),
                                nativeProduct,
                                orderId,
                                traceId,
                                payError!!.message
                            )
                            TempOldEventDelegate.getInstance().purchaseFailed(getServiceProvider(),
                                getPayDimensionFlag(), role, orderId, payError)
                            BigDataPayEventDelegate.purchaseFailed(orderId, payError, eventPayload,
                                payDimensionFlag)
                        }
                        // A PayEx is kept as is; any other exception is wrapped in
                        // PAY_PURCHASE_ERROR.
                        throw if (payError is IPayService.PayEx) payError
                            else PayExFactory.PAY_PURCHASE_ERROR.create(payError)
                    }
                    //7.支付后执行前置
                    @Suppress("UNCHECKED_CAST")
                    afterPlatformPay(nativeProduct, role, orderIdWithExtra, payPurchase as T,
                        eventPayload, traceId)
                        .run {
                            // These fields overwrite whatever afterPlatformPay set, except that a
                            // non-blank payload is kept; a blank one falls back to cpInfo.
                            productId = product?.productId
                            if (payload.isNullOrBlank()) payload = cpInfo
                            payType = getServiceProvider()
                            // This is the only place the hooked stage succeeds; the only other
                            // exit is func.onError.
                            func.onSuccess(this)
                        }
                } catch (e: Throwable) {
                    func.onError(e)
                }
            }
        }.map {
            // Runs only after func.onSuccess, and clears the payload stored at the start.
            BigDataPayEventDelegate.clearEventPayload()
            PayEventDelegate.logProcessSuccess(
                getServiceProvider(),
                it.orderId,
                traceId
            )
            it
        }.doOnError {
            // Clears the same payload on every failure path, including the login and parameter
            // checks.
            BigDataPayEventDelegate.clearEventPayload()
            PayEventDelegate.logProcessFailed(
                getServiceProvider(),
                traceId,
                ExHandleUtils.exMsg(it)
            )
            it.printStackTrace()
            // Callers therefore only see a PayEx, because anything else is wrapped in PAY_UNKNOWN.
            Tasker.error(if(it is IPayService.PayEx) it else PayExFactory.PAY_UNKNOWN.create(it))
        }.toTask()
    }

    /**
     * Runs first in the coroutine, and role is non-null here because doPay asserts it beforehand.
     */
    abstract suspend fun beforeCreateOrder(
        activity: Activity,
        role: IPayService.Role,
        product: NativeProductInfo,
        traceId: String)

    /**
     * Receives the order id and extra data exactly as createOrder returned them.
     */
    abstract suspend fun afterCreateOrder(payCenterResponse: OrderIdWithExtra)

    abstract suspend fun beforePlatformPay(payCenterResponse: OrderIdWithExtra)

    /**
     * Failure must be signaled by throwing; the returned value is later cast to T without a check.
     */
    abstract suspend fun platformPay(
        activity: Activity,
        role: IPayService.Role?,
        product: NativeProductInfo,
        payCenterResponse: OrderIdWithExtra,
        cpInfo : String? = ""
    ): T

    /**
     * Its PayOrderInfo has productId and payType overwritten afterwards, and its payload replaced
     * by cpInfo if blank.
     */
    abstract suspend fun afterPlatformPay(
        product: NativeProductInfo?,
        role: IPayService.Role?,
        payCenterResponse: OrderIdWithExtra?,
        payInfoResponse: T,
        eventPayload: Map<String, Any?>?,
        traceId: String?
    ): PayOrderInfo

    /**
     * Default returns an empty string for any purchase.
     */
    open fun retrievePayload(purchase: T):String = ""

    override fun setNotifyUrl(notifyUrl: String) {
        mNotifyUrl = notifyUrl
    }

    /**
     * A product is invalid when it is null or its productId is null or empty.
     */
    private fun checkProductInvalid(product: IPayService.ClientProduct?) =
        product == null || product.productId.isNullOrEmpty()

    /**
     * All three of roleId, roleName and serverId must be non-empty; a null role also fails.
     */
    private fun checkRoleInfoInvalid(info: IPayService.Role?) =
        info == null
            || info.roleId.isNullOrEmpty()
            || info.roleName.isNullOrEmpty()
            || info.serverId.isNullOrEmpty()
}
