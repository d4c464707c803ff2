/*
 * Specializes the quick-pay delegate for flows where the platform result is already the order
 * info. After the platform payment it does no further work and returns the platform response
 * unchanged. It ignores the product, role, pay-center order, payload and trace data.
 */
package com.dc.angry.abstraction.abs.pay

import android.app.Activity
import com.dc.angry.api.bean.pay.NativeProductInfo
import com.dc.angry.api.bean.service.pay.data.OrderIdWithExtra
import com.dc.angry.api.bean.service.pay.data.PayOrderInfo
import com.dc.angry.api.interfaces.pay.IProductManager
import com.dc.angry.api.service.external.IPayService

abstract class AbsOrderQuickPayDelegate(productManager: IProductManager) : AbsPayDelegate<PayOrderInfo>(productManager) {

    // A quick pay has no steps around order creation and the platform pay.
    override suspend fun beforeCreateOrder(activity: Activity, role: IPayService.Role, product: NativeProductInfo, traceId: String) {}

    override suspend fun afterCreateOrder(payCenterResponse: OrderIdWithExtra) {}

    override suspend fun beforePlatformPay(payCenterResponse: OrderIdWithExtra) {}

    override suspend fun afterPlatformPay(
        nativeProduct: NativeProductInfo?,
        role: IPayService.Role?,
        payCenterCreateOrderResponse: OrderIdWithExtra?,
        platformRespond: PayOrderInfo,
        bigDataPayload: Map<String, Any?>?,
        traceId: String?
    ): PayOrderInfo {
        return platformRespond
    }
}
