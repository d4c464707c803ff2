/*
 * Holds one shared AppPay for the whole process. Once setCurrencyCallback has run,
 * onCurrencySuccess hands its currency JSON to that callback; before then, or after a null is set,
 * the JSON is dropped. onObtainPoint only logs.
 */
package com.aq.sdk.plug;

import com.aq.sdk.base.utils.LogUtil;
import com.aq.sdk.callback.ICurrencyCallBack;

import org.json.JSONObject;

/**
 * 支付相关的游戏回调：本地化币种与积分兑换
 */
public class AppPay {
    private static final AppPay INSTANCE = new AppPay();
    private ICurrencyCallBack currencyCallBack;

    public static AppPay getInstance() {
        return INSTANCE;
    }

    public void setCurrencyCallback(ICurrencyCallBack callBack) {
        currencyCallBack = callBack;
    }

    public void onCurrencySuccess(JSONObject currency) {
        if (currencyCallBack != null) {
            currencyCallBack.onCurrency(currency);
        }
    }

    /** A point purchase was consumed; its items are delivered by the server. */
    public void onObtainPoint() {
        LogUtil.iT("AppPay", "onObtainPoint");
    }
}
