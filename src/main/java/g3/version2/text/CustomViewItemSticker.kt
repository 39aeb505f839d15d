/*
 * Draws one sticker or text sticker as an item on the editor timeline. Construction inflates a
 * label layout. initPositionStart then places and sizes the item from its ItemSticker. A sticker
 * with no stored end frame gets a default span, and the new frame range is reported back. A
 * sticker with a stored end frame is sized from that range. When the view attaches to the window,
 * the label layout moves into the item's container and the cover callback runs. Positions,
 * frame-to-pixel conversion and itemViewData come from CustomViewItem.
 */
package g3.version2.text

import android.graphics.Color
import android.os.Handler
import android.os.Looper
import android.util.Log
import android.view.View
import android.view.ViewGroup
import android.widget.FrameLayout
import android.widget.LinearLayout
import android.widget.TextView

import g3.version2.CustomTimelineVideo
import g3.version2.CustomViewItem
import g3.version2.other.AddItemStickerCallback
import g3.version2.other.ManagerCustomViewItemInTimeLine
import g3.videoeditor.R
import g3.videoeditor.activity.MainEditorActivity
import g3.videoeditor.customView.CustomViewMain
import g3.videoeditor.sticker.ItemSticker
import g3.videoeditor.sticker.TypeSticker
import g3.videoeditor.AppConfig

class CustomViewItemSticker(private val mainEditorActivity: MainEditorActivity, private val managerCustomViewItemInTimeLine: ManagerCustomViewItemInTimeLine, override var type: ManagerCustomViewItemInTimeLine.Type) : CustomViewItem(mainEditorActivity, managerCustomViewItemInTimeLine, type) {

    lateinit var onRequestAutoMoveBottom: () -> Unit
    val tagCustom = "TextSticker"
    var idSticker = ""
    var title: TextView? = null
    var layoutCustomShow: LinearLayout? = null
        set(value) {
            field = value

            title = value!!.findViewById(R.id.title)
        }

    init {
        // This assignment goes through the setter, so title is bound as soon as the object is
        // constructed.
        layoutCustomShow = View.inflate(mainEditorActivity, R.layout.layout_custom_show_text_sticker, null) as LinearLayout
    }

    var itemSticker: ItemSticker? = null

    // A text item's sticker, set with the other items' by initPositionStart.
    val itemTextSticker: ItemSticker?
        get() = itemSticker

    /**
     * Shows the sticker's cover bitmap as the icon of this timeline item.
     */
    fun updateImageCover(itemSticker: ItemSticker) {
        AddItemStickerCallback(itemSticker.itemStickerData.typeSticker, managerCustomViewItemInTimeLine, this, itemSticker).invoke()
    }

