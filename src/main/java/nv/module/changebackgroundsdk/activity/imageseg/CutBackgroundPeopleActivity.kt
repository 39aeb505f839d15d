/*
 * Loads the image whose path the caller passes, segments the person out of it, writes the
 * foreground as a PNG into the app's private image directory and finishes with that file path as
 * the result. The companion's startActivity sends the path under KEY_PATH_BODY with request code
 * 2001. onCreate binds the views and asks Glide for the bitmap, and its delivery starts
 * createImageTransactor. A successful save calls setResult, which sets RESULT_OK with
 * KEY_PATH_RESULT and finishes. Failures show a short toast, and only a failed image load also
 * closes the screen.
 */
package nv.module.changebackgroundsdk.activity.imageseg

import android.app.Activity
import android.content.Context
import android.content.ContextWrapper
import android.content.Intent
import android.graphics.Bitmap
import android.graphics.drawable.Drawable
import android.net.Uri
import android.os.Bundle
import android.provider.MediaStore
import android.util.Log
import android.view.View
import android.view.Window
import android.view.WindowManager
import android.widget.ImageView
import android.widget.RelativeLayout
import android.widget.Toast

import androidx.appcompat.app.AppCompatActivity

import com.bumptech.glide.Glide
import com.bumptech.glide.Priority
import com.bumptech.glide.request.target.CustomTarget
import com.bumptech.glide.request.transition.Transition
import com.huawei.hms.mlsdk.MLAnalyzerFactory
import com.huawei.hms.mlsdk.common.MLFrame
import com.huawei.hms.mlsdk.imgseg.MLImageSegmentationAnalyzer
import com.huawei.hms.mlsdk.imgseg.MLImageSegmentationSetting

import java.io.File
import java.io.FileOutputStream
import java.io.IOException

import nv.module.changebackgroundsdk.R
import nv.module.changebackgroundsdk.callback.ImageSegmentationResultCallBack
import nv.module.changebackgroundsdk.util.BitmapUtils
import nv.module.changebackgroundsdk.util.ImageUtils
import nv.module.changebackgroundsdk.views.overlay.GraphicOverlay

/**
 * The result callback stores the delivered bitmap as processedImage, and the save button checks
 * that field before writing to the album.
 */
class CutBackgroundPeopleActivity : AppCompatActivity(), ImageSegmentationResultCallBack {
    private var relativeLayoutLoadPhoto: RelativeLayout? = null
    private var relativeLayoutCut: RelativeLayout? = null
    private var relativeLayoutBackgrounds: RelativeLayout? = null
    private var relativeLayoutSave: RelativeLayout? = null
    private var analyzer: MLImageSegmentationAnalyzer? = null
    private var preview: ImageView? = null

    /**
     * This has the same value, 2001, as the companion's REQUEST_CHOOSE_HUAWEI. This one tags the
     * picker this screen opens, while the companion value tags the result the calling activity
     * receives.
     */
    private val REQUEST_CHOOSE_ORIGINPIC: Int = 2001
    private val REQUEST_CHOOSE_BACKGROUND: Int = 2002
    private var originBitmap: Bitmap? = null
    private var backgroundBitmap: Bitmap? = null
    private var foreground: Bitmap? = null
    private var processedImage: Bitmap? = null
    private var imageUri: Uri? = null
    private var maxWidthOfImage: Int? = null
    private var maxHeightOfImage: Int? = null
    private var imgBackgroundUri: Uri? = null
    private var graphicOverlay: GraphicOverlay? = null


