/*
 * Wraps framework constructors and calls that exist only on newer API levels in static methods on
 * one object. Four wrappers carry @RequiresApi with the minimum level they need, so callers must
 * check Build.VERSION.SDK_INT before calling them. @JvmStatic lets Java code call every member as
 * a plain static method.
 */
package g3.videoeditor.util

import android.app.NotificationChannel
import android.content.Context
import android.content.pm.ShortcutInfo
import android.media.MediaMuxer
import android.os.Build
import androidx.annotation.RequiresApi

import com.notification.NotificationFullScreenActivity

import java.io.FileDescriptor
import java.io.IOException

object ApiCompat {
    @JvmStatic
    @RequiresApi(Build.VERSION_CODES.O)
    fun newNotificationChannel(id: String, name: CharSequence, importance: Int): NotificationChannel {
        return NotificationChannel(id, name, importance)
    }

    @JvmStatic
    @RequiresApi(Build.VERSION_CODES.N_MR1)
    fun newShortcutInfoBuilder(context: Context, id: String): ShortcutInfo.Builder {
        return ShortcutInfo.Builder(context, id)
    }

    @JvmStatic
    @RequiresApi(Build.VERSION_CODES.O)
    @Throws(IOException::class)
    fun newMediaMuxer(fileDescriptor: FileDescriptor, format: Int): MediaMuxer {
        return MediaMuxer(fileDescriptor, format)
    }

    @JvmStatic
    fun outline() {
    }

    @JvmStatic
    @RequiresApi(Build.VERSION_CODES.O_MR1)
    fun setShowWhenLocked(activity: NotificationFullScreenActivity, showWhenLocked: Boolean) {
        // The framework method exists only from O_MR1, matching the annotation; it lets the
        // full-screen notification activity show above the lock screen.
        activity.setShowWhenLocked(showWhenLocked)
    }

    @JvmStatic
    fun outline1() {
    }

    @JvmStatic
    fun outline2() {
    }
}
