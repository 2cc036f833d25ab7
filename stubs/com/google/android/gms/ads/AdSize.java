/*
 * Stand-in for the Google Mobile Ads SDK (19.x call forms): no network, no real ads. Each load
 * answers at once through the listener the app gave, as loaded, with plain placeholder content.
 */
package com.google.android.gms.ads;

public class AdSize {

    public static final AdSize SMART_BANNER = new AdSize();
}
