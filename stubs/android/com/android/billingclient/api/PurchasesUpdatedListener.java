// Stand-in for the Google Play Billing Library's PurchasesUpdatedListener (1.x shape).
package com.android.billingclient.api;

import java.util.List;

public interface PurchasesUpdatedListener {
    void onPurchasesUpdated(int responseCode, List<Purchase> purchases);
}
