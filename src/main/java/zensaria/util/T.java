package zensaria.util;

import android.content.Context;
import android.os.Handler;
import android.os.Looper;
import android.widget.Toast;

/**
 * Short toasts from anywhere (any thread); the application context is handed in once at start.
 */
public class T {
    private static Context context;
    private static final Handler handler = new Handler(Looper.getMainLooper());

    public static void init(Context ctx) {
        context = ctx.getApplicationContext();
    }

    public static void show(String message) {
        show(message, Toast.LENGTH_SHORT);
    }

    /** [duration] is Toast.LENGTH_SHORT or Toast.LENGTH_LONG. */
    public static void show(String message, int duration) {
        if (context == null || message == null) return;
        handler.post(() -> Toast.makeText(context, message, duration).show());
    }

    public static void show(int idString) {
        if (context == null) return;
        show(context.getString(idString));
    }
}
