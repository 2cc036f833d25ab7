/*
 * Stand-in for Google Play Billing (3.x call forms): no store. It always answers unpaid: no
 * purchase is held, and a purchase flow ends as cancelled by the user.
 */
package com.android.billingclient.api;

public interface BillingClientStateListener {

    void onBillingSetupFinished(BillingResult billingResult);

    void onBillingServiceDisconnected();
}
