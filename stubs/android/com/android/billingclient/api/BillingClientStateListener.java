// Stand-in for the Google Play Billing Library's BillingClientStateListener (1.x shape): told when the
// stand-in BillingClient has connected.
package com.android.billingclient.api;

public interface BillingClientStateListener {
    void onBillingSetupFinished(int responseCode);

    void onBillingServiceDisconnected();
}
