/*
 * Stand-in for Google Play Billing 4.x's com.android.billingclient.api.BillingClient (Play Billing
 * needs the Play Store app, which does not run here). Only the members the app calls. It connects at
 * once, lists the asked products from the settings file billing-products.json on the class path, owns
 * only what StandInBilling.owned holds (each answered to a query of its product's type), and
 * answers every purchase unpaid (USER_CANCELED) unless a test has set StandInBilling.purchaseFlow.
 * Every answer is posted to the main looper, as Play does.
 */
package com.android.billingclient.api;

import android.app.Activity;
import android.content.Context;
import android.os.Handler;
import android.os.Looper;

import java.util.ArrayList;
import java.util.List;

public class BillingClient {

    public @interface BillingResponseCode {
        int SERVICE_DISCONNECTED = -1;
        int OK = 0;
        int USER_CANCELED = 1;
        int ITEM_NOT_OWNED = 8;
    }

    public @interface SkuType {
        String INAPP = "inapp";
        String SUBS = "subs";
    }

    private final PurchasesUpdatedListener listener;
    private final Handler main = new Handler(Looper.getMainLooper());

    private BillingClient(PurchasesUpdatedListener listener) {
        this.listener = listener;
    }

    public static Builder newBuilder(Context context) {
        return new Builder();
    }

    public void startConnection(BillingClientStateListener stateListener) {
        main.post(() -> stateListener.onBillingSetupFinished(BillingResult.of(BillingResponseCode.OK)));
    }

    public void querySkuDetailsAsync(SkuDetailsParams params, SkuDetailsResponseListener responseListener) {
        List<SkuDetails> found = new ArrayList<>();
        for (SkuDetails details : StandInBilling.products()) {
            if (params.skus.contains(details.getSku()) && (params.type == null || params.type.equals(details.getType()))) {
                found.add(details);
            }
        }
        main.post(() -> responseListener.onSkuDetailsResponse(BillingResult.of(BillingResponseCode.OK), found));
    }

    public BillingResult launchBillingFlow(Activity activity, BillingFlowParams params) {
        StandInBilling.PurchaseFlow flow = StandInBilling.purchaseFlow;
        Purchase purchase = flow == null ? null
                : flow.purchase(params.skuDetails, params.accountId, params.profileId);
        if (purchase == null) {
            main.post(() -> listener.onPurchasesUpdated(BillingResult.of(BillingResponseCode.USER_CANCELED), null));
        } else {
            StandInBilling.owned.add(purchase);
            List<Purchase> list = new ArrayList<>();
            list.add(purchase);
            main.post(() -> listener.onPurchasesUpdated(BillingResult.of(BillingResponseCode.OK), list));
        }
        return BillingResult.of(BillingResponseCode.OK);
    }

    public void queryPurchasesAsync(String skuType, PurchasesResponseListener responseListener) {
        List<Purchase> list = new ArrayList<>();
        for (Purchase purchase : StandInBilling.owned) {
            for (SkuDetails details : StandInBilling.products()) {
                if (purchase.getSkus().contains(details.getSku()) && details.getType().equals(skuType)) {
                    list.add(purchase);
                }
            }
        }
        main.post(() -> responseListener.onQueryPurchasesResponse(BillingResult.of(BillingResponseCode.OK), list));
    }

    public void consumeAsync(ConsumeParams params, ConsumeResponseListener responseListener) {
        boolean removed = StandInBilling.owned.removeIf(p -> p.getPurchaseToken().equals(params.purchaseToken));
        int code = removed ? BillingResponseCode.OK : BillingResponseCode.ITEM_NOT_OWNED;
        main.post(() -> responseListener.onConsumeResponse(BillingResult.of(code), params.purchaseToken));
    }

    public static class Builder {
        private PurchasesUpdatedListener listener;

        public Builder enablePendingPurchases() {
            return this;
        }

        public Builder setListener(PurchasesUpdatedListener listener) {
            this.listener = listener;
            return this;
        }

        public BillingClient build() {
            return new BillingClient(listener);
        }
    }
}
