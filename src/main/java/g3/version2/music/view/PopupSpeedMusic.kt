/*
 * Shows the speed panel for the music item selected in the timeline, built on BaseUI. Each show()
 * calls fillData, which takes the timeline item manager from the activity's music manager and
 * finds the speed ruler. fillData then loads the ruler's scale from SpeedDataAudio and moves the
 * ruler to the item's stored speedAudio. Touching the ruler pauses the preview, and every value
 * change is written back through setPlaySpeed on whichever music item is selected at that moment.
 */
package g3.version2.music.view

import android.view.View
import android.widget.FrameLayout

import g3.version2.BaseUI
import g3.version2.music.utils.CustomDurationSpeed
import g3.version2.music.utils.SpeedDataAudio
import g3.version2.other.ManagerCustomViewItemInTimeLine
import g3.videoeditor.R
import g3.videoeditor.activity.MainEditorActivity

class PopupSpeedMusic(
    private val mainEditorActivity: MainEditorActivity?,
    private val layoutParent: FrameLayout?,
    private val idTitle: Int,
    private val idLayout: Int
) :
    BaseUI(mainEditorActivity, layoutParent, idTitle, idLayout) {

    val tag = "PopupStickerDelete"
    private var seekBarDurationSpeed: CustomDurationSpeed? = null
    private var managerCustomViewItemInTimeLine: ManagerCustomViewItemInTimeLine? = null

    override fun show() {
        super.show()
        fillData()
        // Hidden on every show, after BaseUI has displayed the panel, so the apply-for-all action
        // is not offered from this panel.
        btnApplyForAll?.visibility = View.GONE
    }

    override fun fillData() {
        managerCustomViewItemInTimeLine = mainEditorActivity?.managerMusic?.managerCustomViewItemInTimeLine
        val viewLayout = layout
        seekBarDurationSpeed = viewLayout?.findViewById(R.id.seekBarDurationSpeed)
        // The ruler gets its value list first, so the progress that getData sets lands on a ruler
        // that already has its scale.
        initSpeedAudio()
        getData()
    }

    private fun getData() {

        val customViewItemMusic =
            managerCustomViewItemInTimeLine?.getCustomViewItemMusic()
        val itemData = customViewItemMusic?.itemViewData
        // With no selected music item, or no data on it, the ruler keeps its last position.
        if (itemData != null) {
            val speedAudio = itemData.speedAudio
            seekBarDurationSpeed?.setProgress(speedAudio)
        }
    }


    override fun onApplyForAll() {
        super.onApplyForAll()

    }

    override fun onCreate() {

    }

    private fun initSpeedAudio() {
        val listValue = SpeedDataAudio.getListValue()
        seekBarDurationSpeed?.setDataRuler(listValue)
        seekBarDurationSpeed?.setOnDurationChangeListener(object : CustomDurationSpeed.OnDurationChangeListener {
            override fun onChangeTouch() {
                // Inside the object, this is the listener, so pausePreview receives the listener's
                // class name and not the popup's.
                mainEditorActivity!!.pausePreview(null, this.javaClass.simpleName)
            }

            override fun onChangeDuration(dataRuler: CustomDurationSpeed.DataRuler) {
                if (dataRuler != null) {
                    // The selected item is looked up again on each change, so a new selection made
                    // while the panel is open gets the new speed.
                    managerCustomViewItemInTimeLine?.getCustomViewItemMusic()?.setPlaySpeed(dataRuler.value)
                }
            }
        })
    }

}
