// Stand-in for the Play Billing 1.x client, which is not served. It answers unpaid: every purchase flow
// ends cancelled and no purchase is owned. Answers come from BillingClient.store; only tests replace it.
package com.android.billingclient.api;

import android.app.Activity;
import android.content.Context;
import android.os.Handler;
import android.os.Looper;

import java.util.Collections;
import java.util.List;

public class BillingClient {
    public @interface BillingResponse {
        int OK = 0;
        int USER_CANCELED = 1;
        int BILLING_UNAVAILABLE = 3;
        int ITEM_ALREADY_OWNED = 7;
        int ITEM_NOT_OWNED = 8;
    }

    public @interface SkuType {
        String INAPP = "inapp";
        String SUBS = "subs";
    }

    public @interface FeatureType {
        String SUBSCRIPTIONS = "subscriptions";
    }

    /** Where purchase answers come from. */
    public interface Store {
        void purchase(BillingFlowParams params, PurchasesUpdatedListener listener);

        List<Purchase> owned(String skuType);

        @BillingResponse int consume(String purchaseToken);

        /** The answer to startConnection. */
        default @BillingResponse int connect() {
            return BillingResponse.OK;
        }
    }

    public static Store store = new Store() {
        public void purchase(BillingFlowParams params, PurchasesUpdatedListener listener) {
            listener.onPurchasesUpdated(BillingResponse.USER_CANCELED, null);
        }

        public List<Purchase> owned(String skuType) {
            return Collections.emptyList();
        }

        public int consume(String purchaseToken) {
            return BillingResponse.ITEM_NOT_OWNED;
        }
    };

    private static final Handler MAIN = new Handler(Looper.getMainLooper());
    private final PurchasesUpdatedListener listener;
    private boolean ready;

    private BillingClient(PurchasesUpdatedListener listener) {
        this.listener = listener;
    }

    public static Builder newBuilder(Context context) {
        return new Builder();
    }

    public static class Builder {
        private PurchasesUpdatedListener listener;

        public Builder setListener(PurchasesUpdatedListener listener) {
            this.listener = listener;
            return this;
        }

        public BillingClient build() {
            return new BillingClient(listener);
        }
    }

    public void startConnection(BillingClientStateListener stateListener) {
        int code = store.connect();
        ready = code == BillingResponse.OK;
        MAIN.post(() -> stateListener.onBillingSetupFinished(code));
    }

    public void endConnection() {
        ready = false;
    }

    public boolean isReady() {
        return ready;
    }

    /**
     * Every feature answers OK in this stub, while the Play client reports whether the installed
     * store supports it.
     */
    public int isFeatureSupported(String feature) {
        return BillingResponse.OK;
    }

    /**
     * The activity is ignored and OK returns at once; the purchase is then settled by store on the
     * main thread, with no Play purchase screen.
     */
    public int launchBillingFlow(Activity activity, BillingFlowParams params) {
        MAIN.post(() -> store.purchase(params, listener));
        return BillingResponse.OK;
    }

    public Purchase.PurchasesResult queryPurchases(String skuType) {
        return new Purchase.PurchasesResult(BillingResponse.OK, store.owned(skuType));
    }

    public void consumeAsync(String purchaseToken, ConsumeResponseListener consumeListener) {
        MAIN.post(() -> consumeListener.onConsumeResponse(store.consume(purchaseToken), purchaseToken));
    }
}
