/*
 * Wraps a crop image view in a fragment. setData stores the host view, the preset and the bitmap
 * before the view exists. onCreateView then inflates a layout chosen by the preset, and
 * onViewCreated registers this fragment for load and crop results, pushes the view's settings to
 * the host and shows the stored bitmap. Finished crops go to iCrop, with oval crops converted
 * first. For square sizing, the code waits for the first layout pass before setting a rect, then
 * mirrors the rect's width and height into two text views.
 */
package g3.module.cropmagic.ui.view

import android.graphics.Bitmap
import android.graphics.Rect
import android.net.Uri
import android.os.Bundle
import android.util.Log
import android.view.LayoutInflater
import android.view.View
import android.view.ViewGroup
import android.view.ViewTreeObserver
import android.widget.TextView

import androidx.fragment.app.Fragment

import com.libs.crop.CropImage
import com.libs.crop.CropImageView

import g3.module.cropmagic.R
import g3.module.cropmagic.ui.CropImageViewOptions
import g3.module.cropmagic.ui.CropPreset
import g3.module.cropmagic.ui.OnCropListener

class CropCartoonFragment : Fragment(),
    CropImageView.OnSetImageUriCompleteListener,
    CropImageView.OnGetCroppedImageCompleteListener {

    var cropView: CropImageView? = null
        private set
    private var mBitmap: Bitmap? = null
    /**
     * Receives the stored bitmap right after onViewCreated puts it on the crop view.
     */
    var callBack: ICropListener? = null
    /**
     * The JvmName annotations expose the accessors to Java as getiCrop and setiCrop. setData fills
     * this by casting the host view, so a non-null host that does not implement OnCropListener
     * makes that cast throw.
     */
    @get:JvmName("getiCrop")
    @set:JvmName("setiCrop")
    var iCrop: OnCropListener? = null

    /**
     * Reset crop window to initial rectangle.
     */
    fun resetCropRect() {
        // Returns silently if onCreateView has not yet found the crop view.
        cropView ?: return
        cropView!!.resetCropRect()
    }

    /**
     * Set new crop window rectangle in loaded image coordinates.
     */
    fun setInitialCropRect() {
        cropView ?: return
        cropView!!.setCropRect(Rect(100, 300, 500, 1200))
    }

    fun setInitialCropRect(bitmap: Bitmap?) {
        cropView ?: return
        if (bitmap != null) {
            // The window covers the whole bitmap, so an 800x600 bitmap gives Rect(0, 0, 800, 600).
            // A null bitmap leaves the window unchanged.
            cropView!!.setCropRect(Rect(0, 0, bitmap.width, bitmap.height))
        }
    }

    fun setInitialCropRectSquas(
        bitmap: Bitmap?,
        txtSizeWidth: TextView?,
        txtSizeHeight: TextView?
    ) {
        cropView ?: return
        if (bitmap != null) {
            cropView!!.setAspectRatio(1,1)
            cropView!!.setFixedAspectRatio(true)

            // getMaxSize does the first sizing after layout, and listenerRect keeps the two text
            // views updated on later rect changes.
            getMaxSize(bitmap, txtSizeWidth, txtSizeHeight)
            listenerRect(txtSizeWidth, txtSizeHeight)
        }
    }

    /**
     * Set only by setData and read only in onCreateView, so the preset affects the layout only if
     * setData runs before the view is created.
     */
    private var mDemoPreset: CropPreset? = null


    private fun setImageBitmap(bitmap: Bitmap) {
        cropView!!.setImageBitmap(bitmap)
    }

    /**
     * Set image to crop.
     */
    fun setImageUri(imageUri: Uri?) {
        // Loading runs asynchronously and reports to onSetImageUriComplete once onViewCreated has
        // registered this fragment. Calling this before the view exists throws.
        cropView!!.setImageUriAsync(imageUri)
    }

    /**
     * Called when image URI is loaded.
     */
    override fun onSetImageUriComplete(
        view: CropImageView,
        uri: Uri,
        error: Exception?
    ) {
        // A load failure is only logged, and no listener is told about it.
        if (error != null) {
            Log.e(
                "AIC",
                "Failed to downloadFrameFromURL image by URI error = $error"
            )
        }
    }

    /**
     * Called when image cropping into cropped bitmap is completed.
     */
    override fun onGetCroppedImageComplete(
        view: CropImageView,
        bitmap: Bitmap,
        error: Exception?
    ) {
        if (error == null) {
            // For the OVAL shape the result goes through CropImage.toOvalBitmap; other shapes are
            // delivered unchanged. On error iCrop is never called.
            iCrop?.OnCropComplete(
                if (cropView!!.cropShape == CropImageView.CropShape.OVAL) CropImage.toOvalBitmap(
                    bitmap
                ) else bitmap
            )

        } else {
            Log.e(
                "AIC",
                "Failed to crop image error + $error"
            )
        }
    }

    private fun changeTextViewValue(
        txtSizeWidth: TextView?,
        txtSizeHeight: TextView?,
        rect: Rect?
    ) {
        if (rect != null) {
            // Size comes from the rect's edges, so Rect(10, 20, 522, 532) shows 512 and 512. A
            // null rect leaves both texts as they were.
            val w = rect!!.right - rect!!.left
            val h = rect!!.bottom - rect!!.top
            txtSizeWidth?.text = "$w"
            txtSizeHeight?.text = "$h"
        }
    }

    private fun listenerRect(txtSizeWidth: TextView?, txtSizeHeight: TextView?) {
        // The crop view calls this with a rect, and each call rewrites both text views.
        cropView!!.setOnGetCropRect {
            changeTextViewValue(txtSizeWidth, txtSizeHeight, it)
        }
    }

    /**
     * The host view receives a snapshot of the crop view's settings. If setData has not run yet,
     * cropMagicView is null and nothing is sent.
     */
    private fun updateCurrentCropViewOptions() {
        val options =
            CropImageViewOptions()
        options.scaleType = cropView!!.scaleType
        options.cropShape = cropView!!.cropShape
        options.guidelines = cropView!!.guidelines
        options.aspectRatio = cropView!!.aspectRatio
        options.fixAspectRatio = cropView!!.isFixAspectRatio
        options.showCropOverlay = cropView!!.isShowCropOverlay
        options.showProgressBar = cropView!!.isShowProgressBar
        options.autoZoomEnabled = cropView!!.isAutoZoomEnabled
        options.maxZoomLevel = cropView!!.maxZoom
        cropMagicView?.setCurrentOptions(options)
    }

    override fun onCreateView(
        inflater: LayoutInflater,
        container: ViewGroup?,
        savedInstanceState: Bundle?
    ): View? {
        // Inflate layout according to the DemoPreset that created this fragment.
        val view: View
        // A null preset falls back to the rect layout, the same one RECT and CUSTOM use.
        val demoPreset = mDemoPreset
        view = if (demoPreset != null) {
            when (demoPreset) {
                CropPreset.RECT, CropPreset.CUSTOM -> inflater.inflate(
                    R.layout.fragment_main_rect_magic,
                    container,
                    false
                )
                CropPreset.CIRCULAR -> inflater.inflate(
                    R.layout.fragment_main_oval_magic,
                    container,
                    false
                )
                CropPreset.CUSTOMIZED_OVERLAY -> inflater.inflate(
                    R.layout.fragment_main_customized_magic,
                    container,
                    false
                )
                CropPreset.MIN_MAX_OVERRIDE -> inflater.inflate(
                    R.layout.fragment_main_min_max_magic,
                    container,
                    false
                )
                CropPreset.SCALE_CENTER_INSIDE -> inflater.inflate(
                    R.layout.fragment_main_scale_center_magic,
                    container,
                    false
                )
                else -> throw IllegalStateException("Unknown preset: $mDemoPreset")
            }
        } else {
            inflater.inflate(R.layout.fragment_main_rect_magic, container, false)
        }
        // Each preset layout must contain cropImageView; otherwise cropView stays null and the
        // later non-null assertions throw.
        cropView = view.findViewById(R.id.cropImageView)
        return view
    }

    private var cropMagicView: CropMagicCartoonView? = null


    /**
     * On fragment destroyed clear references to Activity and Views.
     */
    override fun onDetach() {
        super.onDetach()
        // Unhooks this fragment so the crop view no longer delivers load or crop results to it
        // after detach.
        if (cropView != null) {
            cropView!!.setOnSetImageUriCompleteListener(null)
            cropView!!.setOnGetCroppedImageCompleteListener(null)
        }
    }

    interface ICropListener {
        fun onReadly(bitmap: Bitmap)
    }

    /**
     * On fragment view created set image crop image to latest values.
     */
    override fun onViewCreated(
        view: View,
        savedInstanceState: Bundle?
    ) {
        super.onViewCreated(view, savedInstanceState)
        cropView?.let {
            it.setOnSetImageUriCompleteListener(this)
            it.setOnGetCroppedImageCompleteListener(this)

            updateCurrentCropViewOptions()

        }

        // The bitmap from setData is shown only here, so setData called after view creation does
        // not display its bitmap until the view is created again.
        mBitmap?.let {
            setImageBitmap(it)
            callBack?.onReadly(it)
        }

    }

    private fun getMaxSize(bitmap: Bitmap, txtSizeWidth: TextView?, txtSizeHeight: TextView?): Unit {
        // Width and height are only known after layout, so sizing is deferred to a global layout
        // callback that removes itself at the end.
        cropView?.viewTreeObserver?.addOnGlobalLayoutListener(object :
            ViewTreeObserver.OnGlobalLayoutListener {
            override fun onGlobalLayout() {
            cropView!!.setAspectRatio(1,1)
            cropView!!.setFixedAspectRatio(true)
                // The do-while(false) with a labeled break works as an exit: a view of at least
                // 512 by 512 skips the fallback rect below.
                btnCrop@ do {
                    if (cropView!!.width >= 512) {
                        if (cropView!!.height >= 512) {
                            // For a 1080x1200 view, left = 284 and top = 344, which gives right =
                            // 796 and bottom = 856. The width check then passes, so the
                            // whole-bitmap rect is applied.
                            val left = (cropView!!.width / 2f - 256f).toInt()
                            val top = (cropView!!.height / 2f - 256f).toInt()
                            val right = left + 512
                            val bottom = top + 512
                            if (right - left == 512) {
                                cropView!!.setCropRect(
                                    Rect(
                                        0,
                                        0,
                                        bitmap.width,
                                        bitmap.height
                                    )
                                )
                            } else {
                                cropView!!.setCropRect(
                                    Rect(
                                        left,
                                        top,
                                        right,
                                        bottom
                                    )
                                )
                            }
                            changeTextViewValue(txtSizeWidth, txtSizeHeight, cropView!!.cropRect)

                            break@btnCrop
                        }
                    }
                    // Reached when the view is narrower or shorter than 512. The text views are
                    // not updated here, only through listenerRect.
                    cropView!!.setCropRect(
                        Rect(
                            0,
                            0,
                            bitmap.width,
                            bitmap.height
                        )
                    )

                } while (false)

                if (cropView != null) {
                    // Removing the listener makes the sizing run once per getMaxSize call instead
                    // of on every layout pass.
                    cropView!!.viewTreeObserver?.removeOnGlobalLayoutListener(this)
                }
            }
        })
    }

    /**
     * Meant to be called before the view is created, since onCreateView reads the preset and
     * onViewCreated reads the bitmap and host view.
     */
    fun setData(
        viewCropMain: CropMagicCartoonView?,
        demoPreset: CropPreset?,
        bitmap: Bitmap?
    ): Unit {
        // Has an effect only if the crop view already exists; before onCreateView the call is
        // skipped.
        cropView?.setShowProgressBar(false)
        cropMagicView = viewCropMain

        mBitmap = bitmap
        mDemoPreset = demoPreset
        iCrop = viewCropMain as OnCropListener?
    }
}
