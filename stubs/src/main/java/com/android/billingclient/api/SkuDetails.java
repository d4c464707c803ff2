/* Stand-in for Play Billing's com.android.billingclient.api.SkuDetails (see BillingClient): a product's JSON as Play gives it. */
package com.android.billingclient.api;

import org.json.JSONException;
import org.json.JSONObject;

public class SkuDetails {
    private final JSONObject parsed;

    public SkuDetails(String jsonSkuDetails) throws JSONException {
        parsed = new JSONObject(jsonSkuDetails);
    }

    public String getSku() {
        return parsed.optString("productId");
    }

    public String getType() {
        return parsed.optString("type", BillingClient.SkuType.INAPP);
    }

    public String getPrice() {
        return parsed.optString("price");
    }

    public long getPriceAmountMicros() {
        return parsed.optLong("price_amount_micros");
    }

    public String getPriceCurrencyCode() {
        return parsed.optString("price_currency_code");
    }

    /** The price before an introductory offer; the settings file has none, so the price itself. */
    public long getOriginalPriceAmountMicros() {
        return getPriceAmountMicros();
    }
}
