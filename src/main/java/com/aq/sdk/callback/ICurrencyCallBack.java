/*
 * Receives localized prices: the code key is the currency, other keys map product ids to amounts.
 */
package com.aq.sdk.callback;

import org.json.JSONObject;

/**
 * 商品本地化价格与币种：code 为币种，其余键为计费点对应金额
 */
public interface ICurrencyCallBack {
    void onCurrency(JSONObject currency);
}
