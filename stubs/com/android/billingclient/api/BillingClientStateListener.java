/* Stand-in for Google Play billing's BillingClientStateListener: told when the client's connection to the store is set up or lost. */
package com.android.billingclient.api;

public interface BillingClientStateListener {
    void onBillingSetupFinished(BillingResult billingResult);

    void onBillingServiceDisconnected();
}
