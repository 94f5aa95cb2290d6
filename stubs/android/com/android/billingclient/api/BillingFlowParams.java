// Stand-in for Play Billing 1.x (not served): what a purchase flow asks for.
package com.android.billingclient.api;

public class BillingFlowParams {
    private String sku;
    private String skuType;

    public static Builder newBuilder() {
        return new Builder();
    }

    public String getSku() {
        return sku;
    }

    public String getSkuType() {
        return skuType;
    }

    public static class Builder {
        private final BillingFlowParams params = new BillingFlowParams();

        public Builder setSku(String sku) {
            params.sku = sku;
            return this;
        }

        public Builder setType(String type) {
            params.skuType = type;
            return this;
        }

        /**
         * The account id is dropped here; the Play client sends it with the purchase flow.
         */
        public Builder setAccountId(String accountId) {
            return this;
        }

        public BillingFlowParams build() {
            return params;
        }
    }
}
