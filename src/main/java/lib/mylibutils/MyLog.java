/*
 * Wraps android.util.Log behind a process-wide switch. Every v/i/d/w/e call writes only while
 * DEBUG is true, using either the shared TAG or a tag passed by the caller. DEBUG and TAG are
 * static and mutable, so setDebug and setTAG change the behaviour of all later calls from any
 * class.
 */
package lib.mylibutils;

import android.util.Log;

public class MyLog {
    private static boolean DEBUG = true;
    private static String TAG = "MY_DEBUG_";
    public static final int TEST = 0, RELEASE = 1;

    public static boolean isDEBUG() {
        return DEBUG;
    }

    public static void setDebug(boolean isDebug) {
        DEBUG = isDebug;
    }

    public static String getTAG() {
        return TAG;
    }

    public static void setTAG(String tag) {
        TAG = tag;
    }

    public static void v(String mess) {
        // Concatenating with "" turns a null message into the text "null" instead of passing null
        // to Log.
        if (DEBUG)
            Log.v(TAG, "" + mess);
    }

    public static void v(String tag, String mess) {
        if (DEBUG)
            Log.v(tag, "" + mess);
    }

    public static void i(String mess) {
        if (DEBUG)
            Log.i(TAG, "" + mess);
    }

    public static void i(String tag, String mess) {
        if (DEBUG)
            Log.i(tag, "" + mess);
    }

    public static void d(String mess) {
        if (DEBUG)
            Log.d(TAG, "" + mess);
    }

    public static void d(String tag, String mess) {
        if (DEBUG)
            Log.d(tag, "" + mess);
    }

    public static void w(String mess) {
        if (DEBUG)
            Log.w(TAG, "" + mess);
    }

    public static void w(String tag, String mess) {
        if (DEBUG)
            Log.w(tag, "" + mess);
    }

    public static void e(String mess) {
        if (DEBUG)
            Log.e(TAG, "" + mess);
    }

    public static void e(String tag, String mess) {
        if (DEBUG)
            Log.e(tag, "" + mess);
    }
}
