// Stand-in for the Google Play Billing Library's BillingClient (com.android.billingclient, 1.x shape), which
// needs the Play Store app and cannot run here. It answers as a store in which this user has bought nothing:
// setup succeeds, every purchase query returns an empty list, no product details are known, and a purchase flow
// never completes (the listener is told USER_CANCELED). Nothing is contacted.
package com.android.billingclient.api;

import android.app.Activity;
import android.content.Context;
import android.os.Handler;
import android.os.Looper;
import android.util.Log;

import java.util.ArrayList;

public class BillingClient {

    private static final String TAG = "BillingClient";

    /** Response codes handed to the listeners. */
    public static final class BillingResponse {
        public static final int OK = 0;
        public static final int USER_CANCELED = 1;
        public static final int ERROR = 6;

        private BillingResponse() {
        }
    }

    /** Features that can be checked with isFeatureSupported. */
    public static final class FeatureType {
        public static final String SUBSCRIPTIONS = "subscriptions";

        private FeatureType() {
        }
    }

    /** Kinds of product. */
    public static final class SkuType {
        public static final String INAPP = "inapp";
        public static final String SUBS = "subs";

        private SkuType() {
        }
    }

    public static final class Builder {
        private PurchasesUpdatedListener listener;

        private Builder() {
        }

        public Builder setListener(PurchasesUpdatedListener listener) {
            this.listener = listener;
            return this;
        }

        public BillingClient build() {
            if (listener == null) {
                throw new IllegalArgumentException("Please provide a valid listener for purchases updates.");
            }
            return new BillingClient(listener);
        }
    }

    private final PurchasesUpdatedListener purchasesUpdatedListener;
    private final Handler mainHandler = new Handler(Looper.getMainLooper());
    private boolean connected;

    BillingClient(PurchasesUpdatedListener purchasesUpdatedListener) {
        this.purchasesUpdatedListener = purchasesUpdatedListener;
    }

    public static Builder newBuilder(Context context) {
        return new Builder();
    }

    /** Connects at once; the listener hears OK on the main thread. */
    public void startConnection(final BillingClientStateListener listener) {
        Log.d(TAG, "startConnection (stand-in: no store, nothing bought)");
        connected = true;
        mainHandler.post(() -> listener.onBillingSetupFinished(BillingResponse.OK));
    }

    public int isFeatureSupported(String feature) {
        return FeatureType.SUBSCRIPTIONS.equals(feature) ? BillingResponse.OK : BillingResponse.ERROR;
    }

    /** Nothing has been bought here: an empty (modifiable) list for every type. */
    public Purchase.PurchasesResult queryPurchases(String skuType) {
        Log.d(TAG, "queryPurchases " + skuType + ": none");
        if (!connected) {
            return new Purchase.PurchasesResult(BillingResponse.ERROR, new ArrayList<>());
        }
        return new Purchase.PurchasesResult(BillingResponse.OK, new ArrayList<>());
    }

    /** No product is known to this stand-in, so the details list is empty. */
    public void querySkuDetailsAsync(SkuDetailsParams params, final SkuDetailsResponseListener listener) {
        Log.d(TAG, "querySkuDetailsAsync " + params.getSkuType() + " " + params.getSkusList() + ": no details");
        final int code = connected ? BillingResponse.OK : BillingResponse.ERROR;
        mainHandler.post(() -> listener.onSkuDetailsResponse(code, new ArrayList<SkuDetails>()));
    }

    /** The flow does not complete: the purchases listener is told the user cancelled it. */
    public int launchBillingFlow(Activity activity, BillingFlowParams params) {
        Log.d(TAG, "launchBillingFlow " + params.getSku() + " (" + params.getSkuType() + "): not completed");
        mainHandler.post(() -> purchasesUpdatedListener.onPurchasesUpdated(BillingResponse.USER_CANCELED, null));
        return BillingResponse.OK;
    }
}
