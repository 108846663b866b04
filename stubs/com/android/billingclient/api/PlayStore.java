/*
 * Stand-in for Google Play's side of billing, which can't be had here: the Play Console's product
 * catalogue, the purchases the user owns, and the billing service itself. It is not part of the
 * billing API: the example and the tests call it to play the Play Console's part. It takes no
 * payment: a purchase flow ends unpaid unless a test's own call to payNextPurchase() says otherwise.
 */
package com.android.billingclient.api;

import java.util.ArrayList;
import java.util.LinkedHashMap;
import java.util.List;
import java.util.Map;
import java.util.UUID;

public final class PlayStore {
    static final Map<String, SkuDetails> catalogue = new LinkedHashMap<>();
    static final List<Purchase> owned = new ArrayList<>();
    static final List<BillingClient> connected = new ArrayList<>();
    static boolean serviceUp = true;
    static boolean nextPurchasePaid;
    private static int orders;

    private PlayStore() { }

    /** Adds a product to the catalogue, as the Play Console does. */
    public static void addProduct(String sku, String title) {
        catalogue.put(sku, new SkuDetails(sku, title));
    }

    /** For a test's own call only: the next purchase flow ends paid. */
    public static void payNextPurchase() {
        nextPurchasePaid = true;
    }

    /** For a test's own call only: the user owns a paid purchase of sku that was never consumed. */
    public static Purchase ownPaidPurchase(String sku) {
        return newPurchase(sku);
    }

    /** Brings the billing service up or down; going down disconnects every connected client. */
    public static void setServiceUp(boolean up) {
        serviceUp = up;
        if (!up) {
            for (BillingClient client : connected) {
                client.disconnect();
            }
            connected.clear();
        }
    }

    /** Empties the catalogue and the purchases and brings the service up, as for a new install. */
    public static void reset() {
        catalogue.clear();
        owned.clear();
        connected.clear();
        serviceUp = true;
        nextPurchasePaid = false;
    }

    static Purchase newPurchase(String sku) {
        orders++;
        Purchase purchase = new Purchase("GPA." + orders, sku, UUID.randomUUID().toString());
        owned.add(purchase);
        return purchase;
    }

    static Purchase find(String purchaseToken) {
        for (Purchase purchase : owned) {
            if (purchase.getPurchaseToken().equals(purchaseToken)) {
                return purchase;
            }
        }
        return null;
    }
}
