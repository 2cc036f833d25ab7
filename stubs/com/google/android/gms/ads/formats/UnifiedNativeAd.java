/*
 * Stand-in for the Google Mobile Ads SDK (19.x call forms): no network, no real ads. Each load
 * answers at once through the listener the app gave, as loaded, with plain placeholder content.
 */
package com.google.android.gms.ads.formats;

/**
 * A native ad with placeholder text; it has no icon, price, store, rating or advertiser.
 */
public class UnifiedNativeAd {

    public interface OnUnifiedNativeAdLoadedListener {
        void onUnifiedNativeAdLoaded(UnifiedNativeAd unifiedNativeAd);
    }

    public interface Image {
        android.graphics.drawable.Drawable getDrawable();
    }

    public String getHeadline() {
        return "Ad";
    }

    public String getCallToAction() {
        return "Open";
    }

    public String getBody() {
        return "Placeholder ad";
    }

    public Image getIcon() {
        return null;
    }

    public String getPrice() {
        return null;
    }

    public String getStore() {
        return null;
    }

    public Double getStarRating() {
        return null;
    }

    public String getAdvertiser() {
        return null;
    }

    public void destroy() {
    }
}
