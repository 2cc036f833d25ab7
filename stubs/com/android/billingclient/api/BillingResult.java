/*
 * Stand-in for Google Play Billing (3.x call forms): no store. It always answers unpaid: no
 * purchase is held, and a purchase flow ends as cancelled by the user.
 */
package com.android.billingclient.api;

public class BillingResult {

    private final int responseCode;

    BillingResult(int responseCode) {
        this.responseCode = responseCode;
    }

    public int getResponseCode() {
        return responseCode;
    }
}
