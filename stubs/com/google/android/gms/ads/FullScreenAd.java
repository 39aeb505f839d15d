/*
 * Stand-in for the Google Mobile Ads SDK (com.google.android.gms:play-services-ads, not served): only the members
 * the app calls. No ad is ever loaded: every load reports "no fill" on the main thread, so nothing is shown.
 */
package com.google.android.gms.ads;

import android.app.Activity;

/** What the stand-in's full-screen ads share; none is ever created, since no load succeeds. */
public abstract class FullScreenAd {
    private FullScreenContentCallback fullScreenContentCallback;
    private OnPaidEventListener onPaidEventListener;

    public FullScreenContentCallback getFullScreenContentCallback() { return fullScreenContentCallback; }
    public void setFullScreenContentCallback(FullScreenContentCallback callback) { this.fullScreenContentCallback = callback; }
    public OnPaidEventListener getOnPaidEventListener() { return onPaidEventListener; }
    public void setOnPaidEventListener(OnPaidEventListener listener) { this.onPaidEventListener = listener; }

    public void show(Activity activity) {
        if (fullScreenContentCallback != null) {
            fullScreenContentCallback.onAdFailedToShowFullScreenContent(new AdError(0, "Ad not ready.", "com.google.android.gms.ads"));
        }
    }

    /** Reports "no fill" to the load callback. */
    protected static <T> void failLoad(AdLoadCallback<T> callback) {
        AdsStandIn.post(() -> callback.onAdFailedToLoad(AdsStandIn.noFill()));
    }
}
