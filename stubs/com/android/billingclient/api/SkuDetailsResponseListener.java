/* Stand-in for Google Play billing's SkuDetailsResponseListener: told the products found in the catalogue. */
package com.android.billingclient.api;

import java.util.List;

public interface SkuDetailsResponseListener {
    void onSkuDetailsResponse(BillingResult billingResult, List<SkuDetails> skuDetailsList);
}
