/* Stand-in for Play Billing's com.android.billingclient.api.SkuDetailsResponseListener (see BillingClient). */
package com.android.billingclient.api;

public interface SkuDetailsResponseListener {
    void onSkuDetailsResponse(BillingResult billingResult, java.util.List<SkuDetails> skuDetailsList);
}
