// Stand-in for Google Play Billing, which is not served here and has no store to answer: only
// what the app calls, under the real API names.
package com.android.billingclient.api;

import java.util.List;

public class Purchase {
    public interface PurchaseState {
        int UNSPECIFIED_STATE = 0;
        int PURCHASED = 1;
        int PENDING = 2;
    }

    public static class PurchasesResult {
        private final List<Purchase> purchases;

        PurchasesResult(List<Purchase> purchases) {
            this.purchases = purchases;
        }

        public List<Purchase> getPurchasesList() {
            return purchases;
        }
    }

    private final String sku;
    private final int state;
    private final String token;
    boolean acknowledged;

    /**
     * Unlike the real class, built from fields, not from store JSON.
     */
    Purchase(String sku, int state, String token) {
        this.sku = sku;
        this.state = state;
        this.token = token;
    }

    public int getPurchaseState() {
        return state;
    }

    public String getPurchaseToken() {
        return token;
    }

    public String getSku() {
        return sku;
    }

    public boolean isAcknowledged() {
        return acknowledged;
    }
}
