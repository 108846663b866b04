/* Stand-in for Google Play billing's Purchase: a paid purchase that the user owns until it is consumed. */
package com.android.billingclient.api;

import org.json.JSONArray;

import java.util.ArrayList;
import java.util.Collections;

public final class Purchase {
    public interface PurchaseState {
        int PURCHASED = 1;
    }

    private final String orderId;
    private final ArrayList<String> skus;
    private final String purchaseToken;
    boolean acknowledged;

    Purchase(String orderId, String sku, String purchaseToken) {
        this.orderId = orderId;
        this.skus = new ArrayList<>(Collections.singletonList(sku));
        this.purchaseToken = purchaseToken;
    }

    /**
     * This always gives PURCHASED, where a real Purchase can also be PENDING.
     */
    public int getPurchaseState() {
        return PurchaseState.PURCHASED;
    }

    public String getPurchaseToken() {
        return purchaseToken;
    }

    public ArrayList<String> getSkus() {
        return skus;
    }

    public String getOrderId() {
        return orderId;
    }

    public boolean isAcknowledged() {
        return acknowledged;
    }

    @Override
    public String toString() {
        // The stub builds its own JSON here, while the real Purchase's toString wraps the original
        // JSON from Play.
        return "{\"orderId\":\"" + orderId + "\",\"productIds\":" + new JSONArray(skus)
                + ",\"purchaseToken\":\"" + purchaseToken + "\",\"purchaseState\":" + getPurchaseState()
                + ",\"acknowledged\":" + acknowledged + "}";
    }
}
