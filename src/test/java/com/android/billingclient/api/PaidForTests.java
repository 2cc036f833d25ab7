package com.android.billingclient.api;

/**
 * Test code only: makes the billing stand-in hold a purchase, as the store would after payment.
 */
public class PaidForTests {

    public static void pay(String sku) {
        BillingClient.PURCHASES.add(new Purchase(sku, Purchase.PurchaseState.PURCHASED, "token", false));
    }

    public static void reset() {
        BillingClient.PURCHASES.clear();
    }
}
