package com.dc.angry.api.interfaces.pay;

import android.app.Activity;

import com.dc.angry.api.bean.service.pay.data.PayOrderInfo;
import com.dc.angry.api.service.external.IPayService;
import com.dc.angry.base.task.ITask;

import java.util.Map;

/**
 * Runs the pays of one pay channel (its service provider and pay dimension flag) with its product
 * manager; onPrepare runs before the first pay.
 */
public interface IPayDelegate {
    ITask<PayOrderInfo> doPay(Activity activity, IPayService.ClientProduct product, IPayService.Role role, String cpInfo, Map<String, Object> eventPayload);

    IProductManager getProductManager();

    void onPrepare();

    void onActivityPrepared(Activity activity);

    void setNotifyUrl(String notifyUrl);

    String getServiceProvider();

    String getPayDimensionFlag();
}
