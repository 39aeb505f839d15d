/*
 * Shows a popup whose seek bar edits the alpha value held by the main view's frames controller,
 * plus a button that forwards taps to a replaceable callback. onCreate looks up the views and
 * wires the listeners. show refreshes the seek bar from the controller before displaying, so the
 * popup opens on the stored value.
 */
package g3.version2.frames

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

class PopupFrameAdjust(mainEditorActivity: MainEditorActivity, layoutParent: FrameLayout?, idTitle : Int, idLayout : Int) : BaseUI(mainEditorActivity, layoutParent, idTitle, idLayout), OnCustomClickListener {
    val tag = "PopupStickerDelete";
    var seekBarAlphaFrame: SeekBar? = null
    var btnApplyForAllTime: LinearLayout? = null
    private var activity: MainEditorActivity? = null

    init {
        this.activity = mainEditorActivity;
    }

    /**
     * Before onCreate has run, btnApplyForAllTime is null, so no view matches and taps do nothing.
     */
    override fun OnCustomClick(v: View?, event: MotionEvent?) {
        if (v == btnApplyForAllTime) {
            onApplyForAllTime()
        }
    }

    /**
     * No-op by default; the owner assigns a lambda here to act on the apply-for-all button.
     */
    open var onApplyForAllTime = { -> }
    override fun fillData() {
        seekBarAlphaFrame?.setProgress(activity!!.customViewMain.controllerFrames.getAlpha())
    }
    override fun onCreate() {
        btnApplyForAll?.visibility = View.INVISIBLE

        seekBarAlphaFrame = layout?.findViewById<SeekBar>(R.id.seekBarAlphaFrame)
        btnApplyForAllTime = layout?.findViewById<LinearLayout>(R.id.btnApplyForAllTime)

        seekBarAlphaFrame?.setOnSeekBarChangeListener(object : SeekBar.OnSeekBarChangeListener {
            override fun onProgressChanged(seekBar: SeekBar?, progress: Int, isChange: Boolean) {
                // Only user drags get past this check. The clamp below sets progress in code,
                // which fires this callback again with isChange false, and that call returns here.
                if (!isChange)
                    return
                // Keeps alpha at 1 or above: dragging to 0 resets the bar to 1, and putAlpha
                // receives 1.
                if (progress < 1) {
                    seekBarAlphaFrame?.progress = 1;
                }
                activity!!.customViewMain.controllerFrames.putAlpha(seekBarAlphaFrame!!.progress)
                activity!!.customTimelineVideo?.managerPhotos?.controllerPhotos?.refreshDraw()
            }

            override fun onStartTrackingTouch(seekBar: SeekBar?) {
                // Pausing when a drag starts means the preview is not playing while the alpha
                // changes.
                activity!!.pausePreview(null, javaClass.name + " onStartTrackingTouch")

            }

            override fun onStopTrackingTouch(seekBar: SeekBar?) {

            }
        })

        UtilLibAnimKotlin.setOnCustomTouchViewScaleNotOther(btnApplyForAllTime!!, this);
    }

    override fun show() {
        fillData();
        super.show()
    }
}
