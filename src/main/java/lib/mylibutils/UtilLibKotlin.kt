/*
 * Stateless helpers, apart from one main-thread Handler used for posting work.
 */
package lib.mylibutils

import android.app.Activity
import android.content.Context
import android.content.pm.PackageManager
import android.graphics.Bitmap
import android.graphics.Matrix
import android.net.ConnectivityManager
import android.os.Handler
import android.os.Looper
import android.telephony.TelephonyManager
import android.util.DisplayMetrics
import android.util.TypedValue
import androidx.core.app.ActivityCompat
import androidx.core.content.ContextCompat
import java.util.Locale

/** Helpers of the library module: network state, dp/px, country, bitmaps, permissions. */
object UtilLibKotlin {
    /**
     * Bound to the main looper, so work posted from any thread runs on the UI thread.
     */
    private val handler = Handler(Looper.getMainLooper())

    @JvmStatic
    fun isConnectedToNetwork(context: Context?): Boolean {
        // A null context or a missing service gives false rather than an exception.
        val cm = context?.getSystemService(Context.CONNECTIVITY_SERVICE) as? ConnectivityManager ?: return false
        val info = cm.activeNetworkInfo
        return info != null && info.isConnected
    }

    /**
     * Example at density 2.0: 16 dp gives 32 px.
     */
    @JvmStatic
    fun convertDpToPixel(dp: Float, context: Context): Float =
        TypedValue.applyDimension(TypedValue.COMPLEX_UNIT_DIP, dp, context.resources.displayMetrics)

    /**
     * Divides by densityDpi/160, so at 480 dpi, 90 px gives 30 dp.
     */
    @JvmStatic
    fun convertPixelsToDp(px: Float, context: Context): Float =
        px / (context.resources.displayMetrics.densityDpi.toFloat() / DisplayMetrics.DENSITY_DEFAULT)

    @JvmStatic
    fun getDisplayMetrics(activity: Activity): DisplayMetrics = activity.resources.displayMetrics

    /** The upper-case country code of the SIM, else of the network, else of the device locale. */
    @JvmStatic
    fun getCountryCode(activity: Activity): String {
        val tm = activity.getSystemService(Context.TELEPHONY_SERVICE) as? TelephonyManager
        // Empty ISO codes fall through to the next source, and devices without telephony go
        // straight to the locale.
        val code = tm?.simCountryIso?.takeIf { it.isNotEmpty() }
            ?: tm?.networkCountryIso?.takeIf { it.isNotEmpty() }
            ?: Locale.getDefault().country
        // Locale.US keeps the case change independent of the device language. The result can be
        // empty if the locale has no country.
        return code.uppercase(Locale.US)
    }

    /** Scales the bitmap to newWidth x newHeight (note the order: height first). */
    @JvmStatic
    fun getResizedBitmap(bm: Bitmap?, newHeight: Int, newWidth: Int): Bitmap? {
        if (bm == null) return null
        val matrix = Matrix()
        // Example: a 200x100 bitmap with newHeight 50 and newWidth 100 scales by 0.5 both ways and
        // yields 100x50.
        matrix.postScale(newWidth.toFloat() / bm.width, newHeight.toFloat() / bm.height)
        // The filter flag smooths the scaled pixels, and the source bitmap is left as it is.
        return Bitmap.createBitmap(bm, 0, 0, bm.width, bm.height, matrix, true)
    }

    /** Runs the work on the main thread. */
    @JvmStatic
    fun handlerDoWork(iHandler: UtiLibThreadKotlin.IHandler) {
        // post always queues the work, so it runs later even when called on the main thread.
        handler.post { iHandler.onWork() }
    }

    @JvmStatic
    fun isPermissionAllow(context: Context, permission: String): Boolean =
        ContextCompat.checkSelfPermission(context, permission) == PackageManager.PERMISSION_GRANTED

    @JvmStatic
    fun requestPermission(activity: Activity, permission: String, requestCode: Int) {
        // The answer arrives in the activity's onRequestPermissionsResult with this requestCode.
        ActivityCompat.requestPermissions(activity, arrayOf(permission), requestCode)
    }
}
