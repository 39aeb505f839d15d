/*
 * Edits the duration, in milliseconds, of the photo clip currently selected on the timeline. The
 * panel offers twenty preset buttons and a seek bar. onCreate binds the views, makes this object
 * the touch listener of every preset and the seek bar's change listener, and fills listBtn.
 * fillData reads the clip's duration and highlights the matching preset. A preset tap or a user
 * drag updates durationCurrent, the label and the seek bar, then applyDuration writes the value to
 * the clip and notifies the timeline. onApplyForAll hands the same value to the photo controller.
 */
package g3.version2.editor

import android.graphics.Color
import android.util.Log
import android.view.MotionEvent
import android.view.View
import android.widget.FrameLayout
import android.widget.LinearLayout
import android.widget.SeekBar
import android.widget.TextView
import g3.version2.BaseUI
import g3.version2.CustomTimelineVideo
import g3.videoeditor.R
import g3.videoeditor.activity.MainEditorActivity
import lib.mylibutils.OnCustomClickListener
import lib.mylibutils.UtilLibAnimKotlin

class EditorDuration(private val mainEditorActivity: MainEditorActivity?, private val layoutParent: FrameLayout?, private val idTitle: Int, private val idLayout: Int) : BaseUI(mainEditorActivity, layoutParent, idTitle, idLayout), OnCustomClickListener, SeekBar.OnSeekBarChangeListener {
    val tag:String="EditorDuration"

    var seekBar: SeekBar? = null
    var txtProgressSeekbar: TextView? = null
    var btn02s: TextView? = null
    var btn04s: TextView? = null
    var btn05s: TextView? = null
    var btn06s: TextView? = null
    var btn08s: TextView? = null
    var btn1s: TextView? = null
    var btn2s: TextView? = null
    var btn3s: TextView? = null
    var btn4s: TextView? = null
    var btn5s: TextView? = null
    var btn6s: TextView? = null
    var btn7s: TextView? = null
    var btn8s: TextView? = null
    var btn9s: TextView? = null
    var btn10s: TextView? = null
    var btn20s: TextView? = null
    var btn30s: TextView? = null
    var btn40s: TextView? = null
    var btn50s: TextView? = null
    var btn60s: TextView? = null

    /**
     * The value that applyDuration and onApplyForAll push out; it is assigned only inside
     * setDurationCurrent, and show resets it to 0.
     */
    private var durationCurrent = 0
    /**
     * Holds the presets in ascending duration order, filled by onCreate; unSelectAll walks it to
     * clear every highlight, and a null entry is tolerated because the style helpers use safe
     * calls.
     */
    var listBtn: ArrayList<TextView?> = ArrayList()

    /**
     * The preset highlighted last, or null after show or before any selection.
     */
    var txtCurrent: TextView? = null

    /**
     * If the controller chain is null nothing happens; if only itemClipCurrent is null, the
     * assignment is skipped by the safe call but onItemPhotoChangedDuration is still invoked.
     */
    private fun applyDuration() {
        val controllerPhotos = mainEditorActivity?.customTimelineVideo?.managerPhotos?.controllerPhotos
        if (controllerPhotos != null) {
            controllerPhotos.itemClipCurrent?.duration = durationCurrent
            CustomTimelineVideo.onItemPhotoChangedDuration()
        }
    }

    /**
     * Clears every highlight, highlights v and then stores the duration; v must be a TextView,
     * otherwise the cast throws a ClassCastException.
     */
    private fun setDuration(duration: Int, v: View?) {
        unSelectAll()

        val txtNew = v as TextView
        if (txtCurrent == null) {
            setTextViewSelected(txtNew)

        } else {

            setTextViewUnSelected(txtCurrent)
            setTextViewSelected(txtNew)
        }

        txtCurrent = txtNew

        setDurationCurrent(duration)
    }

    /**
     * Setting seekBar.progress to a new value fires onProgressChanged with fromUser false, which
     * only re-stores the same value; the seek bar may clamp the value to its own range, while
     * durationCurrent keeps d as passed.
     */
    private fun setDurationCurrent(d: Int) {
        durationCurrent = d
        txtProgressSeekbar?.text = "$d ms"
        seekBar?.progress = durationCurrent
    }


