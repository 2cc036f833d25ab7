/*
 * Stand-in for the Google Mobile Ads SDK (19.x call forms): no network, no real ads. Each load
 * answers at once through the listener the app gave, as loaded, with plain placeholder content.
 */
package com.google.android.gms.ads;

import android.content.Context;
import android.graphics.Color;
import android.os.Handler;
import android.os.Looper;
import android.view.Gravity;
import android.widget.FrameLayout;
import android.widget.TextView;

/**
 * A banner: once loaded it shows the word "Ad" on a grey band 50 dp high, whatever size is set.
 */
public class AdView extends FrameLayout {

    private AdListener adListener;

    public AdView(Context context) {
        super(context);
    }

    public void setAdUnitId(String adUnitId) {
    }

    public void setAdListener(AdListener adListener) {
        this.adListener = adListener;
    }

    public void setAdSize(AdSize adSize) {
    }

    public void loadAd(AdRequest adRequest) {
        new Handler(Looper.getMainLooper()).post(new Runnable() {
            @Override
            public void run() {
                TextView text = new TextView(getContext());
                text.setText("Ad");
                text.setGravity(Gravity.CENTER);
                text.setTextColor(Color.BLACK);
                text.setBackgroundColor(Color.LTGRAY);
                text.setHeight((int) (50 * getResources().getDisplayMetrics().density));
                removeAllViews();
                addView(text);
                if (adListener != null) {
                    adListener.onAdLoaded();
                }
            }
        });
    }
}
