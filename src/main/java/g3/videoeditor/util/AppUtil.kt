/*
 * Gathers stateless helpers for the video editor: screen and view measurement, sharing files and
 * store links through ACTION_SEND choosers, copying exported videos into the public gallery,
 * bitmap capture and scaling, path parsing, GIF frame extraction, audio waveform rendering and
 * small unit and format conversions. The file-sharing helpers first call disableExposure so that
 * file URIs from Uri.fromFile can leave the app, then report failures with a toast through T.
 * checkIsUrlExist and getListBitmapFromUriGif block on network or decoding and belong off the main
 * thread. Apart from the store URL prefix and the color table, each method works only on its
 * arguments and AppConfig or Video settings.
 */
package g3.videoeditor.util

import android.app.Activity
import android.content.ActivityNotFoundException
import android.content.ContentValues
import android.content.Context
import android.content.Intent
import android.content.pm.PackageManager
import android.graphics.Bitmap
import android.graphics.BitmapFactory
import android.graphics.Canvas
import android.graphics.Color
import android.graphics.Insets
import android.graphics.Matrix
import android.graphics.Paint
import android.graphics.PorterDuff
import android.graphics.Rect
import android.graphics.RectF
import android.graphics.drawable.Drawable
import android.net.Uri
import android.os.Build
import android.os.Environment
import android.os.Handler
import android.os.Looper
import android.os.StrictMode
import android.provider.MediaStore
import android.provider.Telephony
import android.util.DisplayMetrics
import android.util.Log
import android.util.TypedValue
import android.view.View
import android.view.ViewGroup
import android.view.ViewTreeObserver
import android.view.WindowInsets
import android.webkit.MimeTypeMap
import android.widget.Toast

import com.bumptech.glide.Glide
import com.bumptech.glide.gifdecoder.StandardGifDecoder
import com.bumptech.glide.load.engine.DiskCacheStrategy
import com.bumptech.glide.load.resource.gif.GifDrawable
import com.downloader.OnDownloadListener
import com.downloader.PRDownloader
import com.linc.amplituda.Amplituda
import com.linc.amplituda.AmplitudaResult
import com.linc.amplituda.exceptions.AmplitudaException
import com.linc.amplituda.exceptions.io.AmplitudaIOException

import g3.videoeditor.AppConfig
import g3.videoeditor.R
import g3.videoeditor.Video

import java.io.File
import java.io.FileInputStream
import java.io.IOException
import java.io.OutputStream
import java.net.HttpURLConnection
import java.net.URL
import java.text.SimpleDateFormat
import java.util.Collections
import java.util.Date
import java.util.Locale

import kotlin.math.roundToInt

import lib.mylibutils.MyLog
import zensaria.util.T
import zensaria.util.UtilLib

object AppUtil {
    /**
     * Prefix of the store listing URL; appending a package name gives that app's listing page.
     */
    const val BASE_GOOGLE_PLAY = "https://play.google.com/store/apps/details?id="

