/*
 * Shared helpers for the home UI screens: they set up a fullscreen window, load images, GIFs and
 * first-frame video thumbnails into ImageViews through Glide, delete files, read media durations
 * and format them as clock text, and convert between dp, pixels and screen sizes. They also filter
 * a list of promoted apps down to the ones not installed on the device. The only shared state is
 * the companion's string constants. requestFullScreen must run before the activity sets its
 * content view, because it requests a window feature.
 */
package g3.videov2.module.uihome.utils

import android.app.Activity
import android.content.Context
import android.content.pm.PackageManager
import android.content.res.Resources
import android.graphics.Movie
import android.media.MediaMetadataRetriever
import android.net.Uri
import android.util.DisplayMetrics
import android.util.TypedValue
import android.view.View
import android.view.Window
import android.view.WindowManager
import android.widget.ImageView
import android.widget.Toast
import com.bumptech.glide.Glide
import com.bumptech.glide.load.engine.DiskCacheStrategy
import com.bumptech.glide.request.RequestOptions
import com.github.florent37.viewanimator.ViewAnimator
import g3.videov2.module.uihome.R
import g3.videov2.module.uihome.entities.TopAppDataModel
import java.io.File
import java.io.FileInputStream
import java.util.ArrayList
import java.util.Collections

open class UiHomeAppUtils {
    open fun hideSystemUI(mDecorView: View) {
        // Assigning the flags replaces any visibility flags already on the view. Only the status
        // bar is hidden, and the layout extends under it; the navigation bar flags are not set.
        mDecorView.systemUiVisibility = (
                View.SYSTEM_UI_FLAG_FULLSCREEN or View.SYSTEM_UI_FLAG_LAYOUT_FULLSCREEN
                )
    }
    /**
     * Property form of getDisplayMetrics for the callers that read it as displayMetrics.
     */
    val displayMetrics: DisplayMetrics
        /**
         * Java callers see this getter as displayMetricsOfDevice; without the rename it would
         * clash on the JVM with getDisplayMetrics() below.
         */
        @JvmName("displayMetricsOfDevice") get() = getDisplayMetrics()

    fun getDisplayMetrics(): DisplayMetrics {
        // System resources describe the whole device display and do not follow the configuration
        // of any particular Context.
        return Resources.getSystem().displayMetrics
    }

    fun scaleWhenClick(view: View) {
        // Gives a short press pulse: the view scales from full size to 90% and back within 100 ms.
        ViewAnimator
            .animate(view)
            .scale(1f, 0.9f, 1f)
            .accelerate()
            .duration(100)
            .start()
    }

    /**
     * A file that does not exist counts as a failed delete here, whereas removeFile treats a
     * missing path as success.
     */
    fun deleteFile(file: File , onDeleteSuccess : ()->Unit , onDeleteFalse : ()->Unit){
        if (file.exists()) {
            if (file.delete()) {
                onDeleteSuccess.invoke()
            } else {
                onDeleteFalse.invoke()
            }
        }else{
            onDeleteFalse.invoke()
        }
    }

    /**
     * Returns null instead of throwing when parsing fails, so callers get a nullable Uri.
     */
    private fun String.asUri(): Uri? {
        return try {
            Uri.parse(this)
        } catch (e: Exception) {
            null
        }
    }

    open fun requestFullScreen(ac: Activity) {
        // Android throws if a window feature is requested after the content has been added, so
        // this must come first.
        ac.requestWindowFeature(Window.FEATURE_NO_TITLE);
        ac.window.setFlags(WindowManager.LayoutParams.FLAG_FULLSCREEN, WindowManager.LayoutParams.FLAG_FULLSCREEN);
        val mDecorView = ac.window.decorView
        hideSystemUI(mDecorView)
    }
    fun showGif(context: Context, path: String, img: ImageView) {
        Glide.with(context).asGif().load(path).error(R.drawable.gallery_ic_no_image).into( img)
    }

    fun showPhoto(context: Context, path: String, img: ImageView) {
        Glide.with(context).load(path).error(R.drawable.gallery_ic_no_image).into( img)
    }

    fun showThumbVideo(context: Context, path: String, img: ImageView) {
        // Asks Glide for the frame at time 0, so the first frame of the video becomes the
        // thumbnail.
        val options = RequestOptions().frame(0L)
        Glide.with(context)
            .load(path)
            .apply(options)
            .placeholder(R.drawable.gallery_ic_no_image)
            .fallback(R.drawable.gallery_ic_no_image)
            .error(R.drawable.gallery_ic_no_image)
            .diskCacheStrategy(DiskCacheStrategy.ALL)
            .into(img)
    }

    fun removeFile(path: String): Boolean {
        val fileDelete = File(path)
        // A missing path returns true, because there is nothing left to delete.
        return if (fileDelete.exists()) {
            fileDelete.delete()
        } else {
            true
        }
    }

    companion object {
        const val HAWK_SETTING = "HAWK_SETTING"
        const val TAB_HOME = "TAB_HOME"
        const val TAB_GALLERY = "TAB_GALLERY"
        const val TAB_TEMPLATE = "TAB_TEMPLATE"
    }


