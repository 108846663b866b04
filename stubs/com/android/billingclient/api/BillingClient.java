/*
 * Stand-in for Google Play billing's BillingClient, whose real library works only by binding to the
 * Play Store's billing service on a device. It answers from PlayStore instead, and like the real
 * client it answers its listeners later, on the main thread.
 */
package com.android.billingclient.api;

import android.app.Activity;
import android.content.Context;
import android.os.Handler;
import android.os.Looper;

import java.util.ArrayList;
import java.util.Collections;
import java.util.List;

public class BillingClient {
    public interface BillingResponseCode {
        int SERVICE_DISCONNECTED = -1;
        int OK = 0;
        int USER_CANCELED = 1;
        int BILLING_UNAVAILABLE = 3;
        int ITEM_ALREADY_OWNED = 7;
        int ITEM_NOT_OWNED = 8;
    }

    public interface SkuType {
        String INAPP = "inapp";
    }

    private final PurchasesUpdatedListener listener;
    private BillingClientStateListener stateListener;
    private boolean ready;

    private BillingClient(PurchasesUpdatedListener listener) {
        this.listener = listener;
    }

    /**
     * The context is ignored here, while the real builder uses it to bind to the Play Store's
     * billing service.
     */
    public static Builder newBuilder(Context context) {
        return new Builder();
    }

    public static final class Builder {
        private PurchasesUpdatedListener listener;

        public Builder setListener(PurchasesUpdatedListener listener) {
            this.listener = listener;
            return this;
        }

        /**
         * This does nothing here; in the real library, build() rejects a client on which
         * enablePendingPurchases was not called.
         */
        public Builder enablePendingPurchases() {
            return this;
        }

        public BillingClient build() {
            return new BillingClient(listener);
        }
    }

    public boolean isReady() {
        return ready;
    }

    public void startConnection(final BillingClientStateListener stateListener) {
        this.stateListener = stateListener;
        post(() -> {
            if (PlayStore.serviceUp) {
                ready = true;
                PlayStore.connected.add(this);
            }
            stateListener.onBillingSetupFinished(ready ? result(BillingResponseCode.OK)
                    : result(BillingResponseCode.BILLING_UNAVAILABLE));
        });
    }

    public void querySkuDetailsAsync(final SkuDetailsParams params, final SkuDetailsResponseListener responseListener) {
        post(() -> {
            if (!ready) {
                responseListener.onSkuDetailsResponse(result(BillingResponseCode.SERVICE_DISCONNECTED), null);
                return;
            }
            List<SkuDetails> found = new ArrayList<>();
            for (String sku : params.skus) {
                if (PlayStore.catalogue.containsKey(sku)) {
                    found.add(PlayStore.catalogue.get(sku));
                }
            }
            responseListener.onSkuDetailsResponse(result(BillingResponseCode.OK), found);
        });
    }

    /**
     * The activity is ignored and no purchase screen is shown; the outcome comes from PlayStore's
     * state, where the real library lets the user decide.
     */
    public BillingResult launchBillingFlow(Activity activity, BillingFlowParams params) {
        if (!ready) {
            return result(BillingResponseCode.SERVICE_DISCONNECTED);
        }
        final String sku = params.skuDetails.getSku();
        post(() -> {
            for (Purchase purchase : PlayStore.owned) {
                if (purchase.getSkus().contains(sku)) {
                    listener.onPurchasesUpdated(result(BillingResponseCode.ITEM_ALREADY_OWNED), null);
                    return;
                }
            }
            if (PlayStore.nextPurchasePaid) {
                PlayStore.nextPurchasePaid = false;
                listener.onPurchasesUpdated(result(BillingResponseCode.OK),
                        Collections.singletonList(PlayStore.newPurchase(sku)));
            } else {
                listener.onPurchasesUpdated(result(BillingResponseCode.USER_CANCELED), null);
            }
        });
        return result(BillingResponseCode.OK);
    }

    public void consumeAsync(final ConsumeParams params, final ConsumeResponseListener responseListener) {
        post(() -> {
            Purchase purchase = ready ? PlayStore.find(params.purchaseToken) : null;
            PlayStore.owned.remove(purchase);
            responseListener.onConsumeResponse(ownedResult(purchase), params.purchaseToken);
        });
    }

    public void acknowledgePurchase(final AcknowledgePurchaseParams params,
                                    final AcknowledgePurchaseResponseListener responseListener) {
        post(() -> {
            Purchase purchase = ready ? PlayStore.find(params.purchaseToken) : null;
            if (purchase != null) {
                purchase.acknowledged = true;
            }
            responseListener.onAcknowledgePurchaseResponse(ownedResult(purchase));
        });
    }

    public void queryPurchasesAsync(String skuType, final PurchasesResponseListener responseListener) {
        post(() -> responseListener.onQueryPurchasesResponse(
                result(ready ? BillingResponseCode.OK : BillingResponseCode.SERVICE_DISCONNECTED),
                ready ? new ArrayList<>(PlayStore.owned) : new ArrayList<>()));
    }

    void disconnect() {
        ready = false;
        post(stateListener::onBillingServiceDisconnected);
    }

    private BillingResult ownedResult(Purchase purchase) {
        if (purchase != null) {
            return result(BillingResponseCode.OK);
        }
        return result(ready ? BillingResponseCode.ITEM_NOT_OWNED : BillingResponseCode.SERVICE_DISCONNECTED);
    }

    private static BillingResult result(int responseCode) {
        return new BillingResult(responseCode, responseCode == BillingResponseCode.OK ? "" : "response code " + responseCode);
    }

    private static void post(Runnable answer) {
        new Handler(Looper.getMainLooper()).post(answer);
    }
}
