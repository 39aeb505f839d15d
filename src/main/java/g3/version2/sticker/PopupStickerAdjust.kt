/*
 * Popup that adjusts the current sticker's animation speed and alpha with two seek bars, and
 * offers one extra apply button whose action the owner supplies as a callback. onCreate finds the
 * views and wires the listeners, and it must run before show. show calls fillData to load the
 * controller's current values, then displays the popup. Drags on either bar push a value of at
 * least 1 to the sticker controller and redraw the timeline photos.
 */
package g3.version2.sticker

import android.view.MotionEvent
import android.view.View
import android.widget.FrameLayout
import android.widget.LinearLayout
import android.widget.SeekBar

import g3.version2.BaseUI
import g3.videoeditor.R
import g3.videoeditor.activity.MainEditorActivity

import lib.mylibutils.OnCustomClickListener
import lib.mylibutils.UtilLibAnimKotlin

class PopupStickerAdjust(
    private val mainEditorActivity: MainEditorActivity,
    private val layoutParent: FrameLayout,
    private val idTitle: Int,
    private val idLayout: Int
) : BaseUI(
    mainEditorActivity,
    layoutParent,
    idTitle,
    idLayout
), OnCustomClickListener {

    val tag = "PopupStickerDelete"

    var layoutAdjustStickerSpeed: LinearLayout? = null
    var btnApplyForAllTime: LinearLayout? = null
    /**
     * Run when btnApplyForAllTime is clicked; it does nothing until the owner assigns it.
     */
    var onApplyForAllTime: () -> Unit = {

    }
    var seekBarSpeedSticker: SeekBar? = null
    var seekBarAlphaSticker: SeekBar? = null

    /**
     * Reached through the touch handler registered in onCreate; clicks on any other view are
     * ignored.
     */
    override fun OnCustomClick(v: View?, event: MotionEvent?) {
        if (v == btnApplyForAllTime) {
            onApplyForAllTime.invoke()
        }
    }

    /**
     * Loads the controller's speed and alpha into the bars; the !! throws if either value or
     * controllerSticker is null, and bars not yet found in onCreate are skipped.
     */
    override fun fillData() {
        seekBarSpeedSticker?.let {
            it.progress = mainEditorActivity.customViewMain.controllerSticker?.speed!!
        }
        seekBarAlphaSticker?.let {
            it.progress = mainEditorActivity.customViewMain.controllerSticker?.alpha!!
        }
        // A sticker with a single frame has no animation speed to adjust
        if (mainEditorActivity.customViewMain.controllerSticker?.itemStickerCurrent?.listPhoto?.size==1) {
            layoutAdjustStickerSpeed?.let {
                it.visibility = View.GONE
            }
        }
        else{
            layoutAdjustStickerSpeed?.let {
                it.visibility = View.VISIBLE
            }
        }
    }

    override fun onCreate() {
        // The inherited btnApplyForAll is hidden; this popup's apply action goes through
        // btnApplyForAllTime.
        btnApplyForAll?.let {
            it.visibility = View.GONE
        }
        layoutAdjustStickerSpeed = layout?.findViewById(R.id.layoutAdjustStickerSpeed)

        btnApplyForAllTime = layout?.findViewById(R.id.btnApplyForAllTime)
        // The !! requires the layout to contain R.id.btnApplyForAllTime; touches on it are routed
        // to OnCustomClick.
        UtilLibAnimKotlin.setOnCustomTouchViewScaleNotOther(
            btnApplyForAllTime!! as View,
            this as OnCustomClickListener
        )

        seekBarSpeedSticker = layout?.findViewById(R.id.seekBarSpeedSticker)
        seekBarAlphaSticker = layout?.findViewById(R.id.seekBarAlphaSticker)

        // Progress set by fillData never reaches the controller, because isTouch is false outside
        // a drag.
        seekBarSpeedSticker?.setOnSeekBarChangeListener(object : SeekBar.OnSeekBarChangeListener {
            // Only changes made while the user drags the bar are applied
            private var isTouch: Boolean = false


            public fun isTouch(): Boolean {
                return isTouch
            }

            public fun setTouch(value: Boolean) {
                isTouch = value
            }

            override fun onProgressChanged(seekBar: SeekBar?, progress: Int, isChange: Boolean) {
                if (!isTouch) {
                    return
                }
                // Clamp: dragging to 0 resets the bar to 1, so the lowest speed sent is 1.
                if (progress < 1) {
                    seekBarSpeedSticker?.let {
                        it.progress = 1
                    }
                }
                // Reads the bar rather than the progress argument so the clamped value is the one
                // sent.
                mainEditorActivity.customViewMain.controllerSticker.putSpeed(seekBarSpeedSticker!!.progress)

                // Redraws the timeline photos so the new speed shows at once.
                mainEditorActivity?.customTimelineVideo?.managerPhotos?.controllerPhotos?.refreshDraw()
            }

            override fun onStartTrackingTouch(seekBar: SeekBar?) {
                isTouch = true
            }

            override fun onStopTrackingTouch(seekBar: SeekBar?) {
                isTouch = false
            }
        })

        // Same drag-only rule and clamp to 1 as the speed bar, but feeding putAlpha.
        seekBarAlphaSticker?.setOnSeekBarChangeListener(object : SeekBar.OnSeekBarChangeListener {
            private var isTouch: Boolean = false

            public fun isTouch(): Boolean {
                return isTouch
            }

            public fun setTouch(value: Boolean) {
                isTouch = value
            }

            override fun onProgressChanged(seekBar: SeekBar?, progress: Int, isChange: Boolean) {
                if (!isTouch) {
                    return
                }
                if (progress < 1) {
                    seekBarAlphaSticker?.let {
                        it.progress = 1
                    }
                }
                // Sends the bar's value, so the clamped 1 is the one used when the user drags to
                // 0.
                mainEditorActivity.customViewMain.controllerSticker.putAlpha(seekBarAlphaSticker!!.progress)

                mainEditorActivity?.customTimelineVideo?.managerPhotos?.controllerPhotos?.refreshDraw()
            }

            override fun onStartTrackingTouch(seekBar: SeekBar?) {
                isTouch = true
            }

            override fun onStopTrackingTouch(seekBar: SeekBar?) {
                isTouch = false
            }
        })
    }


    /**
     * fillData runs first so the bars and the speed row match the current sticker when the popup
     * appears.
     */
    override fun show() {
        fillData()
        super.show()
    }
}
