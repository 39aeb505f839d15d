/*
 * Stand-in for NavigationWidget, an unknown third-party hook under a Material package name that the
 * published Material library does not have. The home screen calls it before its own onCreate; the
 * stand-in does nothing.
 */
package com.google.android.material.navigation;

import android.app.Activity;

public final class NavigationWidget {
    private NavigationWidget() {
    }

    public static void initializeActivity(Activity activity) {
    }
}
