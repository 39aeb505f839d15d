package zensaria.util;

import android.content.Context;
import android.util.DisplayMetrics;

/**
 * The screen size in pixels, read once at start (and again by screens that need it fresh).
 */
public class SCREEN {
    public static int width;
    public static int height;

    public static void init(Context context) {
        DisplayMetrics displayMetrics = context.getResources().getDisplayMetrics();
        width = displayMetrics.widthPixels;
        height = displayMetrics.heightPixels;
    }
}
