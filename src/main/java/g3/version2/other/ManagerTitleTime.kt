/*
 * Builds the timeline's row of second labels and positions it under the editor's time line.
 * fillTitle makes a fresh row and swaps it into the container. translateToPointStart shifts the
 * container by a translationX worked out from the timeline width, the time-line view width and the
 * item width.
 */
package g3.version2.other

import android.util.Log
import android.view.View
import android.widget.LinearLayout
import android.widget.TextView
import g3.version2.CustomTimelineVideo
import g3.videoeditor.R
import g3.videoeditor.activity.MainEditorActivity
import g3.videoeditor.util.AppUtil

class ManagerTitleTime(private val mainEditorActivity: MainEditorActivity) {
    val tag = "ManagerTitleTime"
    private var layoutContainerTitleTime: LinearLayout? =
        mainEditorActivity.findViewById(R.id.layoutContainerTitleTime)

    /**
     * durationVideo is in milliseconds. Labels run from second 0 through the truncated whole
     * seconds, inclusive, so 3500 ms gives four labels, 0 to 3, each as wide as one timeline item.
     */
    fun fillTitle(durationVideo: Int) {
        val layoutTitleTime =
            View.inflate(mainEditorActivity, R.layout.list_title_time, null) as LinearLayout?
        val convertToSecond = durationVideo / 1000
        val defineWidthItemPhoto =
            CustomTimelineVideo.defineWidthItemPhoto
        for (i in 0..convertToSecond) {
            val item = View.inflate(mainEditorActivity, R.layout.layout_item_title_time, null)!!
            val title = item as TextView
            title.layoutParams = LinearLayout.LayoutParams(
                defineWidthItemPhoto,
                LinearLayout.LayoutParams.WRAP_CONTENT
            )
            title.text = AppUtil.formatSeconds(i.toLong() * 1000L)
            layoutTitleTime?.addView(title)
        }
        Log.d(tag, "convertToSecond = $convertToSecond")
        // The row is built on the calling thread but only attached inside post, where it replaces
        // any previous row.
        layoutContainerTitleTime?.post {
            layoutContainerTitleTime?.removeAllViews()
            layoutContainerTitleTime?.addView(layoutTitleTime)
            layoutContainerTitleTime?.requestLayout()
            layoutContainerTitleTime?.invalidate()
        }
    }

    fun translateToPointStart() {
        // Example: widthView 1080, line width 4 and item width 100 give 540 - 2 - 50 = 488.
        val oneLine =
            mainEditorActivity.customTimelineVideo!!.widthView / 2f - mainEditorActivity.viewLineTime!!.layoutParams.width / 2f - CustomTimelineVideo.defineWidthItemPhoto / 2
        layoutContainerTitleTime?.translationX = oneLine

    }

}
