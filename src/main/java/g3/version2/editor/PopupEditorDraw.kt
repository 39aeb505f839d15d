/*
 * Sets up a popup that holds a seek bar and a progress label. onCreate only looks these views up;
 * clicks and fillData do nothing, and show calls fillData before the base show.
 */
package g3.version2.editor

import android.view.MotionEvent
import android.view.View
import android.widget.FrameLayout
import android.widget.SeekBar
import android.widget.TextView

import g3.version2.BaseUI
import g3.videoeditor.R
import g3.videoeditor.activity.MainEditorActivity

import lib.mylibutils.OnCustomClickListener

class PopupEditorDraw(
    private val mainEditorActivity: MainEditorActivity, private val layoutParent: FrameLayout,
    private val idTitle: Int,
    private val idLayout: Int
) : BaseUI(mainEditorActivity, layoutParent, idTitle, idLayout), OnCustomClickListener {
    val tag = "PopupEditorFilter"


    /**
     * Stays null until onCreate runs and is null if the layout lacks R.id.seekBar.
     */
    var seekBar: SeekBar? = null
    var txtProgressSeekbar: TextView? = null
    /**
     * Empty handler; clicks in this popup have no effect.
     */
    override fun OnCustomClick(v: View?, event: MotionEvent?) {


    }

    override fun fillData() {

    }

    override fun onCreate() {

        seekBar = layout?.findViewById(R.id.seekBar)
        txtProgressSeekbar = layout?.findViewById(R.id.txtProgressSeekbar)
    }

    override fun show() {
        fillData()
        super.show()
    }
}