    fun getGifDuration(fileGif: File): Int {
        // Movie reports the duration in milliseconds, and use closes the stream even if decoding
        // throws. A null result from decodeStream surfaces as an exception to the caller.
        val time = FileInputStream(fileGif).use { Movie.decodeStream(it).duration() }
        return time
    }

    fun dpToPx(dp: Float, context: Context): Float {
        val r = context.resources
        // Scales by the display density; for example, 16 dp at density 2.0 gives 32 px.
        val px = TypedValue.applyDimension(
            TypedValue.COMPLEX_UNIT_DIP,
            dp,
            r.displayMetrics
        )
        return px
    }

    fun resizeViewWidthByPixel(view: View, width :Int){
        // The view must already have layout parameters, because they are edited in place rather
        // than replaced.
        val params =  view.layoutParams
        params.width = width
    }
    fun resizeViewHeightByPixel(view: View,height :Int){
        val params =  view.layoutParams
        params.height = height
    }
    fun resizeViewByPixel(view: View,width :Int,height :Int){
        val params =  view.layoutParams
        params.width = width
        params.height = height
    }


    fun convertLongDurationToText(duration: Long) : String {
        // Anything under one second is shown as one second instead of "00:00".
        if(duration < 1000) {
            return "00:01"
        }else {
            val second = (duration / 1000) % 60
            val minute = ((duration / 1000) % 3600) / 60
            // Hours wrap at 24. For example, 3,725,000 ms is 3725 s, which gives hour 1, minute 2
            // and second 5, so the text is "01:02:05". For 65,000 ms the hour is 0, so the result
            // is just "01:05".
            var hour = ((duration / 1000) % (3600 * 24)) / 3600
            var strHour = ""
            var strMin = ""
            var strSec = ""
            if (hour < 10) {
                strHour = strHour + "0"
            }
            strHour = strHour + hour
            if (minute < 10) {
                strMin = strMin + "0"
            }
            strMin = strMin + minute
            if (second < 10) {
                strSec = strSec + "0"
            }
            strSec = strSec + second
            return   if(hour > 0){ strHour + ":" + strMin + ":"+ strSec } else { strMin + ":"+ strSec }
        }
    }

    fun getMediaDuration(context: Context,fileMedia: File):Long{
        // A missing file, unreadable metadata and a non-numeric duration all yield 0.
        try {
            if(!fileMedia.exists()){
                return 0
            }else {
                val mmr = MediaMetadataRetriever()
                try {
                    mmr.setDataSource(context, fileMedia.absolutePath.asUri())
                    val duration = mmr.extractMetadata(MediaMetadataRetriever.METADATA_KEY_DURATION)
                    return duration?.toLongOrNull()?:0
                } finally {
                    // The retriever holds native resources, so it is released on every path,
                    // including when an exception is thrown.
                    mmr.release()
                }
            }
        }catch (e:Exception){
            return 0
        }
    }
    fun getMusicDuration(path:String):Long{
        var duration : Long  = 0
        try {
            val metaRetriver = MediaMetadataRetriever()
            try {
                metaRetriver.setDataSource(path)
                // If the duration key is absent, the !! throws; the outer catch swallows it and
                // the method returns 0.
                duration = metaRetriver.extractMetadata(MediaMetadataRetriever.METADATA_KEY_DURATION)!!.toLong()
            } finally {
                metaRetriver.release()
            }
        }catch (e:Exception){
        }
        return duration
    }

    fun getScreenWidth(act: Activity): Int {
        val displayMetrics = DisplayMetrics()
        // The size comes from the activity's default display, read freshly on each call.
        act.windowManager.defaultDisplay.getMetrics(displayMetrics)
        return displayMetrics.widthPixels
    }
    fun getScreenHeight(act: Activity): Int {
        val displayMetrics = DisplayMetrics()
        act.windowManager.defaultDisplay.getMetrics(displayMetrics)
        return displayMetrics.heightPixels
    }

    fun showToast(context: Context, message: String) {
        val toast =
            Toast.makeText(context, message, Toast.LENGTH_SHORT)
        toast.show()
    }

    open fun isAppInstalled(context: Context, packageName: String?): Boolean {

        if (packageName.isNullOrEmpty()) {
            return false
        }
        return try {
            // The flags value 0 requests no extra info; only whether the lookup throws matters.
            context.packageManager.getApplicationInfo(packageName, 0)
            true
        } catch (ex: PackageManager.NameNotFoundException) {
            false
        }
    }

    fun getAppNotInstalled(context: Context, listApp: ArrayList<TopAppDataModel>?): ArrayList<TopAppDataModel> {
        val topAppNotInstall = ArrayList<TopAppDataModel>()
        // A null or empty input gives back a new empty list.
        if (listApp.isNullOrEmpty()) return topAppNotInstall
        listApp.forEach { topApp ->
            if(!isAppInstalled(context, topApp.topAppPackageName)){
                topAppNotInstall.add(topApp)
            }
        }
        // When every listed app is already installed, the whole input is returned instead,
        // shuffled. The shuffle reorders the caller's list in place.
        if(topAppNotInstall.isEmpty()){
            topAppNotInstall.clear()
            Collections.shuffle(listApp)
            topAppNotInstall.addAll(listApp)
        }
        return topAppNotInstall
    }


}
