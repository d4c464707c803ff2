/*
 * Takes the AbMixSdk result for one purchase and turns it into the single outcome of the waiting
 * continuation: a PayOrderInfo on success, or a cancel or error exception on failure. The shared
 * payFlag lets the first callback win and quietly drops any later one.
 */
package com.dc.angry.plugin_lp_chuangku_oversea.core.pay

import com.aq.sdk.AbMixSdk
import com.aq.sdk.callback.IPayCallBack
import com.aq.sdk.model.PayInfo
import com.aq.sdk.model.PayResult
import com.dc.angry.api.bean.pay.NativeProductInfo
import com.dc.angry.api.bean.service.pay.data.PayOrderInfo
import com.dc.angry.api.service.external.IPayService
import com.dc.angry.utils.log.Agl
import java.util.concurrent.atomic.AtomicBoolean
import kotlin.coroutines.Continuation
import kotlin.coroutines.resume
import kotlin.coroutines.resumeWithException

class ChuangKuPayCallback(
    val payInfo: PayInfo,
    val nativeProduct: NativeProductInfo,
    // Guards against resuming the continuation more than once
    val payFlag: AtomicBoolean,
    val continuation: Continuation<PayOrderInfo>
) : IPayCallBack {
    override fun onPayFail(errCode: String?, msg: String?) {
        Agl.i("ChuangKuThirdSdkService onPayFail %s -- %s", errCode, msg)
        if (payFlag.getAndSet(true)) return
        // A message that contains the Chinese word for cancel counts as a user cancel; any other
        // message, including a null or empty one, counts as a purchase error.
        val isCancel = !msg.isNullOrEmpty() && msg.contains("取消")
        val exFactory =
            if (isCancel) IPayService.PayExFactory.PAY_PURCHASE_CANCELED else IPayService.PayExFactory.PAY_PURCHASE_ERROR
        continuation.resumeWithException(
            exFactory.create(null, null, "${errCode}${msg}")!!
        )
    }

    override fun onPaySuccess(payResult: PayResult) {
        Agl.i("ChuangKuThirdSdkService onPaySuccess")
        // The order id comes from the sdkOrderId taken from the pay-center extra, not from
        // payResult.
        val payOrderInfo = PayOrderInfo(payInfo.sdkOrderId, AbMixSdk.getInstance().isCpDebug())
        payOrderInfo.productId = payResult.productId
        payOrderInfo.payAmount = (payResult.price * 1.0f)
        payOrderInfo.payCurrency = nativeProduct.configCurrency

        if (payFlag.getAndSet(true)) return
        continuation.resume(payOrderInfo)
    }
}