    /**
     * Selected style: pink text on the selected background drawable.
     */
    private fun setTextViewSelected(txt: TextView?) {
        txt?.setTextColor(Color.parseColor("#F6B9F5"))
        txt?.setBackgroundResource(R.drawable.bg_btn_editor_duration_selected)
    }

    /**
     * Unselected style: white text on the default background drawable.
     */
    private fun setTextViewUnSelected(txt: TextView?) {
        txt?.setTextColor(Color.parseColor("#ffffff"))
        txt?.setBackgroundResource(R.drawable.bg_btn_editor_duration)
    }

    private fun unSelectAll() {
        listBtn.forEach {
            setTextViewUnSelected(it)
        }
    }

    /**
     * Maps the touched preset to its milliseconds, e.g. btn08s gives 800 and btn1s gives 1000; a
     * null v throws at the !! check, and applyDuration runs even when v matches no preset,
     * rewriting the current value unchanged.
     */
    override fun OnCustomClick(v: View?, event: MotionEvent?) {
        if (v!! == btn02s) {
            setDuration(200, v)
        } else if (v == btn04s) {
            setDuration(400, v)
        } else if (v == btn05s) {
            setDuration(500, v)
        } else if (v == btn06s) {
            setDuration(600, v)
        } else if (v == btn08s) {
            val time = 800
            setDuration(time, v)
        } else if (v == btn1s) {
            setDuration(1000, v)
        } else if (v == btn2s) {
            setDuration(2000, v)
        } else if (v == btn3s) {
            setDuration(3000, v)
        } else if (v == btn4s) {
            setDuration(4000, v)
        } else if (v == btn5s) {
            setDuration(5000, v)
        } else if (v == btn6s) {
            setDuration(6000, v)
        } else if (v == btn7s) {
            setDuration(7000, v)
        } else if (v == btn8s) {
            setDuration(8000, v)
        } else if (v == btn9s) {
            setDuration(9000, v)
        } else if (v == btn10s) {
            setDuration(10000, v)
        } else if (v == btn20s) {
            setDuration(20000, v)
        } else if (v == btn30s) {
            setDuration(30000, v)
        } else if (v == btn40s) {
            setDuration(40000, v)
        } else if (v == btn50s) {
            setDuration(50000, v)
        } else if (v == btn60s) {
            setDuration(60000, v)
        }

        applyDuration()
    }

    /**
     * Mirrors the preset table so that a clip already at a preset value shows that button
     * highlighted; any other value, e.g. 1500, only updates the label and seek bar with no
     * highlight, and a null preset view throws at its !!.
     */
    override fun fillData() {
        val itemPhoto = mainEditorActivity?.customTimelineVideo?.managerPhotos?.controllerPhotos?.itemClipCurrent
        if (itemPhoto != null) {
            val duration = itemPhoto.duration
            when (duration) {
                200 -> setDuration(duration, btn02s!!)
                400 -> setDuration(duration, btn04s!!)
                500 -> setDuration(duration, btn05s!!)
                600 -> setDuration(duration, btn06s!!)
                800 -> setDuration(duration, btn08s!!)
                1000 -> setDuration(duration, btn1s!!)
                2000 -> setDuration(duration, btn2s!!)
                3000 -> setDuration(duration, btn3s!!)
                4000 -> setDuration(duration, btn4s!!)
                5000 -> setDuration(duration, btn5s!!)
                6000 -> setDuration(duration, btn6s!!)
                7000 -> setDuration(duration, btn7s!!)
                8000 -> setDuration(duration, btn8s!!)
                9000 -> setDuration(duration, btn9s!!)
                10000 -> setDuration(duration, btn10s!!)
                20000 -> setDuration(duration, btn20s!!)
                30000 -> setDuration(duration, btn30s!!)
                40000 -> setDuration(duration, btn40s!!)
                50000 -> setDuration(duration, btn50s!!)
                60000 -> setDuration(duration, btn60s!!)
                else -> {
                    setDurationCurrent(duration)
                }
            }
            Log.d(tag,"second = "+duration)
        }
    }

