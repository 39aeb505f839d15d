/*
 * Stand-in for the Google Mobile Ads SDK (com.google.android.gms:play-services-ads, not served): only the members
 * the app calls. No ad is ever loaded: every load reports "no fill" on the main thread, so nothing is shown.
 */
package com.google.android.gms.ads;

import android.content.Context;
import android.widget.FrameLayout;

public class AdView extends FrameLayout {
    private String adUnitId;
    private AdSize adSize;
    private AdListener adListener;

    public AdView(Context context) {
        super(context);
    }

    public String getAdUnitId() { return adUnitId; }
    public void setAdUnitId(String adUnitId) { this.adUnitId = adUnitId; }
    public AdSize getAdSize() { return adSize; }
    public void setAdSize(AdSize adSize) { this.adSize = adSize; }
    public AdListener getAdListener() { return adListener; }
    public void setAdListener(AdListener adListener) { this.adListener = adListener; }

    public void loadAd(AdRequest request) {
        AdsStandIn.post(() -> {
            if (adListener != null) adListener.onAdFailedToLoad(AdsStandIn.noFill());
        });
    }

    public void destroy() {}
}
