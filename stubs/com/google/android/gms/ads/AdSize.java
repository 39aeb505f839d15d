/*
 * Stand-in for the Google Mobile Ads SDK (com.google.android.gms:play-services-ads, not served): only the members
 * the app calls. No ad is ever loaded: every load reports "no fill" on the main thread, so nothing is shown.
 */
package com.google.android.gms.ads;

import android.content.Context;
import android.util.TypedValue;

public class AdSize {
    private final int width;
    private final int height;

    public AdSize(int width, int height) {
        this.width = width;
        this.height = height;
    }

    public int getWidth() { return width; }
    public int getHeight() { return height; }

    public int getHeightInPixels(Context context) {
        return (int) TypedValue.applyDimension(TypedValue.COMPLEX_UNIT_DIP, height, context.getResources().getDisplayMetrics());
    }

    /** An anchored banner: 50 dp high up to 720 dp screens, 90 dp on larger ones (the SDK's bands). */
    public static AdSize getCurrentOrientationAnchoredAdaptiveBannerAdSize(Context context, int width) {
        float heightDp = context.getResources().getDisplayMetrics().heightPixels / context.getResources().getDisplayMetrics().density;
        return new AdSize(width, heightDp <= 720 ? 50 : 90);
    }
}
