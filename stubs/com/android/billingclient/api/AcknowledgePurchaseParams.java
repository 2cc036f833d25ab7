/*
 * Stand-in for Google Play Billing (3.x call forms): no store. It always answers unpaid: no
 * purchase is held, and a purchase flow ends as cancelled by the user.
 */
package com.android.billingclient.api;

public class AcknowledgePurchaseParams {

    public static Builder newBuilder() {
        return new Builder();
    }

    public static class Builder {

        public Builder setPurchaseToken(String purchaseToken) {
            return this;
        }

        public AcknowledgePurchaseParams build() {
            return new AcknowledgePurchaseParams();
        }
    }
}
