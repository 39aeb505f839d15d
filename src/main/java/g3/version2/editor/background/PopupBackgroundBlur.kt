/*
 * Lets the user set a background blur strength for the timeline's photo clips with a seekbar, and
 * sends the value to the photos controller once the slider has rested for 500 ms. Seekbar events
 * update the shared backgroundBlur field and the label, then re-arm one delayed runnable on the
 * main looper, so only the last value within that window reaches setBlur. onCreate must bind the
 * views before any seekbar event, because setProgressChange uses the label with !!.
 */
package g3.version2.editor.background

import android.graphics.Color
import android.os.Handler
import android.os.Looper
import android.view.MotionEvent
import android.view.View
import android.widget.FrameLayout
import android.widget.SeekBar
import android.widget.TextView

import g3.version2.BaseUI
import g3.videoeditor.R
import g3.videoeditor.activity.MainEditorActivity
import g3.videoeditor.myenum.TypeBackground

import lib.mylibutils.OnCustomClickListener

class PopupBackgroundBlur(
    private val mainEditorActivity: MainEditorActivity,
    private val layoutParent: FrameLayout,
    private val idTitle: Int,
    private val idLayout: Int
) :
    BaseUI(mainEditorActivity, layoutParent, idTitle, idLayout), OnCustomClickListener {
    val tag = "PopupBackgroundColor"
    var tvSeekbarBlur : TextView? = null
    var seekbarBlur : SeekBar? = null
    var backgroundBlur = 0

    override fun onCreate() {
        seekbarBlur = layout?.findViewById(R.id.seekbarBlur)
        tvSeekbarBlur = layout?.findViewById(R.id.tvSeekbarBlur)
        seekbarBlur!!.setOnSeekBarChangeListener(object: SeekBar.OnSeekBarChangeListener {
            override fun onProgressChanged(seekBar: SeekBar?, progress: Int, fromUser: Boolean) {
                // Changes made in code, such as the reset in fillData, are ignored here, so they
                // never schedule a blur.
                if (fromUser){
                    setProgressChange(progress)
                }
            }

            override fun onStartTrackingTouch(seekBar: SeekBar?) {

            }

            override fun onStopTrackingTouch(seekBar: SeekBar?) {
                // Posts the final value again on release, which restarts the 500 ms wait.
                if (seekBar != null) {
                    setProgressChange(seekBar.progress)
                }

            }

        })
    }

    private var myHandler = Handler(Looper.getMainLooper())
    var workRunnable : Runnable? = Runnable{
        // A requested 0 is sent to the controller as 1. setBlur overwrites backgroundBlur, so the
        // 0 is written back afterwards, and onApplyForAll still sees 0 and applies black instead
        // of blur.
        val requested = backgroundBlur
        setBlur(if (requested == 0) 1 else requested)
        backgroundBlur = requested
    }

    // Debounces blur updates while the seekbar is moving
    private fun setProgressChange(progress: Int){
        backgroundBlur = progress
        tvSeekbarBlur!!.text = backgroundBlur.toString()
        // The pending runnable is removed before reposting, so drags to 10, 20 and 30 within 500
        // ms give a single setBlur(30).
        workRunnable?.let { myHandler.removeCallbacks(it) }
        myHandler.postDelayed(workRunnable!!, 500)
    }

    private fun setBlur(value: Int){
        backgroundBlur = value

        var controllerPhotos = mainEditorActivity?.customTimelineVideo?.managerPhotos?.controllerPhotos
        controllerPhotos?.setBackgroundBlur(backgroundBlur)

        controllerPhotos = mainEditorActivity?.customTimelineVideo?.managerPhotos?.controllerPhotos
        controllerPhotos?.refreshDraw()
    }


    override fun OnCustomClick(v: View?, event: MotionEvent?) {

    }

    override fun fillData() {
        var controllerPhotos = mainEditorActivity?.customTimelineVideo?.managerPhotos?.controllerPhotos
        controllerPhotos?.itemClipCurrent?.let {
            // If the current clip already uses blur, the slider and the field keep their previous
            // values instead of being read from the clip.
            if (it.itemPhotoData.typeBackground != TypeBackground.BLUR){
                seekbarBlur?.progress = 0
                backgroundBlur = 0
            }
        }
    }

    override fun onApplyForAll() {
        super.onApplyForAll()
        if (backgroundBlur != 0){
            var controllerPhotos = mainEditorActivity?.customTimelineVideo?.managerPhotos?.controllerPhotos
            controllerPhotos?.applyAllBackgroundBlur(backgroundBlur)
        }else {
            var controllerPhotos = mainEditorActivity?.customTimelineVideo?.managerPhotos?.controllerPhotos
            controllerPhotos?.applyAllBackgroundColor(Color.BLACK)
        }
        mainEditorActivity.showToastApplyForAll()
    }

    override fun show() {
        fillData()
        super.show()
    }
}