    /**
     * After the panel hides, the photo manager is asked to recompute widths, so duration edits
     * made here are reflected in the timeline layout.
     */
    override fun hide() {
        super.hide()
        mainEditorActivity?.customTimelineVideo?.managerPhotos?.autoChangeWidth()
    }

    /**
     * Runs the base behaviour first, then passes the single durationCurrent value to the
     * controller's apply-for-all call.
     */
    override fun onApplyForAll() {
        super.onApplyForAll()
        mainEditorActivity?.customTimelineVideo?.managerPhotos?.controllerPhotos?.applyDurationForAllItemPhoto(durationCurrent)
    }

    /**
     * Views are looked up in the inflated layout held by the base class; the seek bar listener is
     * registered before the presets are bound.
     */
    override fun onCreate() {
        btnApplyForAll = layout?.findViewById<LinearLayout>(R.id.btnApplyForAll)
        seekBar = layout?.findViewById(R.id.seekBar)
        seekBar?.setOnSeekBarChangeListener(this)

        txtProgressSeekbar = layout?.findViewById(R.id.txtProgressSeekbar)
        btn02s = layout?.findViewById(R.id.btn02s)
        btn04s = layout?.findViewById(R.id.btn04s)
        btn05s = layout?.findViewById(R.id.btn05s)
        btn06s = layout?.findViewById(R.id.btn06s)
        btn08s = layout?.findViewById(R.id.btn08s)
        btn1s = layout?.findViewById(R.id.btn1s)
        btn2s = layout?.findViewById(R.id.btn2s)
        btn3s = layout?.findViewById(R.id.btn3s)
        btn4s = layout?.findViewById(R.id.btn4s)
        btn5s = layout?.findViewById(R.id.btn5s)
        btn6s = layout?.findViewById(R.id.btn6s)
        btn7s = layout?.findViewById(R.id.btn7s)
        btn8s = layout?.findViewById(R.id.btn8s)
        btn9s = layout?.findViewById(R.id.btn9s)
        btn10s = layout?.findViewById(R.id.btn10s)
        btn20s = layout?.findViewById(R.id.btn20s)
        btn30s = layout?.findViewById(R.id.btn30s)
        btn40s = layout?.findViewById(R.id.btn40s)
        btn50s = layout?.findViewById(R.id.btn50s)
        btn60s = layout?.findViewById(R.id.btn60s)
        // Clearing first keeps repeated onCreate calls from duplicating entries; the explicit
        // indexes keep the list in the same ascending order as the presets.
        listBtn.clear()
        listBtn.add(0, btn02s)
        listBtn.add(1, btn04s)
        listBtn.add(2, btn05s)
        listBtn.add(3, btn06s)
        listBtn.add(4, btn08s)
        listBtn.add(5, btn1s)
        listBtn.add(6, btn2s)
        listBtn.add(7, btn3s)
        listBtn.add(8, btn4s)
        listBtn.add(9, btn5s)
        listBtn.add(10, btn6s)
        listBtn.add(11, btn7s)
        listBtn.add(12, btn8s)
        listBtn.add(13, btn9s)
        listBtn.add(14, btn10s)
        listBtn.add(15, btn20s)
        listBtn.add(16, btn30s)
        listBtn.add(17, btn40s)
        listBtn.add(18, btn50s)
        listBtn.add(19, btn60s)
        // Each preset goes through the touch helper with this object as the OnCustomClick target;
        // a preset missing from the layout makes its !! throw here.
        UtilLibAnimKotlin.setOnCustomTouchViewScaleNotOther(btn02s!!, this)
        UtilLibAnimKotlin.setOnCustomTouchViewScaleNotOther(btn04s!!, this)
        UtilLibAnimKotlin.setOnCustomTouchViewScaleNotOther(btn05s!!, this)
        UtilLibAnimKotlin.setOnCustomTouchViewScaleNotOther(btn06s!!, this)
        UtilLibAnimKotlin.setOnCustomTouchViewScaleNotOther(btn08s!!, this)
        UtilLibAnimKotlin.setOnCustomTouchViewScaleNotOther(btn1s!!, this)
        UtilLibAnimKotlin.setOnCustomTouchViewScaleNotOther(btn2s!!, this)
        UtilLibAnimKotlin.setOnCustomTouchViewScaleNotOther(btn3s!!, this)
        UtilLibAnimKotlin.setOnCustomTouchViewScaleNotOther(btn4s!!, this)
        UtilLibAnimKotlin.setOnCustomTouchViewScaleNotOther(btn5s!!, this)
        UtilLibAnimKotlin.setOnCustomTouchViewScaleNotOther(btn6s!!, this)
        UtilLibAnimKotlin.setOnCustomTouchViewScaleNotOther(btn7s!!, this)
        UtilLibAnimKotlin.setOnCustomTouchViewScaleNotOther(btn8s!!, this)
        UtilLibAnimKotlin.setOnCustomTouchViewScaleNotOther(btn9s!!, this)
        UtilLibAnimKotlin.setOnCustomTouchViewScaleNotOther(btn10s!!, this)
        UtilLibAnimKotlin.setOnCustomTouchViewScaleNotOther(btn20s!!, this)
        UtilLibAnimKotlin.setOnCustomTouchViewScaleNotOther(btn30s!!, this)
        UtilLibAnimKotlin.setOnCustomTouchViewScaleNotOther(btn40s!!, this)
        UtilLibAnimKotlin.setOnCustomTouchViewScaleNotOther(btn50s!!, this)
        UtilLibAnimKotlin.setOnCustomTouchViewScaleNotOther(btn60s!!, this)
    }