    /**
     * On API 30+ the height is the window bounds minus the top and bottom system bar insets, taken
     * whether or not the bars are shown, so hiding the status bar does not change it. Older
     * releases use the default display's heightPixels, a different calculation, so the two
     * branches need not agree on one device.
     */
    fun getHeightScreen(activity: Activity): Int {
        return if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.R) {
            val windowMetrics = activity.windowManager.currentWindowMetrics
            val insets: Insets = windowMetrics.windowInsets
                .getInsetsIgnoringVisibility(
                    WindowInsets.Type.systemBars()
                )
            windowMetrics.bounds.height() - insets.top - insets.bottom
        } else {
            val metrics = DisplayMetrics()
            activity.windowManager.defaultDisplay.getMetrics(metrics)
            metrics.heightPixels
        }
    }

    /**
     * Width counterpart of getHeightScreen: on API 30+ the left and right system bar insets are
     * subtracted from the window bounds.
     */
    fun getWidthScreen(activity: Activity): Int {
        return if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.R) {
            val windowMetrics = activity.windowManager.currentWindowMetrics
            val insets: Insets = windowMetrics.windowInsets
                .getInsetsIgnoringVisibility(
                    WindowInsets.Type.systemBars()
                )
            windowMetrics.bounds.width() - insets.left - insets.right
        } else {
            val metrics = DisplayMetrics()
            activity.windowManager.defaultDisplay.getMetrics(metrics)
            metrics.widthPixels
        }
    }


    fun disableExposure() {
        if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.N) {
            try {
                val m = StrictMode::class.java.getMethod("disableDeathOnFileUriExposure")
                m.invoke(null)
            } catch (e: java.lang.Exception) {
                e.printStackTrace()
            }
        }
    }

    fun shareSMS(activity: Activity, path: String?) {
        disableExposure()

        try {
            val share = Intent(Intent.ACTION_SEND)
            share.setPackage(getDefaultSmsPackage(activity))
            val nameApp = activity.getString(R.string.main_name_app)
            val link_share =
                BASE_GOOGLE_PLAY + activity.packageName
            share.putExtra("sms_body", "Created by $nameApp :$link_share")
            share.putExtra(
                Intent.EXTRA_TEXT,
                "Created by $nameApp :$link_share"
            )
            val uri = Uri.parse(path)
            share.putExtra(Intent.EXTRA_STREAM, uri)
            share.type = "image/*"
            share.flags = Intent.FLAG_ACTIVITY_NEW_TASK

            // Only ActivityNotFoundException is caught; any other exception from building or
            // starting the intent reaches the caller.
            activity.startActivity(Intent.createChooser(share, "Share photo to SMS"))
        } catch (ex: ActivityNotFoundException) {
            ex.printStackTrace()
            T.show(
                activity.getString(R.string.mp_error_share_sms)
            )
        }
    }

    /**
     * Same flow as shareSMS, with the intent restricted to a fixed package and its own error
     * string.
     */
    fun shareGooglePlus(activity: Activity, path: String?) {
        disableExposure()

        try {

            // Package Name of Google Plus
            val googlePlusPackage = "com.google.android.apps.plus"
            val type = "image/*"
            val share = Intent(Intent.ACTION_SEND)
            share.setPackage(googlePlusPackage)
            val nameApp = activity.getString(R.string.main_name_app)
            val link_share =
                BASE_GOOGLE_PLAY + activity.packageName
            share.putExtra(
                Intent.EXTRA_TEXT,
                "Created by $nameApp :$link_share"
            )

            val uri = Uri.parse(
                path
            )
            share.putExtra(Intent.EXTRA_STREAM, uri)
            share.type = type
            share.flags = Intent.FLAG_ACTIVITY_NEW_TASK

            activity.startActivity(Intent.createChooser(share, "Share photo to Google+"))
        } catch (ex: ActivityNotFoundException) {
            ex.printStackTrace()
            T.show(
                activity.getString(R.string.mp_error_share_google_plus)
            )
        }
    }

    /**
     * The five per-app share methods differ only in the target package, chooser title and error
     * string they hand to shareSocial.
     */
    fun shareTwitter(
        activity: Activity,
        pathShare: String
    ) {
        shareSocial(
            activity,
            pathShare,
            "com.twitter.android",
            "Share to Twitter",
            R.string.mp_error_share_twitter
        )
    }

    fun shareFbMessages(
        activity: Activity,
        pathShare: String
    ) {
        shareSocial(
            activity,
            pathShare,
            "com.facebook.orca",
            "Share to Facebook Messenger",
            R.string.mp_error_share_fb_mes
        )
    }

    fun sharePinterest(
        activity: Activity,
        pathShare: String
    ) {
        shareSocial(
            activity,
            pathShare,
            "com.pinterest",
            "Share to Pinterest",
            R.string.mp_error_pinterest
        )
    }

    fun shareInstagram(
        activity: Activity,
        pathShare: String
    ) {
        shareSocial(
            activity,
            pathShare,
            "com.instagram.android",
            "Share to Instagram",
            R.string.mp_error_share_instagram
        )
    }

    fun shareFacebook(
        activity: Activity,
        pathShare: String
    ) {
        shareSocial(
            activity,
            pathShare,
            "com.facebook.katana",
            "Share to Facebook",
            R.string.mp_error_share_fb
        )
    }

    /**
     * Shares a local file path with one app package. Any exception thrown while building or
     * starting the intent is printed and reported with the errorSocial toast instead of reaching
     * the caller.
     */
    fun shareSocial(
        activity: Activity,
        pathShare: String,
        packageSocial: String,
        titleSocial: String,
        errorSocial: Int
    ) {
        disableExposure()

        try {
            val link_share =
                BASE_GOOGLE_PLAY + activity.packageName
            val message =
                activity.resources.getString(R.string.save_done_message_share_app) + " " + link_share
            val file = File(pathShare)
            var extension = MimeTypeMap.getSingleton().getMimeTypeFromExtension(
                file.name.substring(file.name.lastIndexOf(".") + 1)
            )
            if (pathShare.contains(".mp3")) {
                extension = "audio/*"
            }
            val sharingIntent = Intent()
            sharingIntent.action = Intent.ACTION_SEND
            sharingIntent.type = extension
            sharingIntent.putExtra(
                Intent.EXTRA_STREAM,
                Uri.fromFile(file)
            )
            sharingIntent.putExtra(
                Intent.EXTRA_SUBJECT,
                activity.getString(R.string.main_name_app)
            )
            sharingIntent.putExtra(Intent.EXTRA_TEXT, message)
            sharingIntent.setPackage(packageSocial)
            activity.startActivity(
                Intent.createChooser(
                    sharingIntent,
                    titleSocial
                )
            )
        } catch (ex: Exception) {
            ex.printStackTrace()
            T.show(
                activity.getString(errorSocial)
            )
        }
    }

    /**
     * Shares only text, a localized invitation followed by this app's store URL, with no
     * attachment and no target package, so any app handling text/html SEND can appear in the
     * chooser.
     */
    fun shareMore(activity: Activity) {
        val link_share = BASE_GOOGLE_PLAY + activity.packageName

        val resources = activity.resources
        val append = resources.getString(R.string.message_share_app) + " "
        val string_build = StringBuilder()
        string_build.append(append).append(link_share)
        activity.startActivity(
            Intent.createChooser(
                Intent("android.intent.action.SEND").apply {
                    type = "text/html"
                    putExtra(
                        "android.intent.extra.TEXT",
                        string_build.toString()
                    )
                }, activity.resources.getString(R.string.mp_title_share_file)
            )
        )


    }

    /**
     * Overload for a saved file: builds the video message plus store link and delegates to
     * shareImageAndText, which picks the MIME type and starts the chooser; disableExposure is
     * called here because shareImageAndText does not call it.
     */
    fun shareMore(
        activity: Activity,
        path: String
    ) {
        disableExposure()
        val link_share =
            BASE_GOOGLE_PLAY + activity.packageName
        val message =
            activity.resources.getString(R.string.message_share_video) + " " + link_share
        shareImageAndText(
            activity,
            path,
            activity.getString(R.string.main_name_app),
            message
        )
    }

    /**
     * Queries for activities that can handle the SEND intent first; if none match with
     * MATCH_DEFAULT_ONLY, it opens this app's own store page instead of starting an empty chooser.
     * MIME detection matches shareSocial, and every exception is swallowed, so failures are silent
     * to the user.
     */
    fun shareImageAndText(
        mContext: Context,
        pathShare: String,
        subject: String?,
        text: String?
    ) {
        try {
            val file = File(pathShare)
            var extension = MimeTypeMap.getSingleton().getMimeTypeFromExtension(
                file.name.substring(file.name.lastIndexOf(".") + 1)
            )
            if (pathShare.contains(".mp3")) {
                extension = "audio/*"
            }
            val sharingIntent = Intent()
            sharingIntent.action = Intent.ACTION_SEND
            sharingIntent.type = extension
            sharingIntent.putExtra(
                Intent.EXTRA_STREAM,
                Uri.fromFile(file)
            )
            sharingIntent.putExtra(Intent.EXTRA_SUBJECT, subject)
            sharingIntent.putExtra(Intent.EXTRA_TEXT, text)
            val resInfos =
                mContext.packageManager.queryIntentActivities(
                    sharingIntent,
                    PackageManager.MATCH_DEFAULT_ONLY
                )
            if (resInfos.size > 0) {
                mContext.startActivity(
                    Intent.createChooser(
                        sharingIntent,
                        mContext.resources.getString(R.string.mp_title_share_file)
                    )
                )
            } else {
                val packageName = mContext.packageName
                showDetailApp(mContext, packageName)
            }
        } catch (ignored: Exception) {
        }
    }


    fun showDetailApp(
        mActivity: Context,
        package_name: String
    ) {
        try {
            mActivity.startActivity(
                Intent(
                    Intent.ACTION_VIEW,
                    Uri.parse("market://details?id=$package_name")
                )
            )
        } catch (anfe: Exception) {
            mActivity.startActivity(
                Intent(
                    Intent.ACTION_VIEW,
                    Uri.parse(BASE_GOOGLE_PLAY + package_name)
                )
            )
        }
    }

    /**
     * Sends a mail intent restricted to one mail app package, with the recipient in EXTRA_EMAIL as
     * a one-element array as ACTION_SEND expects; if that app is missing, startActivity throws and
     * the not-email toast is shown.
     */
    fun feedBack(
        context: Context,
        mailTo: String,
        subjectPackage: String,
        text: String
    ) {
        try {
            val i = Intent("android.intent.action.SEND")
            i.putExtra("android.intent.extra.EMAIL", arrayOf(mailTo))
            i.putExtra("android.intent.extra.SUBJECT", subjectPackage)
            i.putExtra("android.intent.extra.TEXT", text)
            i.type = "message/rfc822"
            i.setPackage("com.google.android.gm")
            context.startActivity(i)
        } catch (e: Exception) {
            T.show(
                R.string.txt_not_email_send
            )
            e.printStackTrace()
        }
    }

    /**
     * Captures a view through the legacy drawing cache. The cache background is forced to
     * transparent; if a different color was set, the existing cache was drawn with it and is
     * destroyed so buildDrawingCache redraws. Returns null when no cache can be built, for example
     * for a zero-size view, after restoring the caller's cache flags and color.
     */
    fun getViewBitmap(v: View): Bitmap? {
        v.clearFocus()
        v.isPressed = false
        val willNotCache = v.willNotCacheDrawing()
        v.setWillNotCacheDrawing(false)

        // Reset the drawing cache background color to fully transparent
        // for the duration of this operation
        val color = v.drawingCacheBackgroundColor
        v.drawingCacheBackgroundColor = 0
        if (color != 0) {
            v.destroyDrawingCache()
        }
        v.buildDrawingCache()
        val cacheBitmap = v.drawingCache
        if (cacheBitmap == null) {
            v.setWillNotCacheDrawing(willNotCache)
            v.drawingCacheBackgroundColor = color
            return null
        }
        val bitmap = Bitmap.createBitmap(cacheBitmap)

        // Restore the view
        v.destroyDrawingCache()
        // Restoring the flag and background color leaves the view's caching state as the caller
        // had it.
        v.setWillNotCacheDrawing(willNotCache)
        v.drawingCacheBackgroundColor = color
        return bitmap
    }



    /**
     * Loads frames named by index (0.png, 1.png, ...) from a folder. The folder's file count only
     * bounds the loop, which tries indices 0 through files.size inclusive; missing or undecodable
     * names are skipped, so the list can be shorter but keeps index order. A non-directory path or
     * unreadable listing gives an empty list, and every bitmap is decoded at full size.
     */
    fun loadAllPhoto(pathFolder: String, typePhoto: String): ArrayList<Bitmap> {
        Log.d("loadAllPhoto", "pathFolder = $pathFolder")
        val imgsData = ArrayList<Bitmap>()
        val folder = File(pathFolder)
        if (folder.isDirectory) {
            val files = folder.listFiles()
            if (files != null) {
                val numberImage = files.size
                for (i in 0..numberImage) {
                    val path_file = "$pathFolder/$i.$typePhoto"
                    Log.d("loadAllPhoto", "pathFile = $path_file")
                    val bitmap = BitmapFactory.decodeFile(path_file)
                    if (bitmap != null) {
                        imgsData.add(bitmap)
                    }
                }
            }
        }
        return imgsData
    }

    /**
     * Reads the status code, so it does network I/O and throws NetworkOnMainThreadException on the
     * main thread. Only exactly 200 counts, so 204 returns false. The connection is disconnected
     * in finally even when reading the code throws.
     */
    @Throws(IOException::class)
    fun checkIsUrlExist(urlParam: String): Boolean {
        val url = URL(urlParam)
        val huc = url.openConnection() as HttpURLConnection
        try {
            val responseCode = huc.responseCode
            return 200 == responseCode
        } finally {
            huc.disconnect()
        }
    }

    /**
     * Copies a rendered video into the gallery folder under a new name Video_<millis>.mp4. On
     * Android Q and later it inserts a MediaStore video row and streams the bytes into it; below Q
     * it copies the file directly. The returned path is built from the folder and name in both
     * branches, not from the content URI.
     */
    fun copyToPublic(pathCurrent: String, context: Context): String {
        Log.d("copyToPublic", "pathCurrent = $pathCurrent")
        var inputStream: FileInputStream? = null
        var outputStream: OutputStream? = null
        val nameVideo = "Video_" + System.currentTimeMillis() + ".mp4"
        if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.Q) {
            // For a gallery folder /storage/emulated/0/Movies/App on a device with that storage
            // root, RELATIVE_PATH becomes Movies/App; a folder not starting with the root is left
            // unchanged by removePrefix.
            val path_media = AppConfig.fullPathFolderGalleryApp.removePrefix(
                Environment.getExternalStorageDirectory().absolutePath + "/"
            )
            Log.e("TAG", " pathMedia $path_media")
            val values = ContentValues()
            values.put(MediaStore.MediaColumns.DISPLAY_NAME, nameVideo)
            values.put(MediaStore.MediaColumns.MIME_TYPE, "video/mp4")
            values.put(MediaStore.MediaColumns.RELATIVE_PATH, path_media)
            Log.d(
                "copyToPublic",
                "values.RELATIVE_PATH = " + values.getAsString(MediaStore.MediaColumns.RELATIVE_PATH)
            )
            val uriPath: Uri? =
                context.getContentResolver().insert(MediaStore.Video.Media.EXTERNAL_CONTENT_URI, values)
            // If the insert returns null or no stream can be opened, the !! throws
            // NullPointerException before any bytes are copied.
            outputStream = context.getContentResolver().openOutputStream(uriPath!!)!!
            try {
                Log.d("copyToPublic", "Public to = " + uriPath.path!!)
                inputStream = FileInputStream(pathCurrent)
                inputStream.copyTo(outputStream)
            } finally {
                inputStream?.close()
                outputStream?.close()
            }
        } else {
            val path_file = File(pathCurrent)
            val path_public = AppConfig.fullPathFolderGalleryApp + "/" + nameVideo
            // copyTo does not overwrite by default, so a file already holding the same
            // millisecond-based name makes it throw FileAlreadyExistsException.
            path_file.copyTo(File(path_public))
            Log.d("copyToPublic", "Public to = $path_public")
        }
        return AppConfig.fullPathFolderGalleryApp + "/" + nameVideo
    }

    private fun getDefaultSmsPackage(context: Context): String? {
        return Telephony.Sms.getDefaultSmsPackage(context)
    }

    /**
     * Scales by the display density: on a 2.0 density screen 16 dp gives 32.0 px.
     */
    fun dpToPx(dp: Float, context: Context): Float {
        return TypedValue.applyDimension(
            TypedValue.COMPLEX_UNIT_DIP,
            dp,
            context.resources.displayMetrics
        )
    }

    /**
     * Applies the density combined with the user's font scale, then truncates: 14 sp at density
     * 2.0 and font scale 1.15 is 32.2, returned as 32.
     */
    fun spToPx(sp: Float, context: Context): Int {
        return TypedValue.applyDimension(
            TypedValue.COMPLEX_UNIT_SP,
            sp,
            context.resources.displayMetrics
        ).toInt()
    }

    /**
     * Renders a view that need not be laid out: measuring with UNSPECIFIED lets it take its
     * preferred size, layout places it at 0,0 with that size, and draw paints it into a new
     * ARGB_8888 bitmap. A view measuring 0 in either direction makes createBitmap throw. For an
     * attached view the layout call replaces its bounds until the next layout pass.
     */
    fun getBitmapOfView(view: View): Bitmap {
        view.measure(View.MeasureSpec.UNSPECIFIED, View.MeasureSpec.UNSPECIFIED)
        val bitmap = Bitmap.createBitmap(
            view.measuredWidth,
            view.measuredHeight, Bitmap.Config.ARGB_8888
        )
        val canvas = Canvas(bitmap)
        view.layout(0, 0, view.measuredWidth, view.measuredHeight)
        view.draw(canvas)
        return bitmap
    }

    /**
     * Formats a duration in milliseconds as "mm:ss".
     */
    fun
            /**
             * Works in whole seconds with minutes taken modulo 60: 125000 ms gives 125 s, m = 2, s
             * = 5, "02:05". Anything under one second returns "00:00".
             */
            formatSeconds(millisSeconds: Long): String {
        var mDate = millisSeconds
        if (mDate < 1000) return "00:00"
        mDate = mDate / 1000
        val s = mDate % 60
        val m = mDate / 60 % 60
        val h = mDate / (60 * 60)
        val stringBuffer = StringBuilder()

        stringBuffer.append(if (m == 0L) "00" else if (m < 10) "0$m" else m).append(":")
        stringBuffer.append(if (s == 0L) "00" else if (s < 10) "0$s" else s)
        return stringBuffer.toString()
    }

    fun formatSeconds(millisSeconds: Int): String = formatSeconds(millisSeconds.toLong())

    fun getLocalVisibleRect(view: View): Rect {
        val rectangle = Rect()
        view.getLocalVisibleRect(rectangle)
        view.getGlobalVisibleRect(rectangle)
        return rectangle
    }

    /**
     * Returns new bitmaps in input order; the inputs are not recycled here, and after an
     * OutOfMemoryError an entry can be the input itself.
     */
    fun scaleListBitmap(listBitmap: ArrayList<Bitmap>): ArrayList<Bitmap> {
        val bitmaps: ArrayList<Bitmap> = ArrayList()
        for (bitmap in listBitmap) {
            bitmaps.add(
                scaleBitmapToFit(
                    bitmap
                )
            )
        }
        return bitmaps
    }

    /**
     * Center-crops onto a canvas of the current video size: the bitmap is translated so its center
     * sits on the canvas center, then scaled about that center by the larger axis ratio so the
     * canvas is fully covered and overflow is cut off. Example: 540x540 into 1080x1920 gives dx =
     * 270, dy = 690, scale = max(2.0, 3.556) = 3.556, a 1920x1920 image extending 420 px past the
     * left and right edges.
     */
    fun scaleBitmapToFit(bitmap: Bitmap): Bitmap {
        return try {
            val scaledBitmap: Bitmap = Bitmap.createBitmap(
                Video.widthHeightVideo.width,
                Video.widthHeightVideo.height,
                Bitmap.Config.ARGB_8888
            )
            val canvas = Canvas(scaledBitmap)
            val matrix = Matrix()
            val dx = canvas.width / 2f - bitmap.width / 2f
            val dy = canvas.height / 2f - bitmap.height / 2f
            matrix.setTranslate(dx, dy)
            val scale =
                (canvas.width.toFloat() / bitmap.width).coerceAtLeast(canvas.height.toFloat() / bitmap.height)

            // Scale it to cover the whole canvas
            matrix.postScale(
                scale,
                scale,
                dx + bitmap.width / 2f,
                dy + bitmap.height / 2f
            )

            // Draw bitmap
            canvas.drawBitmap(bitmap, matrix, getPaintDefault())
            scaledBitmap
        } catch (e: OutOfMemoryError) {
            // On OutOfMemoryError it returns a blank 100x100 bitmap, and if even that fails the
            // unscaled input, so callers can receive a bitmap of an unexpected size.
            try {
                Bitmap.createBitmap(100, 100, Bitmap.Config.ARGB_8888)
            } catch (e1: OutOfMemoryError) {
                bitmap
            }
        }
    }

    /**
     * Null and already-recycled bitmaps are skipped, so calling this twice on one bitmap does no
     * harm; a recycled bitmap must not be drawn afterwards.
     */
    fun releaseBitmap(bitmap: Bitmap?) {
        if (bitmap != null && !bitmap.isRecycled) {
            bitmap.recycle()
        }
    }

    fun toast(message: Int, context: Context) {
        Toast.makeText(context, context.resources.getString(message), Toast.LENGTH_SHORT).show()
    }

    /**
     * Posts onSuccess after time ms on the calling thread's Looper; on a thread without a Looper
     * nothing is scheduled and the callback never runs. The Handler is not kept, so the post
     * cannot be cancelled.
     */
    fun delay(time: Long, onSuccess: () -> Unit) {
        val looper = Looper.myLooper()
        if (looper != null) {
            Handler(looper).postDelayed({
                onSuccess()
            }, time)
        }
    }

    /**
     * Same behavior as delay, with the callback and the time in swapped argument order.
     */
    fun delayTime(success: () -> Unit, time: Long) {
        val looper = Looper.myLooper()
        if (looper != null) {
            Handler(looper).postDelayed({
                success()

            }, time)
        }
    }

    /**
     * Asks the media scanner to index the file through a broadcast of its file URI; nothing waits
     * for the scan to finish.
     */
    fun scanMedia(context: Context, path: String) {
        val file = File(path)
        val uri = Uri.fromFile(file)
        val scanFileIntent = Intent(Intent.ACTION_MEDIA_SCANNER_SCAN_FILE, uri)
        context.sendBroadcast(scanFileIntent)
    }

    /**
     * Returns the name without extension only when the last path segment has exactly one dot:
     * "/a/12345.jpg" gives "12345", while "clip", "a.b.jpg" or an empty path give null.
     */
    fun getNameOfFile(path: String): String? {
        val file_name: String?
        if (path.isNotEmpty()) {
            val splitString = path.split("/")
            val temp = if (splitString.isNotEmpty()
            ) {
                splitString[splitString.size - 1]
            } else {
                path
            }
            // temp = 12345.jpg
            val list_data = temp.split(".")
            if (list_data.size != 2) {
                Log.e("getNameOfFile", "getNameOfFile fail")
                return null
            }
            file_name = list_data[0]
        } else {
            file_name = null
        }

        return file_name

    }

    /**
     * Returns the text after the last '.' of the whole path, so "/x/a.mp4" gives "mp4"; no dot or
     * an empty path gives null.
     */
    fun getFormatOfFile(path: String): String? {
        if (path.isNotEmpty()) {
            val splitString = path.split(".")
            if (splitString.size < 2) {
                Log.e("getFormatOfFile", "getFormatOfFile fail")
                return null
            }
            return splitString[splitString.size - 1]
        }
        return null
    }

    /**
     * The base name is UtilLib's md5 result for the full input path, and the extension is
     * formatParam when non-empty, otherwise the input's own extension. With no extension either
     * way it returns "" rather than null. Example: ("/out", "/in/a.mp4") gives "/out/<md5>.mp4",
     * and with formatParam "png" gives "/out/<md5>.png".
     */
    fun  getFullPath(pathFolder: String, pathFileInput: String, formatParam: String = ""): String {
        var format = getFormatOfFile(pathFileInput)
        var format2 = formatParam
        if(format2.isNotEmpty()){
            format = format2
        }
        var fullPath = ""
        val fileName = UtilLib.getInstance().md5(pathFileInput)

        if (format != null){
            fullPath = "$pathFolder/$fileName.$format"
        }
        return  fullPath

    }

    /** The clip paths of a template, as its export saved them in pathFolder (see getFullPath). */
    fun getFullPathVideo(pathFolder: String, listPath: ArrayList<String>): ArrayList<String> {
        // Keeps input order with one entry per input path, so an entry is "" when that path has no
        // extension.
        val list = ArrayList<String>()
        listPath.forEach { list.add(getFullPath(pathFolder, it)) }
        return list
    }

    /**
     * Decodes a GIF into a frame list paced for the video frame rate. submit().get() blocks until
     * Glide has loaded the GIF, which Glide does not allow on the main thread. The decoder is
     * reached by reflection through the private frameLoader and gifDecoder fields; if either field
     * is absent, getDeclaredField throws NoSuchFieldException.
     */
    fun getListBitmapFromUriGif(link: String, context: Context): ArrayList<Bitmap> {
        val bitmaps = ArrayList<Bitmap>()
        val d = Glide.with(context)
            .asGif()
            .load(link)
            .diskCacheStrategy(DiskCacheStrategy.ALL)
            .skipMemoryCache(true)
            .submit()
            .get() as GifDrawable
        val gifState = d.constantState as Drawable.ConstantState
        val frameLoaderField = gifState.javaClass.getDeclaredField("frameLoader")
        frameLoaderField.isAccessible = true

        // mState.frameLoader
        val frameLoader = frameLoaderField[gifState]!!
        val gifDecoderField = frameLoader.javaClass.getDeclaredField("gifDecoder")
        gifDecoderField.isAccessible = true

        // mState.frameLoader.gifDecoder
        val gifDecoder = gifDecoderField[frameLoader] as StandardGifDecoder
        val count = gifDecoder.frameCount
        // Reading nextFrame does not move on, so advance() at the end of each pass is needed;
        // without it every entry would be the first frame. A null frame stops the loop early and
        // keeps the frames already collected.
        for (i in 0 until count) {
            val delay: Int = gifDecoder.nextDelay
            val b: Bitmap? = gifDecoder.nextFrame
            if (b == null) {
                break
            }
            // repeat each frame once per 30 fps step of its delay
            val num = (delay / AppConfig.FPS_TIME).toInt()
            // num is the delay divided by one frame step, truncated: a frame whose delay spans
            // three steps is added three times, and a delay shorter than one step still adds it
            // once. Repeats are the same Bitmap object, so recycling one entry affects all its
            // copies.
            if (num == 0) {
                bitmaps.add(b)
            } else {
                for (j in 0 until num) {
                    bitmaps.add(b)
                }
            }
            gifDecoder.advance()
        }
        return bitmaps
    }

    /**
     * Splits content into 4000-character pieces because logcat cuts off long entries; a
     * 9000-character string logs as 4000, 4000 and 1000, with one recursive call per piece.
     */
    fun largeLog(tag: String?, content: String) {
        if (content.length > 4000) {
            val chunk = content.substring(0, 4000)
            Log.d(tag, chunk)
            largeLog(tag, content.substring(4000))
        } else {
            Log.d(tag, content)
        }
    }

    /**
     * Maps 0..100 onto start..end: with start 10, end 60 and 40 percent it returns 30 when
     * isAddStart is true, or the offset 20 otherwise. Percentages outside 0..100 extrapolate past
     * the range.
     */
    fun percentageToValueInRange(
        percentage: Int,
        start: Float,
        end: Float,
        isAddStart: Boolean
    ): Float {
        return if (isAddStart) {
            start + (end - start) * percentage / 100F
        } else {
            (end - start) * percentage / 100F
        }
    }

    /**
     * Sets only direct children to GONE, leaving the visibility of nested descendants unchanged;
     * null is a no-op.
     */
    fun hideAllChildInLayout(viewGroup: ViewGroup?) {
        if (viewGroup != null) {
            for (i in 0 until viewGroup.childCount) {
                viewGroup.getChildAt(i).visibility = View.GONE
            }
        }
    }

    /**
     * Inverse of percentageToValueInRange with isAddStart false, treating the value as an offset
     * from start: 20 in 10..60 gives 2000 / 50 = 40. The result is truncated, and when end equals
     * start the float division gives infinity or NaN, which toInt turns into Int.MAX_VALUE,
     * Int.MIN_VALUE or 0.
     */
    fun valueToPercentageInRange(
        valueCurrent: Float,
        start: Float,
        end: Float
    ): Int {
        return (valueCurrent * 100 / (end - start)).toInt()
    }

    /**
     * Formats in the device's default time zone and locale with a 24-hour clock (HH); a new
     * formatter is made per call, so concurrent callers never share the non-thread-safe
     * SimpleDateFormat.
     */
    fun getData_yyyy_MM_dd_hh_mm_ss(time: Long): String {
        val df = SimpleDateFormat("yyyy-MM-dd HH:mm:ss")
        return df.format(Date(time))
    }

    /**
     * Entries are six hex digits with no leading '#', so Color.parseColor accepts them only after
     * one is prepended.
     */
    val listColor = arrayOf(
        "FFFFFF",
        "F5F5F5",
        "E0E0E0",
        "9E9E9E",
        "616161",
        "212121",
        "FFF9C4",
        "FFF176",
        "FFEB3B",
        "FBC02D",
        "F57F17",
        "FFECB3",
        "FFD54F",
        "FFC107",
        "FFA000",
        "FF6F00",
        "FFCCBC",
        "FF8A65",
        "FF5722",
        "E64A19",
        "BF360C",
        "F0F4C3",
        "DCE775",
        "CDDC39",
        "AFB42B",
        "827717",
        "DCEDC8",
        "AED581",
        "8BC34A",
        "689F38",
        "33691E",
        "C8E6C9",
        "81C784",
        "4CAF50",
        "388E3C",
        "1B5E20",
        "B2DFDB",
        "4DB6AC",
        "009688",
        "00796B",
        "004D40",
        "B2EBF2",
        "4DD0E1",
        "00BCD4",
        "0097A7",
        "006064",
        "BBDEFB",
        "64B5F6",
        "2196F3",
        "1976D2",
        "0D47A1",
        "C5CAE9",
        "7986CB",
        "3F51B5",
        "303F9F",
        "1A237E",
        "D1C4E9",
        "9575CD",
        "673AB7",
        "512DA8",
        "311B92",
        "E1BEE7",
        "BA68C8",
        "9C27B0",
        "7B1FA2",
        "4A148C",
        "F8BBD0",
        "F06292",
        "E91E63",
        "C2185B",
        "880E4F"
    )

    /**
     * Renders an audio file's amplitudes into a waveform bitmap whose width is withOneAmplituda
     * pixels per second of audio. A missing file, or an UnsatisfiedLinkError while constructing
     * Amplituda, ends in onFail before any processing. Results and errors arrive through the two
     * callbacks passed to processAudio(...).get.
     */
    fun makeWave(pathFile: String, withOneAmplituda: Int, heightBitmap: Int, activity: Activity, onSuccess: (bitmap: Bitmap) -> Unit, onFail: () -> Unit) {
        if (!File(pathFile).exists()) {
            onFail()
            return
        }
        val amplituda: Amplituda? = try {
            Amplituda(activity)
        } catch (e: UnsatisfiedLinkError) {
            onFail()
            return
        }
        var widthColumn = 4.0f
        // The starting column width of 4 px only feeds this logged count; it is replaced below by
        // a width derived from the number of amplitudes.
        val totalWaveInSecond = (withOneAmplituda / widthColumn).toInt()
        Log.d("makeWave", "amplituda totalWaveInSecond = $totalWaveInSecond")
        try {
            amplituda?.processAudio(pathFile)?.get({ result ->
                val amplitudesData = result.amplitudesAsList()
                val duration = result.getAudioDuration(AmplitudaResult.DurationUnit.MILLIS) / 1000f
                // Example: 50 px per second and 12.5 s of audio give a 625 px wide bitmap; widths
                // or heights outside 1..5000 px end in onFail instead of allocating.
                val widthBitmap = (withOneAmplituda * duration).toLong()
                if (widthBitmap <= 0 || widthBitmap > 5000 || heightBitmap <= 0 || heightBitmap > 5000) {
                    onFail()
                    return@get
                }
                val bitmap = Bitmap.createBitmap(widthBitmap.toInt(), heightBitmap, Bitmap.Config.ARGB_8888)
                Log.d("makeWave", "amplituda withOneAmplituda = $withOneAmplituda")
                Log.d("makeWave", "amplituda totalWaveInSecond = $totalWaveInSecond")
                Log.d("makeWave", "amplituda amplitudesData = $amplitudesData")
                Log.d("makeWave", "amplituda amplitudesData.size = " + amplitudesData.size)
                Log.d("makeWave", "amplituda duration = $duration")
                Log.d("makeWave", "amplituda widthBitmap = $widthBitmap")
                // With no amplitudes the bitmap is handed back blank rather than reported as a
                // failure.
                if (amplitudesData.size == 0) {
                    onSuccess(bitmap)
                    return@get
                }
                val canvas = Canvas(bitmap)
                val paint = Paint()
                paint.isAntiAlias = true
                paint.color = Color.parseColor("#BED7F5")
                val canvasHeight = canvas.height
                val maxAmplituda = Collections.max(amplitudesData)
                Log.d("makeWave", "amplituda maxAmplituda = $maxAmplituda")
                // Spreads the samples across the full width: 250 amplitudes over 625 px give 2.5
                // px columns, each bar drawn 90% wide (2.25 px), leaving a gap between neighbours.
                widthColumn = widthBitmap / amplitudesData.size.toFloat()
                val realHeight = canvasHeight
                var currentX = 0f
                for (amplitude in amplitudesData) {
                    // Heights are relative to the loudest sample, which fills the whole bitmap
                    // height, and each bar is centered on the midline: with height 100 and max 80,
                    // an amplitude of 40 gives a 50 px bar from y = 25 to 75.
                    val heightColumn = (amplitude * realHeight).toFloat() / maxAmplituda
                    val y = realHeight / 2f - heightColumn / 2
                    val left = currentX
                    currentX += widthColumn
                    val top = y
                    val right = widthColumn * 0.9f + left
                    val bottom = y + heightColumn
                    val rect = RectF()
                    rect.left = left
                    rect.top = top
                    rect.right = right
                    rect.bottom = bottom
                    canvas.drawRect(rect, paint)
                }
                // Draws the midline across the full width, so zero-amplitude stretches still show
                // as a line.
                val y = realHeight / 2f
                canvas.drawLine(0f, y, canvas.width.toFloat(), y, paint)
                onSuccess(bitmap)
            }, { exception: AmplitudaException ->
                if (exception is AmplitudaIOException) {
                    Log.e("makeWave", "makeWave exception = $exception")
                }
                onFail()
            })
        }catch (e: ArithmeticException){
            Log.e("makeWave", "makeWave arithmeticException = $e")
            onFail()
        }
    }

    /**
     * Mutates the given paint in place and returns the same instance for chaining; its other
     * settings are kept.
     */
    fun resetPaint(paint: Paint): Paint{
        paint.isAntiAlias = true;
        paint.isFilterBitmap = true;
        paint.isDither = true;
        return paint
    }

    /**
     * Picks the first mode whose name appears anywhere in the upper-cased text, so the order
     * decides overlaps: "screen_add" gives SCREEN. Unknown or empty text gives SRC_OVER, plain
     * drawing.
     */
    fun getModeDraw(modeDraw: String): PorterDuff.Mode {
        val typeUpperCase = modeDraw.uppercase()
        return if (typeUpperCase.contains("SCREEN")) PorterDuff.Mode.SCREEN
        else if (typeUpperCase.contains("OVERLAY")) PorterDuff.Mode.OVERLAY
        else if (typeUpperCase.contains("MULTIPLY")) PorterDuff.Mode.MULTIPLY
        else if (typeUpperCase.contains("LIGHTEN")) PorterDuff.Mode.LIGHTEN
        else if (typeUpperCase.contains("ADD")) PorterDuff.Mode.ADD
        else PorterDuff.Mode.SRC_OVER
    }

    /**
     * Same substring matching as getModeDraw but with a different order, an extra DARKEN case and
     * OVERLAY as the fallback, so the two can map the same text differently: "normal" gives
     * OVERLAY here and SRC_OVER there.
     */
    fun getModeRaw(mode: String): PorterDuff.Mode {
        val modeUpper = mode.uppercase()
        return if (modeUpper.contains("SCREEN".uppercase(Locale.ROOT))) PorterDuff.Mode.SCREEN
        else if (modeUpper.contains("LIGHTEN".uppercase(Locale.ROOT))) PorterDuff.Mode.LIGHTEN
        else if (modeUpper.contains("OVERLAY".uppercase(Locale.ROOT))) PorterDuff.Mode.OVERLAY
        else if (modeUpper.contains("DARKEN".uppercase(Locale.ROOT))) PorterDuff.Mode.DARKEN
        else if (modeUpper.contains("ADD".uppercase(Locale.ROOT))) PorterDuff.Mode.ADD
        else if (modeUpper.contains("MULTIPLY".uppercase(Locale.ROOT))) PorterDuff.Mode.MULTIPLY
        else  PorterDuff.Mode.OVERLAY
    }

    /**
     * Reports the view size once, on the next global layout pass, then removes the listener so
     * later layouts do not call onView again; if no layout pass follows, the callback never runs.
     */
    fun getWidthHeightView(view: View, onView: (widthView: Int, heightView: Int) -> Unit){
        view.viewTreeObserver.addOnGlobalLayoutListener(object :
            ViewTreeObserver.OnGlobalLayoutListener {
            override fun onGlobalLayout() {
                MyLog.d("getWidthHeightView", "view.width = ${view.width} Thread = ${Thread.currentThread().name}")
                onView(view.width, view.height)
                view.viewTreeObserver.removeOnGlobalLayoutListener(this)
            }
        })

    }

    /**
     * Starts a PRDownloader download into folderToSave with the given file name; completion and
     * errors go to onDownloadListener, while each progress event becomes a whole percent, so
     * 2,500,000 of 10,000,000 bytes gives 25.
     */
    fun downloadFile(urlDownload: String, folderToSave: String, fileName: String, onDownloadUpdateProgress: (Int) -> Unit, onDownloadListener: OnDownloadListener){
        PRDownloader.download(urlDownload, folderToSave, fileName)
            .build()
            .setOnStartOrResumeListener(){
            }
            .setOnPauseListener(){
            }
            .setOnCancelListener(){
            }
            .setOnProgressListener { progress ->
                val progressPercent: Float = progress.currentBytes.toFloat() / progress.totalBytes * 100F
                onDownloadUpdateProgress(progressPercent.roundToInt())
            }
            .start(onDownloadListener)
    }

    /**
     * Returns a new Paint on each call with anti-aliasing, bitmap filtering and dithering on, so a
     * caller can change it without affecting others.
     */
    fun getPaintDefault(): Paint{
        val paint = Paint()
        paint.isAntiAlias = true
        paint.isFilterBitmap = true
        paint.isDither = true
        return paint
    }

    /** The same paint as getPaintDefault, for the callers that read it as a property. */
    val paintDefault: Paint
        /**
         * Without this name the getter would compile to getPaintDefault(), clashing with the
         * function of the same JVM signature; each read still builds a new Paint.
         */
        @JvmName("paintDefaultValue")
        get() = getPaintDefault()
}
