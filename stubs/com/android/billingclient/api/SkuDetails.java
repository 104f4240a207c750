// Stand-in for Google Play Billing, which is not served here and has no store to answer: only
// what the app calls, under the real API names.
package com.android.billingclient.api;

public class SkuDetails {
    final String sku;

    SkuDetails(String sku) {
        this.sku = sku;
    }

    /**
     * Gives the sku's last dotted part, e.g. "a.b.coins" gives "coins", not a store title.
     */
    public String getTitle() {
        return sku.substring(sku.lastIndexOf('.') + 1);
    }
}
