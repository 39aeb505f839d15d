/*
 * Shows a two-button popup that switches the current timeline clip between center-crop and
 * center-inside framing, and can push that mode to every clip. onCreate finds both buttons, hooks
 * their touches to OnCustomClick and builds pink-tinted copies of the two icons. A click pauses
 * the preview, hands the mode change to the photo controller and then calls changeBg. changeBg
 * reads the clip's mode back from itemPhotoData to restyle the buttons. show calls fillData before
 * the base show, so the highlight matches the clip the popup is opened for.
 */
package g3.version2.editor

import android.app.Activity
import android.graphics.Bitmap
import android.graphics.BitmapFactory
import android.graphics.Canvas
import android.graphics.Color
import android.graphics.ColorFilter
import android.graphics.LightingColorFilter
import android.graphics.Paint
import android.graphics.Typeface
import android.view.MotionEvent
import android.view.View
import android.widget.FrameLayout
import android.widget.ImageView
import android.widget.LinearLayout
import android.widget.TextView

import g3.version2.BaseUI
import g3.version2.CustomTimelineVideo
import g3.version2.photos.ControllerPhotos
import g3.version2.photos.ItemPhoto
import g3.version2.photos.ManagerPhotos
import g3.version2.saveproject.itemData.ItemPhotoData
import g3.videoeditor.R
import g3.videoeditor.activity.MainEditorActivity

import lib.myfirebase.MyFirebase
import lib.mylibutils.OnCustomClickListener
import lib.mylibutils.UtilLibAnimKotlin

