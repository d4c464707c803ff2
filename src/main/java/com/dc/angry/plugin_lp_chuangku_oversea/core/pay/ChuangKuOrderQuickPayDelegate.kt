/*
 * Supplies the channel-specific parts of the quick-pay flow from AbsOrderQuickPayDelegate for the
 * chuangku_oversea provider. generateChannelData packs session values from the AbMixSdk singleton
 * and the role level into a JSONObject. platformPay starts the SDK purchase through
 * ChuangKuPayLambda and returns the PayOrderInfo that ChuangKuPayCallback delivers.
 */
package com.dc.angry.plugin_lp_chuangku_oversea.core.pay

import android.app.Activity
import com.alibaba.fastjson.JSONObject
import com.aq.sdk.AbMixSdk
import com.dc.angry.abstraction.abs.pay.AbsOrderQuickPayDelegate
import com.dc.angry.api.bean.pay.NativeProductInfo
import com.dc.angry.api.bean.service.pay.data.OrderIdWithExtra
import com.dc.angry.api.bean.service.pay.data.PayOrderInfo
import com.dc.angry.api.interfaces.pay.IProductManager
import com.dc.angry.api.service.external.IPayService
import com.dc.angry.utils.common.MapUtils

class ChuangKuOrderQuickPayDelegate(productManager: IProductManager) :
    AbsOrderQuickPayDelegate(productManager) {

    override fun generateChannelData(
        nativeProduct: NativeProductInfo, role: IPayService.Role
    ): JSONObject {
        val json = JSONObject()
        json["dc_sandbox"] = AbMixSdk.getInstance().isCpDebug()
        json["user_id"] = AbMixSdk.getInstance().userId
        json["token"] = AbMixSdk.getInstance().token
        json["channel_id"] = AbMixSdk.getInstance().currChannel
        // Purchase info is requested for the activity currently held by the inherited
        // mAndroidService.
        json["sdk_info"] = AbMixSdk.getInstance().getPurchaseSdkInfo(mAndroidService.activity)
        // A missing or non-numeric role level falls back to 1
        json["role_level"] = try {
            role.roleLevel.toInt()
        } catch (e: Exception) {
            1
        }
        return json
    }

    override fun getPayDimensionFlag(): String {
        return "10274"
    }

    override fun getServiceProvider(): String {
        return "chuangku_oversea"
    }

    override suspend fun platformPay(
        activity: Activity,
        role: IPayService.Role?,
        nativeProduct: NativeProductInfo,
        payCenterResponse: OrderIdWithExtra,
        payload: String?
    ): PayOrderInfo {
        // Each call gets its own lambda holding this order's product, pay-center response and
        // role; startPay is passed on as a function that takes the Continuation<PayOrderInfo>,
        // which ChuangKuPayCallback later resumes with the order or a pay exception.
        val lambda = ChuangKuPayLambda(nativeProduct, payCenterResponse, role!!)
        return MapUtils.suspendWithTryCatch(lambda::startPay)
    }

}