    fun initPositionStart(itemSticker: ItemSticker) {
        this.itemSticker = itemSticker
        // An end frame of 0 means no range was stored yet, and the item then gets a default span
        // below.
        val isHasIndexFrameEnd: Boolean = itemSticker.itemStickerData.endIndexFrame != 0

        var xStartForData: Int = getPxFromIndexFrame(itemViewData.startIndexFrame)
        Log.d("duplicateTextSticker", " itemViewData.startIndexFrame = ${itemViewData.startIndexFrame}")
        if (!isHasIndexFrameEnd) {
            // Move the start back until at least one item width fits before the end of the
            // timeline; it never goes below frame 0.
            while (CustomTimelineVideo.saveWidthLayoutContainerListPhotoChange - xStartForData < CustomTimelineVideo.defineWidthItemPhoto && itemViewData.startIndexFrame > 0) {
                itemViewData.startIndexFrame -= 1
                xStartForData = getPxFromIndexFrame(itemViewData.startIndexFrame)
            }
            Log.d(tagCustom, " initPositionStart startIndexFrame = ${itemViewData.startIndexFrame}  CustomViewMain.indexFrame = ${CustomViewMain.indexFrame}")

            if (itemViewData.startIndexFrame == CustomViewMain.indexFrame - 1) {
                itemViewData.startIndexFrame = CustomViewMain.indexFrame - 1
                Log.d(tagCustom, "FIX initPositionStart startIndexFrame = ${itemViewData.startIndexFrame}  CustomViewMain.indexFrame = ${CustomViewMain.indexFrame}")

            }
        }
        translateToPx(xStartForData.toFloat())
        var widthForView: Int = 0
        if (!isHasIndexFrameEnd) {
            // The default span is three item widths, trimmed to the space left before the
            // container's end.
            widthForView = (CustomTimelineVideo.defineWidthItemPhoto * 3f).toInt()
            if(widthForView >= CustomTimelineVideo.saveWidthLayoutContainerListPhotoChange - xStartForData) widthForView = CustomTimelineVideo.saveWidthLayoutContainerListPhotoChange - xStartForData

            // The pixel width is converted back to frames with integer division. For example, take
            // an item width of 100 px, a widthForView of 300 and an FPS_FRAME of 30: the end frame
            // is the start frame plus 300*30/100, which is 90.
            val endIndexFrameTemp = itemViewData.startIndexFrame + (widthForView * AppConfig.FPS_FRAME / CustomTimelineVideo.defineWidthItemPhoto)
            itemViewData.endIndexFrame = endIndexFrameTemp
            Log.d(tagCustom, " indexFrameStart = ${itemViewData.startIndexFrame}  indexFrameEnd = ${itemViewData.endIndexFrame}")
            // The derived range is reported to the listener, and a redraw is posted on the main
            // looper about 100 ms later.
            onCallBackForIndexFrameStartAndEndChange.invoke(itemViewData.startIndexFrame, itemViewData.endIndexFrame)

            Handler(Looper.getMainLooper()).postDelayed({
                mainEditorActivity.refreshDraw()
            }, 100)

        } else {
            itemViewData.endIndexFrame = itemSticker.itemStickerData.endIndexFrame

            // The stored frame range becomes pixels through widthOneFrame and is capped at the
            // full container width.
            widthForView = (((itemViewData.endIndexFrame - itemViewData.startIndexFrame)) * CustomTimelineVideo.widthOneFrame)
            if (widthForView > CustomTimelineVideo.saveWidthLayoutContainerListPhotoChange) widthForView = CustomTimelineVideo.saveWidthLayoutContainerListPhotoChange

        }

        // The root view and the touch mask get the same size, so the touchable area matches the
        // drawn item.
        val layoutParams1 = FrameLayout.LayoutParams(widthForView, heightItem)
        viewRoot?.layoutParams = layoutParams1
        viewRoot?.requestLayout()
        val layoutParams2 = FrameLayout.LayoutParams(widthForView, heightItem)
        viewMaskForTouch?.layoutParams = layoutParams2
        viewMaskForTouch?.requestLayout()

        // This callback is optional, so the check avoids the exception an uninitialized lateinit
        // property would throw.
        if (::onRequestAutoMoveBottom.isInitialized) {
            onRequestAutoMoveBottom.invoke()
        }

        // The label text is set on the UI thread, since this method may be called off it.
        mainEditorActivity.runOnUiThread {
            title?.text = itemSticker.itemStickerData.textString
        }

    }

    override fun onViewAttachedToWindow(v: View) {
        super.onViewAttachedToWindow(v)

        mainEditorActivity.runOnUiThread {
            layoutCustomShow?.let {
                val layoutCustomShowForType = viewRoot!!.findViewById<FrameLayout>(R.id.layoutCustomShowForType)
                (it.parent as? ViewGroup)?.removeView(it)
                layoutCustomShowForType.addView(it)
                // Frame stickers are marked with a fixed background color on the container.
                if(itemSticker?.itemStickerData?.typeSticker == TypeSticker.FRAME) {
                    val color = Color.parseColor("#F3BC4C")

                    layoutCustomShowForType?.setBackgroundColor(color)
                    Log.d(tag, "layoutCustomShowForType = ${layoutCustomShowForType}")

                }
                // The cover callback runs once the layout is in place, so the icon can refresh.
                itemSticker?.onBitmapCoverChange?.invoke()

            }

        }
    }
}
