/*
 * Stateless static helpers for a video picker, all held in a companion object: request and mode
 * constants, a duration formatter, and readers for file name, size and media duration. The
 * duration readers use MediaMetadataRetriever or Movie and return 0 where they swallow failures.
 * The remaining helpers convert dp to pixels, resize views and set up fullscreen windows. getPath
 * turns content and document URIs into file paths through UriGetPath queries, and further helpers
 * load video thumbnails with Glide, trigger media scans and show toasts. No method depends on
 * another having been called first.
 */
package g3.videov2.module.selectvideo.utils

import android.app.Activity
import android.content.ContentUris
import android.content.Context
import android.content.res.Resources
import android.graphics.Movie
import android.media.MediaMetadataRetriever
import android.media.MediaScannerConnection
import android.net.Uri
import android.os.Environment
import android.provider.DocumentsContract
import android.provider.MediaStore
import android.util.DisplayMetrics
import android.util.TypedValue
import android.view.View
import android.view.ViewGroup
import android.view.Window
import android.view.WindowManager
import android.widget.ImageView
import android.widget.Toast

import com.bumptech.glide.Glide
import com.bumptech.glide.load.engine.DiskCacheStrategy
import com.bumptech.glide.request.RequestOptions

import g3.videov2.module.medialoader.utils.UriGetPath
import g3.videov2.module.selectvideo.R

import java.io.File
import java.io.FileInputStream
import java.io.FileNotFoundException
import java.io.InputStream

