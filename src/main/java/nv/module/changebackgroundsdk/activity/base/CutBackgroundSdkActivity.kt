/*
 * Opens an image file whose path arrives in the launching intent, runs body segmentation on it and
 * shows the cut-out foreground full screen. The companion's startActivity puts the path under
 * "path_intent" and starts this screen for a result with request code 10001. onCreate then builds
 * the analyzer, decodes the file and starts the asynchronous analysis in one pass. The analyzer
 * lives from onCreate until onDestroy stops and drops it. A null result or a failed task only
 * shows a short toast.
 */
package nv.module.changebackgroundsdk.activity.base

import android.app.Activity
import android.content.Intent
import android.graphics.Bitmap
import android.graphics.BitmapFactory
import android.os.Bundle
import android.util.Log
import android.view.Window
import android.view.WindowManager
import android.widget.ImageView
import android.widget.Toast

import androidx.appcompat.app.AppCompatActivity

import com.huawei.hms.mlsdk.MLAnalyzerFactory
import com.huawei.hms.mlsdk.common.MLFrame
import com.huawei.hms.mlsdk.imgseg.MLImageSegmentationAnalyzer
import com.huawei.hms.mlsdk.imgseg.MLImageSegmentationSetting

import java.io.Serializable

import nv.module.changebackgroundsdk.R

class CutBackgroundSdkActivity : AppCompatActivity() {

    companion object {
        /**
         * The caller reads the outcome in its activity-result callback under request code 10001;
         * the path travels as a plain string extra and is not checked here.
         */
        fun startActivity(path: String, activity: Activity) {
            val intent = Intent(activity, CutBackgroundSdkActivity::class.java)
            val bundle = Bundle()
            bundle.putString("path_intent", path) // set path
            intent.putExtras(bundle)
            activity.startActivityForResult(intent, 10001)
        }
    }

    /**
     * Holds a raw file path string, not a content URI; it becomes empty when the extra is missing.
     */
    private var imageUri = ""
    private var backgroundBitmap: Bitmap? = null
    private var maxWidthOfImage: Int? = null
    private var maxHeightOfImage: Int? = null
    private var processedImage: Bitmap? = null
    private var analyzer: MLImageSegmentationAnalyzer? = null
    private var originBitmap: Bitmap? = null
    private var foreground: Bitmap? = null
    private var heightDraw: Int = 0
    private var withDraw: Int = 0
    private var isLandScape = false
    private var index = 0
    override fun onCreate(savedInstanceState: Bundle?) {
        super.onCreate(savedInstanceState)
        // requestWindowFeature has to run before setContentView, or the platform throws; the
        // fullscreen flag hides the status bar.
        requestWindowFeature(Window.FEATURE_NO_TITLE)
        this.window.setFlags(
            WindowManager.LayoutParams.FLAG_FULLSCREEN,
            WindowManager.LayoutParams.FLAG_FULLSCREEN
        )
        setContentView(R.layout.activity_cut_background)
        createImageTransactor()
    }

    override fun onDestroy() {
        // The analyzer is stopped before super.onDestroy, and clearing the field means a second
        // stop cannot be attempted.
        analyzer?.stop()
        analyzer = null
        super.onDestroy()
    }

    private fun createImageTransactor() {
        // BODY_SEG asks for a person mask, and setExact(true) selects the exact segmentation mode
        // instead of the fast one.
        val setting =
            MLImageSegmentationSetting.Factory().setAnalyzerType(MLImageSegmentationSetting.BODY_SEG)
                .setExact(true)
                .create()
        analyzer = MLAnalyzerFactory.getInstance().getImageSegmentationAnalyzer(setting)
        // A missing extra becomes an empty path, which decodeFile turns into a null bitmap, so the
        // check below skips the analysis.
        imageUri = intent.getStringExtra("path_intent") ?: ""
        originBitmap = BitmapFactory.decodeFile(imageUri)
        // originBitmap is loaded from the path extra, so this check is what keeps the analyzer
        // from being handed a null frame when the image cannot be decoded.
        if (isChosen(originBitmap)) {
            val frame = MLFrame.Creator().setBitmap(originBitmap).create()
            // analyzer was assigned just above, so the !! cannot fail here; the call returns a
            // task at once and the listeners run when it completes.
            val task = analyzer!!.asyncAnalyseFrame(frame)
            task.addOnSuccessListener {
                // A successful task can still deliver null, which is handled the same way as a
                // failure.
                if (it != null) {
                    // Display the segmented foreground.
                    foreground = it.foreground
                    Log.d("HuaweiBackground","foreground=${foreground}")
                    findViewById<ImageView>(R.id.previewPane).setImageBitmap(foreground)
                } else {
                    displayFailure()
                }
            }
                .addOnFailureListener {
                    displayFailure()
                }
        }
    }

    /**
     * Returns the exception to the caller under CUTOUT_EXTRA_RESULT with result code 3680 and
     * closes the screen; the cast holds because every Throwable is Serializable.
     */
    fun exitWithError(error: Exception) {
        val intent = Intent()
        intent.putExtra("CUTOUT_EXTRA_RESULT", error as Serializable)
        setResult(3680, intent)
        finish()
    }


    private fun displayFailure() {
        Toast.makeText(applicationContext, "Fail", Toast.LENGTH_SHORT).show()
    }


    /**
     * A bitmap counts as chosen exactly when decoding produced one; no size or format check is
     * made.
     */
    private fun isChosen(bitmap: Bitmap?): Boolean {
        return bitmap != null
    }

    /**
     * Back finishes this screen, the only way out of it once the foreground is shown.
     */
    override fun onBackPressed() {
        super.onBackPressed()
    }
}
