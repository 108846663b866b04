/* Stand-in for Google Play billing's SkuDetails: a product of the store's catalogue. */
package com.android.billingclient.api;

public final class SkuDetails {
    private final String sku;
    private final String title;

    /**
     * Takes an id and title here; the library's SkuDetails parses a JSON string instead.
     */
    SkuDetails(String sku, String title) {
        this.sku = sku;
        this.title = title;
    }

    public String getSku() {
        return sku;
    }

    public String getTitle() {
        return title;
    }
}
