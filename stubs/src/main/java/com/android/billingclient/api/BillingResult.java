/* Stand-in for Play Billing's com.android.billingclient.api.BillingResult (see BillingClient). */
package com.android.billingclient.api;

/**
 * Keeps no debug message, unlike Play Billing's.
 */
public class BillingResult {
    private final int responseCode;

    private BillingResult(int responseCode) {
        this.responseCode = responseCode;
    }

    static BillingResult of(int responseCode) {
        return new BillingResult(responseCode);
    }

    public int getResponseCode() {
        return responseCode;
    }
}
