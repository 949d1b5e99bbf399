// Stand-in for the Google Play Billing Library's SkuDetails (1.x shape). The stand-in BillingClient knows no
// product and never reports one; only code in this package (tests) can make one.
package com.android.billingclient.api;

public class SkuDetails {

    private final String sku;
    private final String price;
    private final String subscriptionPeriod;

    SkuDetails(String sku, String price, String subscriptionPeriod) {
        this.sku = sku;
        this.price = price;
        this.subscriptionPeriod = subscriptionPeriod;
    }

    public String getSku() {
        return sku;
    }

    public String getPrice() {
        return price;
    }

    /** ISO 8601 period, e.g. "P1M". */
    public String getSubscriptionPeriod() {
        return subscriptionPeriod;
    }

    @Override
    public String toString() {
        return "SkuDetails{sku=" + sku + ", price=" + price + ", subscriptionPeriod=" + subscriptionPeriod + "}";
    }
}
