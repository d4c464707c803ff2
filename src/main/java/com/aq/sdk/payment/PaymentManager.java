/*
 * Decides how a purchase is paid. invokePayments keeps the caller's PaymentCallback and, when
 * third-party pay is switched on, builds a list of third-party payments from the SDK config. It
 * then either goes straight to channel pay through googlePay or opens a PaymentDialog with the
 * list. The other public methods just forward to that stored callback, so invokePayments must run
 * first, and each call replaces the callback.
 */
package com.aq.sdk.payment;

import android.app.Activity;

import com.aq.sdk.adapter.BasePluginPayAdapter;
import com.aq.sdk.base.pay.model.PaymentInfo;
import com.aq.sdk.base.utils.CommonUtils;
import com.aq.sdk.base.utils.LogUtil;
import com.aq.sdk.base.utils.gson.GsonFactory;
import com.aq.sdk.internal.AbSdkImpl;
import com.aq.sdk.model.PayInfo;
import com.aq.sdk.payment.callback.PaymentCallback;
import com.aq.sdk.payment.constant.PaymentType;
import com.aq.sdk.payment.dialog.PaymentDialog;
import com.aq.sdk.payment.model.Payment;
import com.google.gson.JsonElement;

import java.util.ArrayList;
import java.util.List;

/**
 * 支付方式管理：网页支付开启（openThirdPay）且配置了支付方式（payments）时弹出选择框，否则直接渠道支付；
 * 选择结果经 PaymentCallback 回到渠道
 */
public class PaymentManager {
    private static final PaymentManager INSTANCE = new PaymentManager();
    private PaymentCallback callback;

    public static PaymentManager getInstance() {
        return INSTANCE;
    }

    public void invokePayments(Activity activity, PayInfo payInfo, PaymentCallback callback) {
        this.callback = callback;
        List<Payment> payments = new ArrayList<>();
        // Set when the config lists the channel pay way; that entry becomes a flag for the dialog,
        // not a Payment.
        boolean containChannelPay = false;
        JsonElement config = AbSdkImpl.getInstance().getSdkConfig().get("payments");
        if (CommonUtils.getOpen(AbSdkImpl.getInstance().getSdkConfig().getInt("openThirdPay")) && config != null) {
            for (JsonElement item : config.getAsJsonArray()) {
                PaymentInfo info = GsonFactory.getSingletonGson().fromJson(item, PaymentInfo.class);
                if (info.id == PaymentType.CHANNEL.getPayWayId()) {
                    containChannelPay = true;
                    continue;
                }
                // Entries whose plugin cannot be created are left out of the list.
                BasePluginPayAdapter plugin = createPlugin(activity, info.id);
                if (plugin != null) {
                    payments.add(new Payment(info, plugin));
                }
            }
        }
        // If no third-party payment can be used, channel pay runs directly, even when the channel
        // entry was the only one configured.
        if (payments.isEmpty()) {
            callback.googlePay();
            return;
        }
        new PaymentDialog(activity, payments, payInfo, containChannelPay).show();
    }

    /** The plugin of a pay way: the class its PaymentType names, made with the activity. */
    private BasePluginPayAdapter createPlugin(Activity activity, int payWayId) {
        for (PaymentType type : PaymentType.values()) {
            // A type with an empty class name has no plugin; otherwise the class needs a public
            // constructor that takes an Activity.
            if (type.getPayWayId() == payWayId && !type.getClassName().isEmpty()) {
                try {
                    return (BasePluginPayAdapter) Class.forName(type.getClassName())
                            .getConstructor(Activity.class).newInstance(activity);
                } catch (Exception e) {
                    // A load or construction error is logged and the loop keeps looking, and null
                    // comes back when nothing succeeds.
                    LogUtil.iT("PaymentManager", "no plugin for " + type + ": " + e);
                }
            }
        }
        return null;
    }

    public void googlePay() {
        callback.googlePay();
    }

    public void otherPay(Payment payment) {
        callback.otherPay(payment);
    }

    public void cancelPay() {
        callback.cancelPay();
    }

    public void finishPay() {
        callback.finishPay();
    }
}
