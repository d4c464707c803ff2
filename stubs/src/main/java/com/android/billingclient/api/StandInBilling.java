/*
 * Part of the Google Play Billing stand-in (see BillingClient): the settings and state the real
 * Play Store would hold. products() reads billing-products.json from the class path (a JSON array of
 * SkuDetails objects: productId, type, price, price_amount_micros, price_currency_code); owned holds
 * the purchases not consumed yet. purchaseFlow is null, so every purchase is answered unpaid; only a
 * test sets it.
 */
package com.android.billingclient.api;

import org.json.JSONArray;

import java.io.ByteArrayOutputStream;
import java.io.InputStream;
import java.nio.charset.StandardCharsets;
import java.util.ArrayList;
import java.util.List;
import java.util.concurrent.CopyOnWriteArrayList;

public final class StandInBilling {

    /** Answers a launched purchase: a Purchase to pay, null to cancel. */
    public interface PurchaseFlow {
        Purchase purchase(SkuDetails skuDetails, String obfuscatedAccountId, String obfuscatedProfileId);
    }

    public static volatile PurchaseFlow purchaseFlow;

    public static final List<Purchase> owned = new CopyOnWriteArrayList<>();

    private StandInBilling() {
    }

    static List<SkuDetails> products() {
        List<SkuDetails> list = new ArrayList<>();
        try (InputStream in = StandInBilling.class.getClassLoader().getResourceAsStream("billing-products.json")) {
            if (in == null) {
                return list;
            }
            ByteArrayOutputStream out = new ByteArrayOutputStream();
            in.transferTo(out);
            JSONArray array = new JSONArray(out.toString(StandardCharsets.UTF_8.name()));
            for (int i = 0; i < array.length(); i++) {
                list.add(new SkuDetails(array.getJSONObject(i).toString()));
            }
        } catch (Exception e) {
            throw new IllegalStateException("billing-products.json: " + e.getMessage(), e);
        }
        return list;
    }
}
