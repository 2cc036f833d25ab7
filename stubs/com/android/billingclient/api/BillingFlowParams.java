/*
 * Stand-in for Google Play Billing (3.x call forms): no store. It always answers unpaid: no
 * purchase is held, and a purchase flow ends as cancelled by the user.
 */
package com.android.billingclient.api;

public class BillingFlowParams {

    public static Builder newBuilder() {
        return new Builder();
    }

    public static class Builder {

        public Builder setSkuDetails(SkuDetails skuDetails) {
            return this;
        }

        public BillingFlowParams build() {
            return new BillingFlowParams();
        }
    }
}
