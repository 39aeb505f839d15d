/*
 * Stand-in for the Google Mobile Ads SDK (com.google.android.gms:play-services-ads, not served): only the members
 * the app calls. No ad is ever loaded: every load reports "no fill" on the main thread, so nothing is shown.
 */
package com.google.android.gms.ads;

import android.os.Handler;
import android.os.Looper;

/** Shared by the stand-in classes: posts the "no fill" answer of a load. */
public final class AdsStandIn {
    public static final int ERROR_CODE_NO_FILL = 3;
    private static final Handler HANDLER = new Handler(Looper.getMainLooper());

    private AdsStandIn() {}

    public static LoadAdError noFill() {
        return new LoadAdError(ERROR_CODE_NO_FILL, "No fill.", "com.google.android.gms.ads", null, null);
    }

    public static void post(Runnable r) {
        HANDLER.post(r);
    }
}