class PopupEditorCropInsideCenter(
    private val mainEditorActivity: MainEditorActivity, private val layoutParent: FrameLayout,
    private val idTitle: Int,
    private val idLayout: Int
) : BaseUI(mainEditorActivity, layoutParent, idTitle, idLayout), OnCustomClickListener {
    val tag = "PopupEditorEdit"
    private var popupEditorCrop: PopupEditorCrop? = null


    var btnEditorEditCenterInside: LinearLayout? = null
    var btnEditorEditCenterCrop: LinearLayout? = null

    /**
     * Highlights a button with the selected border, bold pink text and the tinted icon built in
     * onCreate; if onCreate has not run yet, the icon bitmap is null and setImageBitmap leaves the
     * icon empty.
     */
    private fun btnSelect(v: View) {
        v.setBackgroundResource(R.drawable.bg_btn_border_16dp_selected)
        val txt: TextView? = v.findViewById(R.id.txt)
        txt?.setTextColor(Color.parseColor("#F6B9F5"))
        txt?.setTypeface(Typeface.DEFAULT_BOLD)
        val icon: ImageView = v.findViewById(butterknife.R.id.icon)
        if (v.id == R.id.btnEditorEditCenterCrop) {
            icon.setImageBitmap(iconCenterCropWithColor)
        } else if (v.id == R.id.btnEditorEditCenterInside) {
            icon.setImageBitmap(iconCenterInsideWithColor)
        }
    }

    /**
     * Restores the plain border, white regular text and the untinted drawable, matching the
     * button's id.
     */
    private fun btnUnSelect(v: View) {
        v.setBackgroundResource(R.drawable.bg_btn_border_16dp)
        val txt: TextView? = v.findViewById(R.id.txt)
        txt?.setTextColor(Color.parseColor("#ffffff"))
        txt?.setTypeface(Typeface.DEFAULT)
        val icon: ImageView = v.findViewById(butterknife.R.id.icon)
        if (v.id == R.id.btnEditorEditCenterCrop) {
            icon.setImageResource(R.drawable.ic_center_crop)
        } else if (v.id == R.id.btnEditorEditCenterInside) {
            icon.setImageResource(R.drawable.ic_center_inside)
        }
    }

    /**
     * Clears both buttons first so at most one stays highlighted; if the clip reports neither
     * mode, or there is no current clip, both stay unselected. Nothing changes when the controller
     * chain is null.
     */
    private fun changeBg() {
        mainEditorActivity?.customTimelineVideo?.managerPhotos?.controllerPhotos?.let {
            btnEditorEditCenterCrop?.let { btnUnSelect(it) }
            btnEditorEditCenterInside?.let { btnUnSelect(it) }
            if (it.itemClipCurrent?.itemPhotoData?.isCenterCrop() == true) {
                btnEditorEditCenterCrop?.let { v -> btnSelect(v) }
            } else if (it.itemClipCurrent?.itemPhotoData?.isCenterInside() == true) {
                btnEditorEditCenterInside?.let { v -> btnSelect(v) }
            }
        }
    }


    var iconCenterCropWithColor: Bitmap? = null
    var iconCenterInsideWithColor: Bitmap? = null

    /**
     * Returns a mutable, tinted copy and leaves the source unchanged. LightingColorFilter
     * multiplies each RGB channel by the matching channel of color and then adds 1 to blue,
     * clamped at 255. A white pixel becomes #F6B9F5 plus one on blue, giving F6B9F6, while alpha
     * is kept, so the icon's shape is preserved.
     */
    private fun changeBitmapColor(sourceBitmap: Bitmap, color: Int): Bitmap {
        val resultBitmap = Bitmap.createBitmap(
            sourceBitmap,
            0,
            0,
            sourceBitmap.width,
            sourceBitmap.height
        )
        val mutableBitmap = resultBitmap.copy(resultBitmap.config, true)
        val paint = Paint()
        val filter: ColorFilter = LightingColorFilter(color, 1)
        paint.setColorFilter(filter)
        val canvas = Canvas(mutableBitmap)
        // The copy is drawn onto itself through the filter, which tints it in place.
        canvas.drawBitmap(mutableBitmap, 0F, 0F, paint)
        return mutableBitmap
    }

    /**
     * Compares the touched view by identity with the stored buttons, so only these two views
     * trigger a change. Each branch logs an analytics event, pauses the preview, applies the mode
     * and then refreshes the highlight from the clip's new state.
     */
    override fun OnCustomClick(v: View?, event: MotionEvent?) {
        mainEditorActivity?.customTimelineVideo?.managerPhotos?.controllerPhotos?.let {
            if (v!! == btnEditorEditCenterInside) {
                MyFirebase.sendEvent(
                    mainEditorActivity,
                    true,
                    "CLICK_BUTTON_EDITOR_ALIGN_INSIDE"
                )
                mainEditorActivity.pausePreview(
                    null,
                    "btnEditorEditCenterInside"
                )
                it.onCenterInside()
                changeBg()
            } else if (v == btnEditorEditCenterCrop) {
                MyFirebase.sendEvent(
                    mainEditorActivity,
                    true,
                    "CLICK_BUTTON_EDITOR_ALIGN_CROP"
                )
                mainEditorActivity.pausePreview(null, "btnEditorEditCenterCrop")
                it.onCenterCrop()
                changeBg()
            }
        }

    }

    override fun fillData() {
        changeBg()
    }

    /**
     * Applies the current clip's mode to all clips after the base handling. The toast appears only
     * when the clip is center-crop or center-inside; otherwise nothing is applied.
     */
    override fun onApplyForAll() {
        super.onApplyForAll()
        mainEditorActivity?.customTimelineVideo?.managerPhotos?.controllerPhotos?.let {
            mainEditorActivity.pausePreview(null, this::class.java.name + " onApplyForAll")
            if (it.itemClipCurrent?.itemPhotoData?.isCenterCrop() == true) {
                it.applyCenterCropForAll()
                mainEditorActivity.showToastApplyForAll()
            } else if (it.itemClipCurrent?.itemPhotoData?.isCenterInside() == true) {
                it.applyCenterInsideForAll()
                mainEditorActivity.showToastApplyForAll()
            }
        }
    }

    /**
     * Must run before any select, since it fills the button fields and tinted icons that btnSelect
     * and changeBg depend on. Both buttons must exist in the layout, or the non-null assertions
     * throw.
     */
    override fun onCreate() {
        popupEditorCrop = PopupEditorCrop(mainEditorActivity)


        btnEditorEditCenterInside = layout?.findViewById(R.id.btnEditorEditCenterInside)
        btnEditorEditCenterCrop = layout?.findViewById(R.id.btnEditorEditCenterCrop)

        UtilLibAnimKotlin.setOnCustomTouchViewScaleNotOther(btnEditorEditCenterInside!!, this)
        UtilLibAnimKotlin.setOnCustomTouchViewScaleNotOther(btnEditorEditCenterCrop!!, this)
        // Each icon is decoded and tinted once here and then reused on every selection.
        iconCenterCropWithColor = changeBitmapColor(
            BitmapFactory.decodeResource(mainEditorActivity.resources, R.drawable.ic_center_crop),
            Color.parseColor("#F6B9F5")
        )
        iconCenterInsideWithColor = changeBitmapColor(
            BitmapFactory.decodeResource(mainEditorActivity.resources, R.drawable.ic_center_inside),
            Color.parseColor("#F6B9F5")
        )
    }

    override fun show() {
        fillData()
        super.show()
    }
}