    companion object {
        private const val TAG = "CaptureImageFragment"
        private const val KEY_IMAGE_URI = "KEY_IMAGE_URI"
        private const val KEY_PATH_BODY = "KEY_PATH_BODY"
        /**
         * Public so that the calling activity can read the saved file path from the result intent.
         */
        const val KEY_PATH_RESULT = "KEY_PATH_RESULT"
        private const val KEY_IMAGE_MAX_WIDTH = "KEY_IMAGE_MAX_WIDTH"
        private const val KEY_IMAGE_MAX_HEIGHT = "KEY_IMAGE_MAX_HEIGHT"
        const val REQUEST_CHOOSE_HUAWEI = 2001

        private const val REQUEST_TAKE_PHOTOR = 2003

        /**
         * The path is put directly on the intent, so the empty bundle added next contributes no
         * extras; the caller gets the outcome under request code 2001.
         */
        fun startActivity(path: String, activity: Activity) {
            val intent = Intent(activity, CutBackgroundPeopleActivity::class.java)
            val bundle = Bundle()
            intent.putExtra(KEY_PATH_BODY, path)
            intent.putExtras(bundle)
            activity.startActivityForResult(intent, REQUEST_CHOOSE_HUAWEI)
        }
    }


    override fun onCreate(savedInstanceState: Bundle?) {
        super.onCreate(savedInstanceState)
        // requestWindowFeature must come before setContentView, or the platform throws.
        requestWindowFeature(Window.FEATURE_NO_TITLE)
        this.window.setFlags(
            WindowManager.LayoutParams.FLAG_FULLSCREEN,
            WindowManager.LayoutParams.FLAG_FULLSCREEN
        )
        setContentView(R.layout.activity_still_cut)
        // preview is looked up here and again in initView, both times from the same previewPane
        // id.
        preview = findViewById<View>(R.id.previewPane) as ImageView
        // Finishing without setResult gives the caller RESULT_CANCELED.
        findViewById<View>(R.id.back).setOnClickListener {
            finish()
        }
        initView()
        loadBitmapOrigin()
    }

    private fun loadBitmapOrigin() {
        // A missing extra yields a null path, which Glide treats as a failed load, so onLoadFailed
        // closes the screen.
        val path = intent.getStringExtra(KEY_PATH_BODY)
        // Segmentation starts only once Glide delivers the bitmap. If the load fails, a failure
        // message is shown and the screen closes.
        Glide.with(this)
            .asBitmap()
            .load(path)
            .priority(Priority.IMMEDIATE)
            .into(object : CustomTarget<Bitmap>() {
                override fun onResourceReady(resource: Bitmap, transition: Transition<in Bitmap>?) {
                    // The bitmap has to be stored before createImageTransactor runs, because that
                    // method reads originBitmap and only shows a "please select" toast when it is
                    // null.
                    originBitmap=resource
                    createImageTransactor()
                }

                // Glide owns the bitmap, so the reference is dropped once Glide clears it and it
                // is not recycled in onDestroy.
                override fun onLoadCleared(placeholder: Drawable?) {
                    originBitmap = null
                }

                override fun onLoadFailed(errorDrawable: Drawable?) {
                    displayFailure()
                    // finish is called without setResult, so the caller receives RESULT_CANCELED.
                    finish()
                }

            })

    }

    /**
     * Each cast throws if its id is missing from the layout or names a view of another type.
     */
    private fun initView() {
        relativeLayoutLoadPhoto = findViewById<View>(R.id.relativate_chooseImg) as RelativeLayout
        relativeLayoutCut = findViewById<View>(R.id.relativate_cut) as RelativeLayout
        relativeLayoutBackgrounds =
            findViewById<View>(R.id.relativate_backgrounds) as RelativeLayout
        relativeLayoutSave = findViewById<View>(R.id.relativate_save) as RelativeLayout
        preview = findViewById<View>(R.id.previewPane) as ImageView
        graphicOverlay = findViewById<View>(R.id.previewOverlay) as GraphicOverlay
    }




