/*
 * Places one effect as a block on the timeline. initPositionStart turns the effect's start frame
 * into a pixel offset and picks a width. It writes the resulting end frame back and reports new
 * start and end frames through onCallBackForIndexFrameStartAndEndChange. It then gives viewRoot
 * and viewMaskForTouch that width and shows the effect's title. The title label lives in
 * layoutCustomShow, which init inflates and onViewAttachedToWindow moves into viewRoot's
 * layoutCustomShowForType container.
 */
package g3.version2.effects

import android.view.View
import android.view.ViewGroup
import android.widget.FrameLayout
import android.widget.LinearLayout
import android.widget.TextView

import g3.version2.CustomTimelineVideo
import g3.version2.CustomViewItem
import g3.version2.other.ManagerCustomViewItemInTimeLine
import g3.videoeditor.R
import g3.videoeditor.activity.MainEditorActivity
import g3.videoeditor.customView.CustomViewMain

import lib.mylibutils.MyLog
import g3.videoeditor.AppConfig

class CustomViewItemEffect(
    private val mainEditorActivity: MainEditorActivity,
    private val managerCustomViewItemInTimeLine: ManagerCustomViewItemInTimeLine,
    type: ManagerCustomViewItemInTimeLine.Type
) : CustomViewItem(mainEditorActivity, managerCustomViewItemInTimeLine, type) {

    val tagCustom = "CustomViewItemEffect"

    /**
     * Set by initPositionStart, which reads all frame data and the title from it.
     */
    var baseItemEffect: BaseItemEffect? = null
    var title: TextView? = null

    /**
     * Must never be set to null, because the setter dereferences the value with !! to look up
     * title.
     */
    var layoutCustomShow: LinearLayout? = null
        set(value) {
            field = value
            title = value!!.findViewById(butterknife.R.id.title)
        }

    init {
        // Inflated without a parent. It is attached only when the item's view reaches the window,
        // in onViewAttachedToWindow.
        layoutCustomShow = View.inflate(mainEditorActivity, R.layout.layout_custom_show_text_sticker, null) as LinearLayout

    }

    fun initPositionStart(baseItemEffect: BaseItemEffect) {
        this.baseItemEffect = baseItemEffect

        // For a new effect this start may be moved earlier by the loop below. For one reloaded
        // from cache it is kept as stored.
        itemViewData.startIndexFrame = baseItemEffect.itemEffectData.startIndexFrame
        var translateStart =
            CustomViewItem.getPxFromIndexFrame(
                itemViewData.startIndexFrame
            )

        if (!baseItemEffect.itemEffectData.isReloadFromCache) {
            // Walks the start one frame earlier while less than one item width
            // (defineWidthItemPhoto) of timeline remains after it, so a new effect always fits at
            // least one item width; it never goes below frame 0.
            while ((CustomTimelineVideo.saveWidthLayoutContainerListPhotoChange - translateStart) < CustomTimelineVideo.defineWidthItemPhoto && itemViewData.startIndexFrame > 0) {
                itemViewData.startIndexFrame--
                translateStart =
                    CustomViewItem.getPxFromIndexFrame(
                        itemViewData.startIndexFrame
                    )
            }
        }

        // Receives the offset after any adjustment, so position and startIndexFrame stay in step.
        translateToPx(translateStart.toFloat())

        var widthLayout: Int
        // Cached and theme effects keep their stored end frame. Width is frames times
        // widthOneFrame, capped at the container width. For example, 60 frames at 5 px gives 300
        // px.
        if (baseItemEffect.itemEffectData.isReloadFromCache || baseItemEffect.itemEffectData.isFromTheme) {
            itemViewData.endIndexFrame = baseItemEffect.itemEffectData.endIndexFrame

            val totalFrame = itemViewData.endIndexFrame - itemViewData.startIndexFrame
            widthLayout =
                totalFrame * CustomTimelineVideo.widthOneFrame
            if(widthLayout > CustomTimelineVideo.saveWidthLayoutContainerListPhotoChange){
                widthLayout = CustomTimelineVideo.saveWidthLayoutContainerListPhotoChange
            }

            MyLog.d(
                "Effect",
                "initPositionStart Load frame Template = ${widthLayout}"
            )
            MyLog.d(
                "Effect",
                "initPositionStart  itemViewData.startIndexFrame = ${itemViewData.startIndexFrame}"
            )

            MyLog.d(
                "Effect",
                "initPositionStart  itemViewData.endIndexFrame = ${itemViewData.endIndexFrame}"
            )

            if (baseItemEffect.itemEffectData.isFromTheme) {

                MyLog.d(
                    "Effect",
                    "initPositionStart From THEME Effect widthLayout = ${widthLayout}"
                )
                MyLog.d(
                    "Effect",
                    "initPositionStart  totalFrame = ${totalFrame}"
                )

                // Theme effects recompute the width without the cap. If it reaches the space left
                // after translateStart, the end frame is snapped to CustomViewMain.totalFrame,
                // reported, and the width trimmed to that space. Otherwise the stored end frame
                // stands and nothing is reported.
                widthLayout =
                    totalFrame * CustomTimelineVideo.widthOneFrame
                MyLog.d(
                    "Effect",
                    "initPositionStart From THEME Effect widthLayout 2 = ${widthLayout} CustomTimelineVideo.widthOneFrame = ${CustomTimelineVideo.widthOneFrame}"
                )
                val minWidthLayout = CustomTimelineVideo.saveWidthLayoutContainerListPhotoChange - translateStart
                if (widthLayout >= minWidthLayout) {
                    MyLog.d(
                        "Effect",
                        "initPositionStart Effect widthLayout = ${widthLayout}"
                    )
                    itemViewData.endIndexFrame =
                        CustomViewMain.totalFrame
                    onCallBackForIndexFrameStartAndEndChange.invoke(
                        itemViewData.startIndexFrame,
                        itemViewData.endIndexFrame
                    )
                    widthLayout = minWidthLayout
                }
            }
        } else {
            // New effects get three item widths, trimmed to the space left after translateStart.
            widthLayout =
                (CustomTimelineVideo.defineWidthItemPhoto * 3f).toInt()
            val minWidthLayout = CustomTimelineVideo.saveWidthLayoutContainerListPhotoChange - translateStart
            if (widthLayout >= minWidthLayout) {
                widthLayout = minWidthLayout
            }
            // Integer division turns the width into frames. With defineWidthItemPhoto 100 and
            // FPS_FRAME 30, a 300 px width gives start + 90 frames. A width trimmed to 150 px
            // gives start + 45.
            itemViewData.endIndexFrame =
                itemViewData.startIndexFrame +
                        (widthLayout * AppConfig.FPS_FRAME / CustomTimelineVideo.defineWidthItemPhoto)

            onCallBackForIndexFrameStartAndEndChange.invoke(
                itemViewData.startIndexFrame,
                itemViewData.endIndexFrame
            )
        }
        val layoutParams = FrameLayout.LayoutParams(
            widthLayout,
            CustomViewItem.heightItem
        )
        viewRoot?.layoutParams = layoutParams

        /**
         * Đối với Effect thì chiều rộng của viewMask cũng giống của viewRoot
         */
        val layoutParamsMask = FrameLayout.LayoutParams(
            widthLayout,
            CustomViewItem.heightItem
        )

        viewMaskForTouch?.layoutParams = layoutParamsMask
        viewMaskForTouch?.requestLayout()
        viewMaskForTouch?.invalidate()

        // The lateinit check lets initPositionStart run before the hook is assigned, without
        // throwing.
        if (this::onRequestAutoMoveBottom.isInitialized) {
            onRequestAutoMoveBottom.invoke()
        }

        // The title is set on the UI thread, so initPositionStart can be called from another
        // thread for this step.
        mainEditorActivity.runOnUiThread {
            title?.text = baseItemEffect.itemEffectData.title
        }
    }

    override fun onViewAttachedToWindow(p0: View) {
        super.onViewAttachedToWindow(p0)
        mainEditorActivity.runOnUiThread {
            layoutCustomShow?.let {
                (it.parent as? ViewGroup)?.removeView(it)
                viewRoot!!.findViewById<FrameLayout>(R.id.layoutCustomShowForType).addView(
                    it
                )
            }
        }
    }

    /**
     * Optional hook, called at the end of initPositionStart only once assigned.
     */
    lateinit var onRequestAutoMoveBottom: () -> Unit

}