    /**
     * Only the user path writes to the clip, so programmatic progress changes made by
     * setDurationCurrent cannot loop back into applyDuration.
     */
    override fun onProgressChanged(sb: SeekBar?, progress: Int, fromUser: Boolean) {
        // the duration never goes below 1 ms
        if (progress < 1) {
            // Setting 1 triggers a second callback, this time with fromUser false, which stores 1
            // without applying it.
            sb?.progress = 1
        } else {
            setDurationCurrent(progress)
            txtProgressSeekbar?.text = "$progress ms"
            // Example: dragging to exactly 3000 highlights btn3s through setDuration, whose own
            // progress write is a no-op because the value is unchanged; dragging to 3001 clears
            // every highlight and still applies 3001.
            if (fromUser) {
                when (durationCurrent) {
                    200 -> setDuration(durationCurrent, btn02s!!)
                    400 -> setDuration(durationCurrent, btn04s!!)
                    500 -> setDuration(durationCurrent, btn05s!!)
                    600 -> setDuration(durationCurrent, btn06s!!)
                    800 -> setDuration(durationCurrent, btn08s!!)
                    1000 -> setDuration(durationCurrent, btn1s!!)
                    2000 -> setDuration(durationCurrent, btn2s!!)
                    3000 -> setDuration(durationCurrent, btn3s!!)
                    4000 -> setDuration(durationCurrent, btn4s!!)
                    5000 -> setDuration(durationCurrent, btn5s!!)
                    6000 -> setDuration(durationCurrent, btn6s!!)
                    7000 -> setDuration(durationCurrent, btn7s!!)
                    8000 -> setDuration(durationCurrent, btn8s!!)
                    9000 -> setDuration(durationCurrent, btn9s!!)
                    10000 -> setDuration(durationCurrent, btn10s!!)
                    20000 -> setDuration(durationCurrent, btn20s!!)
                    30000 -> setDuration(durationCurrent, btn30s!!)
                    40000 -> setDuration(durationCurrent, btn40s!!)
                    50000 -> setDuration(durationCurrent, btn50s!!)
                    60000 -> setDuration(durationCurrent, btn60s!!)
                    else -> unSelectAll()
                }

                applyDuration()
            }
        }
    }

    /**
     * Required by SeekBar.OnSeekBarChangeListener; drag start needs no handling here.
     */
    override fun onStartTrackingTouch(p0: SeekBar?) {
    }

    /**
     * Likewise empty; values are applied continuously in onProgressChanged rather than on release.
     */
    override fun onStopTrackingTouch(p0: SeekBar?) {
    }

    /**
     * Resets before the base show runs; writing 0 to the seek bar normally makes onProgressChanged
     * clamp it to 1, so durationCurrent ends at 1 unless fillData later restores the clip's value.
     */
    override fun show() {
        setDurationCurrent(0)
        unSelectAll()
        txtCurrent = null
        super.show()
    }


}
