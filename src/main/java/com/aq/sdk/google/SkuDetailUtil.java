/*
 * Queries Google Play for the in-app products listed under payCodes in the SDK config and passes
 * the results to one registered callback. The callback first gets the raw SkuDetails list, then a
 * JSON object with the currency code and each product's price as a two-decimal string. The
 * singleton holds a single callback, so setCallback must run before the query in getSkuDetail
 * answers.
 */
package com.aq.sdk.google;

import android.app.Activity;

import com.android.billingclient.api.BillingClient;
import com.android.billingclient.api.BillingClient.BillingResponseCode;
import com.android.billingclient.api.SkuDetails;
import com.android.billingclient.api.SkuDetailsParams;
import com.aq.sdk.base.utils.LogUtil;
import com.aq.sdk.internal.AbSdkImpl;
import com.google.gson.JsonElement;

import java.util.ArrayList;
import java.util.List;
import java.util.Locale;

import org.json.JSONObject;

/**
 * 查询配置的计费点（aq_sdk_config.json 的 payCodes）的商品信息，并给出本地化价格：
 * {"code": 币种, 计费点: 金额}
 */
public class SkuDetailUtil {
    private static final SkuDetailUtil INSTANCE = new SkuDetailUtil();
    private SkuDetailCallback callback;

    public interface SkuDetailCallback {
        void onCurrencySuccess(JSONObject object);

        void onSkuDetailsListSuccess(List<SkuDetails> list);
    }

    public static SkuDetailUtil getInstance() {
        return INSTANCE;
    }

    public void setCallback(SkuDetailCallback callback) {
        this.callback = callback;
    }

    public void getSkuDetail(Activity activity, BillingClient billingClient) {
        List<String> skus = new ArrayList<>();
        JsonElement payCodes = AbSdkImpl.getInstance().getSdkConfig().get("payCodes");
        // A missing payCodes entry leaves the product list empty, and the query still runs.
        if (payCodes != null) {
            for (JsonElement code : payCodes.getAsJsonArray()) {
                skus.add(code.getAsString());
            }
        }
        SkuDetailsParams params = SkuDetailsParams.newBuilder().setSkusList(skus).setType(BillingClient.SkuType.INAPP).build();
        billingClient.querySkuDetailsAsync(params, (billingResult, list) -> {
            // On failure or when no products come back, the result is only logged and neither
            // callback method fires.
            if (billingResult.getResponseCode() != BillingResponseCode.OK || list == null || list.isEmpty()) {
                LogUtil.iT("SkuDetailUtil", "no sku details: " + billingResult.getResponseCode());
                return;
            }
            callback.onSkuDetailsListSuccess(list);
            JSONObject currency = new JSONObject();
            try {
                // The currency code comes from the first product only.
                currency.put("code", list.get(0).getPriceCurrencyCode());
                for (SkuDetails details : list) {
                    // Converts micros to units with a dot as the decimal separator whatever the
                    // device locale, e.g. 1990000 becomes "1.99".
                    currency.put(details.getSku(), String.format(Locale.ENGLISH, "%.2f", details.getPriceAmountMicros() / 1000000.0));
                }
            } catch (Exception e) {
                // If building the object throws, the partial object is still delivered below.
                LogUtil.iT("SkuDetailUtil", "currency: " + e);
            }
            callback.onCurrencySuccess(currency);
        });
    }
}