    /**
     * Wires the four buttons. Cut and background require imageUri, and save requires
     * processedImage. The picker for the source picture opens once the save button's view has been
     * laid out.
     */
    private fun initAction() {
        relativeLayoutLoadPhoto!!.setOnClickListener { selectLocalImage(REQUEST_CHOOSE_ORIGINPIC) }
        relativeLayoutCut!!.setOnClickListener {
            if (imageUri == null) {
                Toast.makeText(
                    applicationContext,
                    R.string.please_select_picture,
                    Toast.LENGTH_SHORT
                ).show()
            } else {
                createImageTransactor()
                Toast.makeText(applicationContext, R.string.cut_success, Toast.LENGTH_SHORT).show()
            }
        }
        relativeLayoutBackgrounds!!.setOnClickListener {
            if (imageUri == null) {
                Toast.makeText(
                    applicationContext,
                    R.string.please_select_picture,
                    Toast.LENGTH_SHORT
                ).show()
            } else {
                selectLocalImage(REQUEST_CHOOSE_BACKGROUND)
            }
        }
        relativeLayoutSave!!.setOnClickListener {
            if (processedImage == null) {
                Toast.makeText(
                    applicationContext,
                    R.string.no_pic_neededSave,
                    Toast.LENGTH_SHORT
                ).show()
            } else {
                ImageUtils(applicationContext).saveToAlbum(processedImage)
                Toast.makeText(applicationContext, R.string.save_success, Toast.LENGTH_SHORT)
                    .show()
            }
        }
        // post defers the picker until the view is attached and the current layout pass has
        // finished.
        relativeLayoutSave!!.post {
            selectLocalImage(REQUEST_CHOOSE_ORIGINPIC)
        }
    }

    /**
     * ACTION_PICK on the external images collection lets the user choose a gallery picture, which
     * comes back as an activity result tagged with requestCode.
     */
    private fun selectLocalImage(requestCode: Int) {
        val intent = Intent(Intent.ACTION_PICK, null)
        intent.setDataAndType(MediaStore.Images.Media.EXTERNAL_CONTENT_URI, "image/*")
        startActivityForResult(intent, requestCode)
    }

    /**
     * Each call builds a fresh analyzer and stores it in the field that onDestroy stops.
     */
    private fun createImageTransactor() {
        // No setExact call is made here, unlike the other screen, so the analyzer's default mode
        // applies.
        val setting =
            MLImageSegmentationSetting.Factory().setAnalyzerType(MLImageSegmentationSetting.BODY_SEG)
                .create()
        analyzer = MLAnalyzerFactory.getInstance().getImageSegmentationAnalyzer(setting)
        if (isChosen(originBitmap)) {
            val frame = MLFrame.Creator().setBitmap(originBitmap).create()
            val task = analyzer!!.asyncAnalyseFrame(frame)
            task.addOnSuccessListener { segmentation -> // Save the foreground and return its path as the result.
                if (segmentation != null) {
                    foreground = segmentation.foreground
                    // The file name is the current time in milliseconds, a digits-only string, and
                    // override is true so any file with that name is replaced.
                    val path = saveToInternalStorage(
                        segmentation.foreground,
                        System.currentTimeMillis().toString(),
                        true
                    )
                    // saveToInternalStorages returns null when the write fails. On null, a failure
                    // message is shown and the activity stays open with no result set.
                    if (path != null) {
                        setResult(path)
                    } else {
                        displayFailure()
                    }
                } else {
                    displayFailure()
                }
            }
            // A failed task only shows a toast; the screen stays open and no result is set.
            task.addOnFailureListener { displayFailure() }
        } else {
            Toast.makeText(applicationContext, R.string.please_select_picture, Toast.LENGTH_SHORT)
                .show()
        }
    }

    /**
     * Wraps the path under KEY_PATH_RESULT with RESULT_OK and then finishes; the result reaches
     * the caller only when the activity finishes.
     */
    private fun setResult(path: String) {
        val intent = Intent()
        intent.putExtra(KEY_PATH_RESULT, path)
        setResult(RESULT_OK, intent)
        finish()
    }

