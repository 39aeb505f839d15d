/*
 * Lets the user pick the video's canvas aspect ratio from a row of seven ratio buttons, and
 * highlights the chosen one. onCreate looks up the buttons and the llRatio container, fills the
 * two parallel icon arrays, sends touches on each button to OnCustomClick and marks Origin as
 * selected. A click pauses the preview, asks Video.changeRatio to switch the ratio and repaints
 * the row through setColorRatio. updateFollowRatio on the activity runs only when changeRatio
 * reports a change. setColorRatio depends on onCreate having set llRatio and both arrays.
 */
package g3.version2.popup

import android.graphics.Color
import android.graphics.Typeface
import android.view.MotionEvent
import android.view.View
import android.widget.FrameLayout
import android.widget.ImageView
import android.widget.LinearLayout
import android.widget.TextView

import g3.version2.BaseUI
import g3.videoeditor.R
import g3.videoeditor.Video
import g3.videoeditor.VideoFormat
import g3.videoeditor.activity.MainEditorActivity

import lib.mylibutils.OnCustomClickListener
import lib.mylibutils.UtilLibAnimKotlin

class PopupCanvas(
    private val mainEditorActivity: MainEditorActivity,
    layoutParent: FrameLayout?,
    idTitle: Int,
    idLayout: Int,
) : BaseUI(mainEditorActivity, layoutParent, idTitle, idLayout), OnCustomClickListener {
    val tag = "PopupBackgroundColor"

    /**
     * Handles touches on the seven buttons registered in onCreate. An id that matches none of them
     * leaves isChange false, so nothing else happens.
     */
    override fun OnCustomClick(v: View?, event: MotionEvent?) {
        // Becomes true only when Video.changeRatio reports that the ratio really changed.
        var isChange = false
        when (v!!.id) {
            R.id.btnCanvasOrigin -> {
                // The preview is paused before the ratio changes. The string passed names this
                // class and the button that asked for the pause.
                mainEditorActivity.pausePreview(
                    null,
                    "${javaClass.name} btnCanvasOrigin"
                )
                // When no default ratio is recorded, Origin only moves the highlight and does not
                // change the ratio. The repaint is posted in every branch, so it runs on a later
                // UI pass whether it is called before or after changeRatio.
                if (Video.ratioDefault != null)
                    isChange = Video.changeRatio(mainEditorActivity, Video.ratioDefault!!)
                setColorRatio(R.id.btnCanvasOrigin)
            }
            R.id.btnCanvas9_16 -> {
                mainEditorActivity.pausePreview(
                    null,
                    "${javaClass.name} btnCanvas9_16"
                )
                setColorRatio(R.id.btnCanvas9_16)
                isChange = Video.changeRatio(mainEditorActivity, VideoFormat.RATIO_9_16)
            }
            R.id.btnCanvas16_9 -> {
                mainEditorActivity.pausePreview(
                    null,
                    "${javaClass.name} btnCanvas16_9"
                )
                setColorRatio(R.id.btnCanvas16_9)
                isChange = Video.changeRatio(mainEditorActivity, VideoFormat.RATIO_16_9)
            }
            R.id.btnCanvas1_1 -> {
                mainEditorActivity.pausePreview(
                    null,
                    "${javaClass.name} btnCanvas1_1"
                )
                setColorRatio(R.id.btnCanvas1_1)
                isChange = Video.changeRatio(mainEditorActivity, VideoFormat.RATIO_1_1)
            }
            R.id.btnCanvas2_1 -> {
                mainEditorActivity.pausePreview(
                    null,
                    "${javaClass.name} btnCanvas2_1"
                )
                setColorRatio(R.id.btnCanvas2_1)
                isChange = Video.changeRatio(mainEditorActivity, VideoFormat.RATIO_2_1)
            }
            R.id.btnCanvas3_4 -> {
                mainEditorActivity.pausePreview(
                    null,
                    "${javaClass.name} btnCanvas3_4"
                )
                setColorRatio(R.id.btnCanvas3_4)
                isChange = Video.changeRatio(mainEditorActivity, VideoFormat.RATIO_3_4)
            }
            R.id.btnCanvas4_3 -> {
                mainEditorActivity.pausePreview(
                    null,
                    "${javaClass.name} btnCanvas4_3"
                )
                setColorRatio(R.id.btnCanvas4_3)
                isChange = Video.changeRatio(mainEditorActivity, VideoFormat.RATIO_4_3)
            }
        }
        // Only a real ratio change calls updateFollowRatio, and it passes an empty callback.
        if (isChange)
            mainEditorActivity.updateFollowRatio {
            }
    }

    /**
     * Row whose children are the ratio buttons. Child i is styled with entry i of both icon
     * arrays, so the child order in the layout must match the array order.
     */
    private var llRatio: LinearLayout? = null

    /**
     * Unselected icons, indexed by child position in llRatio. The array holds seven entries in the
     * same order as listImageRatioSelect.
     */
    private var listImageRatioUnSelect: Array<Int>? = null
    private var listImageRatioSelect: Array<Int>? = null

    /**
     * Styles one button by comparing its id with idSelect. A match gets the selected icon and a
     * pink bold label; any other button gets the unselected icon and a muted normal label. For
     * example, if the 16:9 button is child 2 and idSelect is its id, it gets index 2,
     * custom_ratio_16_9_selected, while every other child gets its unselected icon.
     */
    private fun setColorRatioItem(idSelect: Int, view: View?, index: Int) {
        if (view != null && idSelect == view.id) {
            val imgRatio: ImageView =
                view.findViewById(R.id.imgRatio)
            imgRatio.setImageResource(
                listImageRatioSelect!![index]
            )
            val tvRatio: TextView = view.findViewById(R.id.tvRatio)
            tvRatio.setTextColor(Color.parseColor("#F6B9F5"))
            tvRatio.setTypeface(Typeface.DEFAULT, Typeface.BOLD)
        } else {
            val tvRatio: TextView =
                view!!.findViewById(R.id.tvRatio)
            val imgRatio: ImageView =
                view.findViewById(R.id.imgRatio)
            imgRatio.setImageResource(listImageRatioUnSelect!![index])
            tvRatio.setTypeface(Typeface.DEFAULT, Typeface.NORMAL)
            tvRatio.setTextColor(Color.parseColor("#86789A"))
        }
    }

    /**
     * Restyles every child of llRatio so that only the child whose id equals idSelect looks
     * selected. llRatio must already be set, or the !! throws.
     */
    private fun setColorRatio(idSelect: Int) {
        val countItem: Int = llRatio?.childCount!!
        for (i in 0 until countItem) {
            val view = llRatio!!.getChildAt(i)
            // Each child's update is posted to that view's queue rather than run at once. Each
            // posted block keeps its own i, so it styles the right child with the right icon.
            view.post {
                setColorRatioItem(idSelect, view, i)
            }
        }
    }

    override fun fillData() {

    }

    /**
     * The layout must already be inflated here, because every lookup goes through layout!!. The
     * apply-for-all button is hidden for this popup.
     */
    override fun onCreate() {
        btnApplyForAll?.visibility = View.INVISIBLE
        val btnCanvasOrigin: LinearLayout =
            layout!!.findViewById(R.id.btnCanvasOrigin)
        val btnCanvas9_16: LinearLayout =
            layout!!.findViewById(R.id.btnCanvas9_16)
        val btnCanvas16_9: LinearLayout =
            layout!!.findViewById(R.id.btnCanvas16_9)
        val btnCanvas1_1: LinearLayout =
            layout!!.findViewById(R.id.btnCanvas1_1)
        val btnCanvas2_1: LinearLayout =
            layout!!.findViewById(R.id.btnCanvas2_1)
        val btnCanvas3_4: LinearLayout =
            layout!!.findViewById(R.id.btnCanvas3_4)
        val btnCanvas4_3: LinearLayout =
            layout!!.findViewById(R.id.btnCanvas4_3)
        llRatio = layout!!.findViewById(R.id.llRatio)
        // The icon order is none, 9:16, 16:9, 2:1, 1:1, 4:3, 3:4, and it must match the child
        // order inside llRatio.
        listImageRatioUnSelect = arrayOf(
            R.drawable.custom_ratio_none,
            R.drawable.custom_ratio_9_16,
            R.drawable.custom_ratio_16_9,
            R.drawable.custom_ratio_2_1,
            R.drawable.custom_ratio_1_1,
            R.drawable.custom_ratio_4_3,
            R.drawable.custom_ratio_3_4
        )
        listImageRatioSelect = arrayOf(
            R.drawable.custom_ratio_none_selected,
            R.drawable.custom_ratio_9_16_seleted,
            R.drawable.custom_ratio_16_9_selected,
            R.drawable.custom_ratio_2_1_seleted,
            R.drawable.custom_ratio_1_1_selected,
            R.drawable.custom_ratio_4_3_selected,
            R.drawable.custom_ratio_3_4_selected
        )

        // Registers this popup as the click listener of each ratio button through
        // UtilLibAnimKotlin, so touches reach OnCustomClick.
        UtilLibAnimKotlin.setOnCustomTouchViewScaleNotOther(btnCanvasOrigin, this)
        UtilLibAnimKotlin.setOnCustomTouchViewScaleNotOther(btnCanvas9_16, this)
        UtilLibAnimKotlin.setOnCustomTouchViewScaleNotOther(btnCanvas16_9, this)
        UtilLibAnimKotlin.setOnCustomTouchViewScaleNotOther(btnCanvas1_1, this)
        UtilLibAnimKotlin.setOnCustomTouchViewScaleNotOther(btnCanvas2_1, this)
        UtilLibAnimKotlin.setOnCustomTouchViewScaleNotOther(btnCanvas3_4, this)
        UtilLibAnimKotlin.setOnCustomTouchViewScaleNotOther(btnCanvas4_3, this)
        // Starts with Origin highlighted, whatever ratio the video has at that moment.
        setColorRatio(R.id.btnCanvasOrigin)
    }

    /**
     * fillData runs before the base class shows the popup.
     */
    override fun show() {
        fillData()
        super.show()
    }
}
