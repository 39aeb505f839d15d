/*
 * Static wrapper over one private SharedPreferences file named after the package plus
 * "_share_pref". init must run before any get or put, since every accessor reads the static field.
 */
package zensaria.util;

import android.content.Context;
import android.content.SharedPreferences;

/**
 * Static access to the app's own SharedPreferences file; the application's init sets it at start.
 */
public class SharePrefUtils {
    private static SharedPreferences sharedPreferences;

    public static void init(Context context) {
        // The application context keeps the static field from holding an activity.
        sharedPreferences = context.getApplicationContext().getSharedPreferences(context.getPackageName() + "_share_pref", Context.MODE_PRIVATE);
    }

    public static String getString(String key, String defaultValue) {
        return sharedPreferences.getString(key, defaultValue);
    }

    public static void putString(String key, String value) {
        // apply writes to disk in the background; a get right after already sees the new value.
        sharedPreferences.edit().putString(key, value).apply();
    }

    public static int getInt(String key, int defaultValue) {
        return sharedPreferences.getInt(key, defaultValue);
    }

    public static void putInt(String key, int value) {
        sharedPreferences.edit().putInt(key, value).apply();
    }
}