    /**
     * PNG is fixed here; it is lossless and keeps any transparency in the foreground bitmap.
     */
    private fun saveToInternalStorage(
        bitmapImage: Bitmap, fileName: String,
        override: Boolean
    ): String? {
        return saveToInternalStorages(
            this,
            bitmapImage,
            fileName,
            override,
            Bitmap.CompressFormat.PNG
        )
    }

    /**
     * Returns the absolute path of the written file, or null if opening or writing throws. With
     * override false, an existing file's path is returned and nothing is written.
     */
    private fun saveToInternalStorages(
        context: Context, bitmapImage: Bitmap, fileName: String,
        override: Boolean, compressFormat: Bitmap.CompressFormat?
    ): String? {
        val cw = ContextWrapper(context)
        // Private app directory "app_imageDir"
        val directory: File = cw.getDir("imageDir", Context.MODE_PRIVATE)
        val mypath = File(directory, fileName)
        if (mypath.exists()) {
            // The result of delete is ignored, but FileOutputStream truncates an existing file
            // anyway, so the new image replaces the old content.
            if (override) {
                mypath.delete()
            } else return mypath.absolutePath
        }
        var fos: FileOutputStream? = null
        try {
            fos = FileOutputStream(mypath)
            // Use the compress method on the BitMap object to write image to the OutputStream
            if (compressFormat != null) {
                // For PNG the quality value of 100 is ignored because the format is lossless; for
                // lossy formats it means highest quality.
                bitmapImage.compress(compressFormat, 100, fos)
            } else {
                // A null format falls back to JPEG, which has no alpha channel, so transparent
                // areas do not survive.
                bitmapImage.compress(Bitmap.CompressFormat.JPEG, 100, fos)
            }
        } catch (e: Exception) {
            e.printStackTrace()
            return null
        } finally {
            try {
                // If the FileOutputStream constructor throws, fos stays null and nothing is
                // closed.
                fos?.close()
            } catch (e: IOException) {
                e.printStackTrace()
            }
        }
        return mypath.absolutePath
    }

    private fun isChosen(bitmap: Bitmap?): Boolean {
        return bitmap != null
    }

    private fun displayFailure() {
        Toast.makeText(applicationContext, "Fail", Toast.LENGTH_SHORT).show()
    }


    /**
     * Here super.onDestroy runs before the analyzer is stopped, and an IOException from stop is
     * logged rather than rethrown.
     */
    override fun onDestroy() {
        super.onDestroy()
        if (analyzer != null) {
            try {
                analyzer!!.stop()
            } catch (e: IOException) {
                Log.e(TAG, "Stop analyzer failed: " + e.message)
            }
        }
        imageUri = null
        imgBackgroundUri = null
        // All four bitmap fields go into one call. Any of them may still be null here, for example
        // processedImage when the callback never delivered a bitmap.
        BitmapUtils.recycleBitmap(originBitmap, backgroundBitmap, foreground, processedImage)
        if (graphicOverlay != null) {
            graphicOverlay!!.clear()
            graphicOverlay = null
        }
    }

    /**
     * The width and height keys are written only when set, so any code that reads them back must
     * treat them as optional.
     */
    override fun onSaveInstanceState(outState: Bundle) {
        super.onSaveInstanceState(outState)
        outState.putParcelable(KEY_IMAGE_URI, imageUri)
        if (maxWidthOfImage != null) {
            outState.putInt(KEY_IMAGE_MAX_WIDTH, maxWidthOfImage!!)
        }
        if (maxHeightOfImage != null) {
            outState.putInt(KEY_IMAGE_MAX_HEIGHT, maxHeightOfImage!!)
        }
    }

    override fun onResume() {
        super.onResume()
    }


    /**
     * The delivered bitmap is kept by reference, and the same object is passed to
     * BitmapUtils.recycleBitmap in onDestroy.
     */
    override fun callResultBitmap(bitmap: Bitmap) {
        processedImage = bitmap
    }

}
