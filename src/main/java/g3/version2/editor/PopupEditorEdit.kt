/*
 * Shows a popup of editing buttons for the timeline's current clip: rotate, flip horizontal, flip
 * vertical and crop. Rotate and the two flips go straight to the photo controller, which redraws
 * after each one. Crop passes the clip's bitmap to a separate crop popup. The isCropNow flag
 * records whether this popup was opened only to crop, and both the back handling and the crop
 * popup's hide callback depend on it.
 */
package g3.version2.editor

import android.graphics.Bitmap
import android.view.MotionEvent
import android.view.View
import android.widget.FrameLayout
import android.widget.LinearLayout
import g3.version2.BaseUI
import g3.version2.photos.TypeClip
import g3.videoeditor.R
import g3.videoeditor.activity.MainEditorActivity
import lib.myfirebase.MyFirebase
import lib.mylibutils.OnCustomClickListener
import lib.mylibutils.UtilLibAnimKotlin

class PopupEditorEdit(
    mainEditorActivity: MainEditorActivity?,
    layoutParent: FrameLayout?,
    idTitle: Int,
    idLayout: Int
) : BaseUI(mainEditorActivity, layoutParent, idTitle, idLayout), OnCustomClickListener {
    val tag = "PopupEditorEdit"
    private val mainEditorActivity: MainEditorActivity?
    private val layoutParent: FrameLayout?
    private val idTitle: Int
    private val idLayout: Int
    var btnEditorEditRotate: LinearLayout? = null
    var btnEditorEditHorizontal: LinearLayout? = null
    var btnEditorEditFlipVertical: LinearLayout? = null
    var btnEditorEditCrop: LinearLayout? = null
    override fun onCreate() {
        btnApplyForAll?.visibility = View.INVISIBLE
        // Needs a non-null activity. Each of the four buttons below is dereferenced with !!, so
        // the layout must contain all four ids.
        popupEditorCrop = PopupEditorCrop(mainEditorActivity!!)
        btnEditorEditRotate = layout?.findViewById(R.id.btnEditorEditRotate)
        btnEditorEditHorizontal = layout?.findViewById(R.id.btnEditorEditFlipHorizontal)
        btnEditorEditFlipVertical = layout?.findViewById(R.id.btnEditorEditFlipVertical)
        btnEditorEditCrop = layout?.findViewById(R.id.btnEditorEditCrop)
        UtilLibAnimKotlin.setOnCustomTouchViewScaleNotOther(btnEditorEditRotate!!, this)
        UtilLibAnimKotlin.setOnCustomTouchViewScaleNotOther(btnEditorEditHorizontal!!, this)
        UtilLibAnimKotlin.setOnCustomTouchViewScaleNotOther(btnEditorEditFlipVertical!!, this)
        UtilLibAnimKotlin.setOnCustomTouchViewScaleNotOther(btnEditorEditCrop!!, this)
    }

    override fun fillData() {}
    private var popupEditorCrop: PopupEditorCrop? = null
    /**
     * True only when show was called to go straight to cropping; a press on the crop button sets
     * it back to false.
     */
    var isCropNow = false

    init {
        this.mainEditorActivity = mainEditorActivity
        this.layoutParent = layoutParent
        this.idTitle = idTitle
        this.idLayout = idLayout
    }

    /**
     * Runs fillData before super.show, so any data is set before the popup appears. The crop view
     * opens only after this popup is shown.
     */
    fun show(isCropNowParam: Boolean = false) {
        this.isCropNow = isCropNowParam
        fillData()
        super.show()
        if (this.isCropNow) {
            crop()
            // When the crop view closes, the hide callback runs isBackContinue, which closes this
            // popup too, since it was opened only to crop.
            popupEditorCrop?.onHide = { isBackContinue() }
        }
    }

    /**
     * Does nothing if there is no activity, no current clip or no bitmap, so a press can leave the
     * crop view unopened.
     */
    private fun crop() {
        if (mainEditorActivity != null) {
            MyFirebase.sendEvent(
                mainEditorActivity,
                true,
                "CLICK_BUTTON_EDITOR_IMAGE_CROP"
            )
            val itemClipCurrent =
                mainEditorActivity.customTimelineVideo?.managerPhotos?.controllerPhotos?.itemClipCurrent
            if (itemClipCurrent != null) {
                val bitmapInputVideo: Bitmap?
                if (itemClipCurrent.itemPhotoData.typeClip == TypeClip.VIDEO) {
                    bitmapInputVideo = itemClipCurrent.bitmapInputVideo
                } else {
                    bitmapInputVideo = itemClipCurrent.bitmapOrigin
                }
                if (bitmapInputVideo != null) {
                    if (popupEditorCrop != null) {
                        popupEditorCrop!!.setBitmap(bitmapInputVideo)
                    }
                }
            }
        }
    }

    /**
     * Returns false, keeping this popup open, only when the crop popup handles back itself and
     * this popup was not opened just to crop. Example: crop opened from its button has isCropNow
     * false, so the first back closes only the crop. With isCropNow true, back goes on to super,
     * which can close this popup as well.
     */
    override fun isBackContinue(): Boolean {
            if (popupEditorCrop != null) {
                if (!popupEditorCrop!!.isBackContinue() && !isCropNow) {
                    return false
                }
            }
            return super.isBackContinue()
        }

    override fun OnCustomClick(v: View?, event: MotionEvent?) {
        if (mainEditorActivity != null) {
            val controllerPhotos =
                mainEditorActivity.customTimelineVideo?.managerPhotos?.controllerPhotos
            if (controllerPhotos != null) {
                // The !! throws if the view is null. Views are compared by identity with the
                // stored buttons.
                if (v!! === btnEditorEditRotate) {
                    MyFirebase.sendEvent(
                        mainEditorActivity,
                        true,
                        "CLICK_BUTTON_EDITOR_IMAGE_ROTATE"
                    )
                    // Each transform pauses the preview first, then changes the clip, then calls
                    // refreshDraw so the new state is drawn.
                    mainEditorActivity.pausePreview(null, "btnEditorEditRotate")
                    controllerPhotos.rotate()
                    controllerPhotos.refreshDraw()
                } else if (v === btnEditorEditHorizontal) {
                    MyFirebase.sendEvent(
                        mainEditorActivity,
                        true,
                        "CLICK_BUTTON_EDITOR_IMAGE_FLIP_H"
                    )
                    mainEditorActivity.pausePreview(null, "btnEditorEditHorizontal")
                    controllerPhotos.flipHorizontal()
                    controllerPhotos.refreshDraw()
                } else if (v === btnEditorEditFlipVertical) {
                    MyFirebase.sendEvent(
                        mainEditorActivity,
                        true,
                        "CLICK_BUTTON_EDITOR_IMAGE_FLIP_V"
                    )
                    mainEditorActivity.pausePreview(null, "btnEditorEditFlipVertical")
                    controllerPhotos.flipVertical()
                    controllerPhotos.refreshDraw()
                } else if (v === btnEditorEditCrop) {
                    mainEditorActivity.pausePreview(null, "btnEditorEditCrop")
                    // Cropping from the button keeps this popup open afterwards, unlike the
                    // crop-only path through show.
                    isCropNow = false
                    crop()
                    if (popupEditorCrop != null) {
                        // Replaces any hide callback set by show, so closing the crop view no
                        // longer closes this popup.
                        popupEditorCrop!!.onHide = {  }
                    }
                }
            }
        }
    }
}
