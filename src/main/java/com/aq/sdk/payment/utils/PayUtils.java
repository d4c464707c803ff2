/*
 * Builds the order request for a purchase from the current session and the game's PayInfo.
 */
package com.aq.sdk.payment.utils;

import com.aq.sdk.base.pay.model.BaseVerifyInfo;
import com.aq.sdk.base.pay.model.OrderRequestData;
import com.aq.sdk.internal.AbSdkImpl;
import com.aq.sdk.model.PayInfo;

public class PayUtils {
    /** The order request for a pay: the current user, the game's order and role. */
    public static OrderRequestData<BaseVerifyInfo> getOrderRequestData(PayInfo payInfo) {
        OrderRequestData<BaseVerifyInfo> data = new OrderRequestData<>();
        // userId and token come from the live session, so they are empty strings before login or
        // after logout.
        data.userId = AbSdkImpl.getInstance().getUserId();
        data.token = AbSdkImpl.getInstance().getToken();
        data.cpOrderId = payInfo.getCpOrderId();
        data.sdkOrderId = payInfo.getSdkOrderId();
        data.cpProductId = payInfo.getCpProductId();
        data.cpProductName = payInfo.getCpProductName();
        // Copied in cents, unlike PayResult's price, which is divided by 100.
        data.cpPrice = payInfo.getCpPrice();
        data.currency = payInfo.getCurrency();
        data.cpExtension = payInfo.getCpExtension();
        // The chosen payType becomes the request's payWayId.
        data.payWayId = payInfo.getPayType();
        data.roleId = payInfo.getCpRoleId();
        data.roleName = payInfo.getCpRoleName();
        data.roleLevel = payInfo.getCpRoleLevel();
        data.serverId = payInfo.getCpServerId();
        data.zoneId = payInfo.getCpZoneId();
        return data;
    }
}
