// Stand-in for the Google Play Billing Library's SkuDetailsParams (1.x shape): which products to describe.
package com.android.billingclient.api;

import java.util.ArrayList;
import java.util.List;

/**
 * Names a product type and the products to describe; the builder keeps a copy of the product list
 * it is given, so later changes to that list don't show.
 */
public class SkuDetailsParams {

    private String skuType;
    private List<String> skusList = new ArrayList<>();

    private SkuDetailsParams() {
    }

    public static Builder newBuilder() {
        return new Builder();
    }

    public String getSkuType() {
        return skuType;
    }

    public List<String> getSkusList() {
        return skusList;
    }

    public static class Builder {
        private final SkuDetailsParams params = new SkuDetailsParams();

        private Builder() {
        }

        public Builder setType(String type) {
            params.skuType = type;
            return this;
        }

        public Builder setSkusList(List<String> skusList) {
            params.skusList = new ArrayList<>(skusList);
            return this;
        }

        public SkuDetailsParams build() {
            return params;
        }
    }
}