class PickVideoUtils {
    companion object {
        const val REQUEST_PICK_VIDEO = 4001
        const val CONSTANT_ONE_VIDEO = 1
        const val CONSTANT_MANY_VIDEO = 2
        const val KEY_SELECT_TO_VIDEO = "KEY_SELECT_TO_VIDEO"

        /**
         * Treats duration as whole seconds, for example 3725 gives second 5, minute 125/60 = 2,
         * hour 1, so "01:02:05". The modulo by 86400 drops whole days, so 90000 formats as
         * "01:00:00".
         */
        fun convertLongDurationToText(duration: Int): String {
            val second = duration % 60
            val minuteTemp = duration % 3600
            val minute = minuteTemp / 60

            val hourTemp = duration % 86400
            val hour = hourTemp / 3600

            val hourDisplay = if (hour < 10) "0$hour" else hour.toString()
            val minuteDisplay = if (minute < 10) "0$minute" else minute.toString()
            val secDisplay = if (second < 10) "0$second" else second.toString()

            // The hour field appears only when it is nonzero, so 125 becomes "02:05" rather than
            // "00:02:05".
            return if (hour > 0) {
                "$hourDisplay:$minuteDisplay:$secDisplay"
            } else "$minuteDisplay:$secDisplay"
        }

        /**
         * Returns null instead of propagating a parse exception, so callers pass a nullable Uri
         * onward.
         */
        private fun String.asUri(): Uri? {
            return try {
                Uri.parse(this)
            } catch (ex: Exception) {
                null
            }
        }

        fun getNameFile(pathMedia: String): String = File(pathMedia).nameWithoutExtension

        fun getSizeFile(pathMedia: String): Long = File(pathMedia).length()

        /**
         * Returns the metadata duration value, in milliseconds, as a Long. A missing key makes the
         * !! throw and a non-numeric value makes toLong throw, and both are caught, so each
         * failure leaves the result at 0.
         */
        fun getMusicDuration(path: String): Long {
            var duration: Long = 0
            val mediaMetadataRetriever = MediaMetadataRetriever()

            try {
                mediaMetadataRetriever.setDataSource(path)
                val time = mediaMetadataRetriever.extractMetadata(MediaMetadataRetriever.METADATA_KEY_DURATION)
                duration = time!!.toLong()
            } catch (e: Exception) {
            } finally {
                // Release failures are swallowed so they cannot replace the already computed
                // duration.
                try {
                    mediaMetadataRetriever.release()
                } catch (e: Exception) {
                }
            }

            return duration
        }

        /**
         * Returns 0 for a missing file, for unreadable or absent metadata, and for any exception,
         * so 0 means either zero length or failure.
         */
        fun getMediaDuration(context: Context, fileMedia: File): Long {
            try {
                if (!fileMedia.exists()) return 0
                val retriever = MediaMetadataRetriever()
                try {
                    retriever.setDataSource(context, fileMedia.absolutePath.asUri())
                    val time = retriever.extractMetadata(MediaMetadataRetriever.METADATA_KEY_DURATION)
                    // toLongOrNull maps a non-numeric value to 0 without throwing.
                    return time?.toLongOrNull() ?: 0
                } finally {
                    // Release runs in a finally block, so it also happens when extraction throws.
                    retriever.release()
                }
            } catch (ex: java.lang.Exception) {
            }
            return 0
        }

        /**
         * The stream is closed by use before duration is read, which is safe because the decoded
         * Movie no longer needs it. The result is in milliseconds, and a missing file surfaces as
         * FileNotFoundException.
         */
        @Throws(FileNotFoundException::class)
        fun getGifDuration(fileGif: File): Int {
            val inputStream: InputStream = FileInputStream(fileGif)
            val movie = inputStream.use { Movie.decodeStream(it) }
            return movie.duration()
        }

        /**
         * Scales by the context's screen density, for example 8dp at density 2.0 gives 16px.
         */
        fun dpToPx(dp: Float, context: Context): Float {
            return TypedValue.applyDimension(
                TypedValue.COMPLEX_UNIT_DIP, dp,
                context.resources.displayMetrics
            )
        }

        /**
         * Uses system-wide resources, so no Context is required.
         */
        fun getDisplayMetrics(): DisplayMetrics {
            return Resources.getSystem().displayMetrics
        }

        /**
         * The view must already have LayoutParams, because assigning a null value to the non-null
         * local throws. The object is modified in place, so the new size applies on the view's
         * next layout pass.
         */
        fun resizeViewWidthByPixel(view: View, width: Int) {
            val params: ViewGroup.LayoutParams = view.layoutParams
            params.width = width
        }

        fun resizeViewHeightByPixel(view: View, height: Int) {
            val params: ViewGroup.LayoutParams = view.layoutParams
            params.height = height
        }

        fun resizeViewByPixel(view: View, width: Int, height: Int) {
            val params: ViewGroup.LayoutParams = view.layoutParams
            params.width = width
            params.height = height
        }

        /**
         * Assigns rather than ORs the flags, so any previously set system UI flags are cleared.
         */
        fun hideSystemUI(mDecorView: View) {
            mDecorView.systemUiVisibility = (View.SYSTEM_UI_FLAG_LAYOUT_FULLSCREEN
                    or View.SYSTEM_UI_FLAG_FULLSCREEN)
        }

        /**
         * Android requires requestWindowFeature before the content view is set, so this must run
         * early in onCreate.
         */
        fun requestFullScreen(ac: Activity) {
            ac.requestWindowFeature(Window.FEATURE_NO_TITLE)
            ac.window.setFlags(
                WindowManager.LayoutParams.FLAG_FULLSCREEN,
                WindowManager.LayoutParams.FLAG_FULLSCREEN
            )
            val mDecorView = ac.window.decorView
            hideSystemUI(mDecorView)
        }


        /**
         * Returns a filesystem path, or null when the URI kind is not handled or the lookup fails.
         */
        fun getPath(context: Context, uri: Uri): String? {
            if (DocumentsContract.isDocumentUri(context, uri)) {
                when {
                    UriGetPath.isExternalStorageDocument(uri) -> {
                        val docId: String = DocumentsContract.getDocumentId(uri)
                        val split = docId.split(":".toRegex()).toTypedArray()
                        val type = split[0]
                        // For example docId "primary:DCIM/a.mp4" becomes the external storage root
                        // plus "/DCIM/a.mp4". Non-primary volumes skip this return and reach the
                        // final null.
                        if ("primary".equals(type, ignoreCase = true)) {
                            return Environment.getExternalStorageDirectory().toString() + "/" + split[1]
                        }
                    }
                    UriGetPath.isDownloadsDocument(uri) -> {
                        val id = DocumentsContract.getDocumentId(uri)
                        val contentUri = ContentUris.withAppendedId(
                            Uri.parse("content://downloads/public_downloads"),
                            id.toLongOrNull() ?: return null
                        )
                        return UriGetPath.getDataColumn(context, contentUri, null, null)
                    }
                    UriGetPath.isMediaDocument(uri) -> {
                        val docId = DocumentsContract.getDocumentId(uri)
                        val split: Array<String> = docId.split(":".toRegex()).toTypedArray()
                        val type = split[0]
                        var contentUri: Uri? = null
                        // Any type other than image, video or audio leaves contentUri null, and
                        // that null is still passed to the query.
                        when (type) {
                            "image" -> {
                                contentUri = MediaStore.Images.Media.EXTERNAL_CONTENT_URI
                            }
                            "video" -> {
                                contentUri = MediaStore.Video.Media.EXTERNAL_CONTENT_URI
                            }
                            "audio" -> {
                                contentUri = MediaStore.Audio.Media.EXTERNAL_CONTENT_URI
                            }
                        }
                        // The row is matched by the id after the colon, for example "video:42"
                        // queries _id = "42".
                        val selection = "_id=?"
                        val selectionArgs = arrayOf(split[1])
                        return UriGetPath.getDataColumn(context, contentUri, selection, selectionArgs)
                    }
                }
            } else if ("content".equals(uri.scheme, ignoreCase = true)) {
                return UriGetPath.getDataColumn(context, uri, null, null)
            } else if ("file".equals(uri.scheme, ignoreCase = true)) {
                return uri.path
            }
            return null
        }

        fun showThumbVideo(context: Context, path: String, img: ImageView) {
            // frame(0) asks Glide to decode the frame at time 0, so a video path yields its first
            // frame as the thumbnail. The same drawable serves as placeholder, fallback and error
            // image.
            val options = RequestOptions().frame(0)
            Glide.with(context)
                .load(path)
                .apply(options)
                .placeholder(R.drawable.pick_video_ic_no_image)
                .fallback(R.drawable.pick_video_ic_no_image)
                .error(R.drawable.pick_video_ic_no_image)
                .diskCacheStrategy(DiskCacheStrategy.ALL)
                .into(img)
        }

        /**
         * Scan file media.
         *
         * @param context the context
         * @param pathFile path of the media file
         */
        fun scanFileMedia(
            context: Context,
            pathFile: String,
            onScanSuccess: (path: String, uri: Uri) -> Unit
        ) {
            // Passing null MIME types lets the scanner infer the type from the file extension. The
            // callback receives the scanned path and its content Uri.
            MediaScannerConnection.scanFile(context, arrayOf(pathFile), null)
            { path, uri ->
                onScanSuccess(path, uri)
            }
        }

        fun showToast(context: Context, message: String) {
            Toast.makeText(context, message, Toast.LENGTH_SHORT).show()
        }
    }
}
