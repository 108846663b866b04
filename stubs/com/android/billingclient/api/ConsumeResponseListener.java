/* Stand-in for Google Play billing's ConsumeResponseListener: told whether a purchase was consumed. */
package com.android.billingclient.api;

public interface ConsumeResponseListener {
    void onConsumeResponse(BillingResult billingResult, String purchaseToken);
}
