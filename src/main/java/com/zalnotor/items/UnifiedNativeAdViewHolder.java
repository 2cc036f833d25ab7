/*
 * Looks up the native ad view in an inflated layout and registers each asset view by id with it,
 * so the ads library knows which view shows which asset; getAdView then hands out the prepared
 * view.
 */
package com.zalnotor.items;

import android.view.View;

import com.eltefen.km.R;
import com.google.android.gms.ads.formats.UnifiedNativeAdView;

/**
 * Finds the native ad view in an inflated ad_unified_* layout and registers its asset views.
 */
public class UnifiedNativeAdViewHolder {

    private final UnifiedNativeAdView adView;

    public UnifiedNativeAdViewHolder(View view) {
        // The layout must have an ad_view of this type or the cast fails; every asset view is
        // searched inside the ad view, not in the whole layout.
        adView = (UnifiedNativeAdView) view.findViewById(R.id.ad_view);
        adView.setHeadlineView(adView.findViewById(R.id.ad_headline));
        adView.setBodyView(adView.findViewById(R.id.ad_body));
        adView.setCallToActionView(adView.findViewById(R.id.ad_call_to_action));
        adView.setIconView(adView.findViewById(R.id.ad_icon));
        adView.setPriceView(adView.findViewById(R.id.ad_price));
        adView.setStoreView(adView.findViewById(R.id.ad_store));
        adView.setStarRatingView(adView.findViewById(R.id.ad_stars));
        adView.setAdvertiserView(adView.findViewById(R.id.ad_advertiser));
    }

    public UnifiedNativeAdView getAdView() {
        return adView;
    }
}
