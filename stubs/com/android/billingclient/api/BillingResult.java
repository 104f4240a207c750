// Stand-in for Google Play Billing, which is not served here and has no store to answer: only
// what the app calls, under the real API names.
package com.android.billingclient.api;

public class BillingResult {
    private final int responseCode;

    public BillingResult(int responseCode) {
        this.responseCode = responseCode;
    }

    public int getResponseCode() {
        return responseCode;
    }
}
