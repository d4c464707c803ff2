/*
 * Turns one order into an AbMixSdk PayInfo and starts the SDK purchase, with a ChuangKuPayCallback
 * attached that completes the caller's continuation.
 */
package com.dc.angry.plugin_lp_chuangku_oversea.core.pay

import android.text.TextUtils
import com.alibaba.fastjson.JSON
import com.aq.sdk.AbMixSdk
import com.aq.sdk.model.PayInfo
import com.dc.angry.api.bean.pay.NativeProductInfo
import com.dc.angry.api.bean.service.pay.data.OrderIdWithExtra
import com.dc.angry.api.bean.service.pay.data.PayOrderInfo
import com.dc.angry.api.service.external.IPayService
import java.util.concurrent.atomic.AtomicBoolean
import kotlin.coroutines.Continuation
import kotlin.math.roundToInt

class ChuangKuPayLambda(
    val nativeProduct: NativeProductInfo,
    val orderExtra: OrderIdWithExtra,
    val role: IPayService.Role
) {

    fun startPay(susCoroutine: Continuation<PayOrderInfo>) {
        val payInfo = PayInfo().apply {
            cpProductId = nativeProduct.configPayId
            // The price goes to the SDK in hundredths of the configured amount, rounded to the
            // nearest whole hundredth, so an amount of 12.5 becomes 1250.
            cpPrice = (nativeProduct.configAmount * 100).roundToInt()
            currency = nativeProduct.configCurrency
            cpProductName = nativeProduct.productName
            cpExtension = orderExtra.extra
            cpRoleId = role.roleId
            cpServerId = role.serverId
            cpZoneId = role.serverId
            // TextUtils.isEmpty is true for null as well as empty text, so both cases send level
            // "0".
            cpRoleLevel = if (TextUtils.isEmpty(role.roleLevel)) "0" else role.roleLevel
        }
        // The pay-center extra is sent unchanged as cpExtension and is also parsed as a JSON
        // object; if the sdkOrderId or sdkParam key is missing, that field stays null.
        val orderInfo = JSON.parseObject(orderExtra.extra)
        payInfo.sdkOrderId = orderInfo.getString("sdkOrderId")
        payInfo.sdkParam = orderInfo.getString("sdkParam")
        payInfo.cpOrderId = orderExtra.order_id
        // Each purchase gets a new flag that only its callback shares, so one order's continuation
        // is resumed at most once.
        val payFlag = AtomicBoolean(false)

        AbMixSdk.getInstance().pay(payInfo, ChuangKuPayCallback(payInfo, nativeProduct, payFlag, susCoroutine))
    }
}
