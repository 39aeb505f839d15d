/*
 * Draws and drives a resizable border over the selected timeline item (sticker, frame, effect,
 * text or music), with a touch handle on each side that trims or extends it. A drag on a handle
 * resizes the border view, tests the new span with ManagerCustomViewItemInTimeLine.isCollision
 * and, for music, against the audio length, then reports the span through onUpdate. Releasing a
 * handle without dragging opens a popup whose buttons snap that edge to a neighbouring photo
 * clip's boundary or to the video's start or end. Those buttons write the new frame range into the
 * item's itemViewData and, for non-music items, into the matching controller's current data. The
 * gesture snapshot fields are shared by all of this: initTouchDown fills them once per gesture and
 * touchUp clears them.
 */
package g3.version2

import android.graphics.Color
import android.graphics.Point
import android.graphics.PointF
import android.graphics.drawable.ColorDrawable
import android.util.Size
import android.view.Gravity
import android.view.LayoutInflater
import android.view.MotionEvent
import android.view.View
import android.widget.FrameLayout
import android.widget.LinearLayout
import android.widget.PopupWindow
import android.widget.TextView

import g3.version2.music.CustomViewItemMusic
import g3.version2.other.ManagerCustomViewItemInTimeLine
import g3.version2.photos.ItemPhoto
import g3.version2.saveproject.itemData.ItemEffectData
import g3.version2.saveproject.itemData.ItemStickerData
import g3.videoeditor.R
import g3.videoeditor.activity.MainEditorActivity
import g3.videoeditor.customView.CustomViewMain
import g3.videoeditor.util.AppUtil
import g3.videov2.module.clickutils.LibClickAnimUtils
import g3.videov2.module.clickutils.OnCustomClickListener

import java.lang.ref.WeakReference

import kotlin.math.abs
import kotlin.math.roundToInt

import lib.mylibutils.MyLog

import zensaria.util.ExtraUtils
import zensaria.util.SCREEN

/**
 * The constructor looks up every view by id from mainEditorActivity, so it must run after the
 * activity's layout is set.
 */
class ManagerViewBorderOfItemInTimeLine(private val mainEditorActivity: MainEditorActivity) :
    View.OnTouchListener, View.OnClickListener, View.OnLongClickListener {
    private val tag = "ManagerViewBorderOfItemInTimeLine"
    /**
     * Item the border wraps; every drag and popup action reads or writes its itemViewData, and
     * most paths force it non-null.
     */
    var itemCustomViewSelected: CustomViewItem? = null
    var managerCustomViewItemInTimeLine: ManagerCustomViewItemInTimeLine? = null
    /**
     * onTouch ignores both handles while this is false, which onItemSelected sets for theme music
     * items.
     */
    var isAlloBtnLeftRightTouch = true
    /**
     * Handle width in pixels (20dp); the border is this much wider than the item on each side, and
     * every conversion between border and item coordinates adds or subtracts it.
     */
    var widthViewLeftRightTouch = ExtraUtils.convertDpToPixel(20f, mainEditorActivity)
    /**
     * Receives the item-space x position and inner width after every change the border makes; see
     * update.
     */
    var onUpdate: (Float, Int) -> Unit = { _, _ -> }
    /**
     * Called at the end of each handle gesture and after each popup button action.
     */
    var onTouchUp: () -> Unit = {}
    var layoutRootViewBorderItemPhoto: FrameLayout? = null
    var layoutParentViewBorderItemCustomViewTimeLine: FrameLayout? // chứa viền
    var viewBorderStart: LinearLayout? = null
    var viewBorderEnd: LinearLayout? = null
    var rootLayoutMaskForTouch: LinearLayout? = null
    var btnLeftMask: LinearLayout? = null
    var btnRightMask: LinearLayout? = null
    var txtDuration: TextView? = null
    /**
     * Assigned in init from the activity's backgroundTimeline; shown behind the popup and hidden
     * again once a drag or a popup action completes.
     */
    var backGroundPopupWindow: View?

    var pointTouchDown = PointF(0f, 0f)
    /**
     * Guards initTouchDown so the snapshot below is taken once per gesture; touchUp clears it.
     */
    var isInitPointTouchDown = false
    /**
     * Border width and height at gesture start; each move computes the new width from this and the
     * total drag, not from the previous move.
     */
    var saveLayoutParam = Point(0, 0)
    var saveTranslate = PointF(0f, 0f)
    /**
     * Right-handle limit: the first width that collided in this gesture, after which wider values
     * are clamped to it; 0 means no limit yet.
     */
    var limitWidth = 0f
    /**
     * Left-handle limit: the first translation that collided in this gesture, after which smaller
     * values are clamped to it; 0 means no limit yet.
     */
    var limitPx = 0f
    /**
     * Horizontal drag from the gesture's anchor point; 5px or more counts as a drag, less as a tap
     * that opens the popup.
     */
    var distanceX = 0f
    var popupWindow: PopupWindow? = null
    /**
     * Photo clips next to the item's start and end, captured on ACTION_DOWN and used later by the
     * popup's photo buttons.
     */
    var itemPhotoLeft: ItemPhoto? = null
    var itemPhotoRight: ItemPhoto? = null
    /**
     * Item start and end frames captured on ACTION_DOWN; the popup converts them to pixels as the
     * edge being moved.
     */
    var indexCurrentItemViewDataLeft = 0
    var indexCurrentItemViewDataRight = 0
    /**
     * Start and end sections of the current popup's content, re-read each time initPopupWindow
     * creates a popup.
     */
    private var itemViewPopupLeft: LinearLayout? = null
    private var itemViewPopupRight: LinearLayout? = null
    /**
     * Trims or extends the item's start while its end stays fixed: width shrinks by the drag and
     * translation grows by it, so dragging 30px right on a 400px border at 600 gives 370px at 630.
     */
    private fun handleOnTouchLeftMask(motionEvent: MotionEvent?) {
        when (motionEvent?.action) {
            MotionEvent.ACTION_DOWN -> {
                // Timeline scrolling stays locked until ACTION_UP or ACTION_CANCEL so the drag is
                // not read as a scroll.
                CustomTimelineVideo.onLockScroll()
                // Finds the photo clip under the item's first frame for the popup's photo-start
                // button.
                indexCurrentItemViewDataLeft = itemCustomViewSelected!!.itemViewData.startIndexFrame
                itemPhotoLeft =
                    mainEditorActivity.customViewMain.managerPhotos?.controllerPhotos?.getItemClipByIndexFrame(
                        (indexCurrentItemViewDataLeft)
                    )
                distanceX = 0f
            }

            MotionEvent.ACTION_MOVE -> {
                // The left handle takes its snapshot on the first move, not on down, so that move
                // always measures a distance of 0.
                initTouchDown(motionEvent)
                distanceX = motionEvent!!.x - pointTouchDown.x
                MyLog.d("hhhhhhh", "distanceX  = $distanceX")
                // Moves under 5px change nothing, which keeps a tap from nudging the border.
                if (abs(distanceX) >= 5f) {
                    var newWidth = saveLayoutParam.x - distanceX
                    var newPx = saveTranslate.x + distanceX
                    // The translation at which the item's start sits at timeline position 0, since
                    // item x = translation + handle width - half screen.
                    val paddingSceen = SCREEN.width / 2 - widthViewLeftRightTouch
                    // minimum width: six frames plus both touch handles
                    val limitMin = widthViewLeftRightTouch * 2 + CustomTimelineVideo.widthOneFrame * 6
                    // After a collision has set limitPx, the start cannot move further left than
                    // that translation.
                    if (newPx < limitPx && limitPx != 0f) {
                        newPx = limitPx
                    }
                    // Rejects a start before position 0 or an inner width under six frames;
                    // limitMin counts both handles because newWidth includes them.
                    if (!(newPx < paddingSceen || newWidth < limitMin)) {
                        // Converts the candidate border to item space, the same conversion update
                        // uses, so isCollision sees item coordinates.
                        val positionX = newPx + widthViewLeftRightTouch - SCREEN.width / 2
                        val positionY = (newWidth - widthViewLeftRightTouch * 2).toInt()
                        var isCollision = managerCustomViewItemInTimeLine?.isCollision(
                            positionX,
                            positionY,
                            itemCustomViewSelected!!
                        )
                        if (itemCustomViewSelected is CustomViewItemMusic) {
                            val itemViewMusic = itemCustomViewSelected as CustomViewItemMusic
                            // Passes how far the item's start has moved from where it began this
                            // gesture.
                            val result = itemViewMusic.checkLimitDurationStart(
                                positionX - (saveTranslate.x + widthViewLeftRightTouch - SCREEN.width / 2)
                            )
                            // Used only for the log line below.
                            val durationWithSpeed =
                                itemViewMusic.mediaPlayer!!.duration.toFloat() / itemViewMusic.itemViewData.speedAudio
                            MyLog.d(
                                "hhhhhhh",
                                "durationWithSpeed  = $durationWithSpeed"
                            )
                            // the music has reached its limit: handle it like a collision
                            if (result) isCollision = true
                        }
                        // Applies the candidate only when the manager exists and reports no
                        // collision; a null manager or a collision falls through and may record
                        // limitPx.
                        if (isCollision != null && !isCollision) {
                            layoutRootViewBorderItemPhoto?.layoutParams?.width = newWidth.toInt()
                            layoutRootViewBorderItemPhoto?.translationX = newPx
                            layoutRootViewBorderItemPhoto?.requestLayout()
                            update()
                        } else if (limitPx == 0f) {
                            limitPx = newPx
                        }
                    }
                }
            }

            // The popup is always created and anchored at the handle, then its contents are hidden
            // again if this gesture was a drag, so only a tap leaves the popup's start section
            // visible.
            MotionEvent.ACTION_UP, MotionEvent.ACTION_CANCEL -> {
                backGroundPopupWindow!!.visibility = View.VISIBLE
                initPopupWindow(btnLeftMask!!)
                showItemPopupWindow(itemViewPopupLeft!!)
                if (abs(distanceX) >= 5f) {
                    hidePopupWindow()
                    backGroundPopupWindow?.visibility = View.GONE
                }
                // Clears the snapshot and limits and moves the touch mask onto the border's new
                // bounds.
                touchUp(true, false)
                CustomTimelineVideo.onUnLockScroll()
            }
        }
    }

    /**
     * Trims or extends the item's end while its start stays fixed: only the width changes, by the
     * drag distance, and the translation is left alone.
     */
    private fun handleOnTouchRightMask(motionEvent: MotionEvent?) {
        when (motionEvent?.action) {
            MotionEvent.ACTION_DOWN -> {
                CustomTimelineVideo.onLockScroll()
                // The right handle takes its snapshot on down, so the first move already measures
                // real distance.
                initTouchDown(motionEvent)
                indexCurrentItemViewDataRight = itemCustomViewSelected!!.itemViewData.endIndexFrame
                val listItemPhoto =
                    mainEditorActivity.customViewMain.managerPhotos?.controllerPhotos?.listItemPhoto!!
                // Requires a non-empty photo list; the last clip is the fallback when the item
                // ends after every clip.
                val itemPhotoLastInList: ItemPhoto? = listItemPhoto[listItemPhoto.size - 1]
                // If the item ends past the last clip's end frame, the last clip is used instead
                // of a frame lookup.
                itemPhotoRight =
                    if (indexCurrentItemViewDataRight > itemPhotoLastInList!!.itemPhotoData.endIndexFrame) {
                        itemPhotoLastInList
                    } else {
                        mainEditorActivity.customViewMain.managerPhotos?.controllerPhotos?.getItemClipByIndexFrame(
                            (indexCurrentItemViewDataRight)
                        )
                    }
                distanceX = 0f
            }

            MotionEvent.ACTION_MOVE -> {
                initTouchDown(motionEvent)
                distanceX = motionEvent!!.x - pointTouchDown.x
                if (abs(distanceX) >= 5f) {
                    // Any real drag hides the popup sections and background left over from an
                    // earlier tap.
                    hidePopupWindow()
                    backGroundPopupWindow?.visibility = View.GONE
                    var newWidth = saveLayoutParam.x + distanceX
                    // After a collision has set limitWidth, the width cannot grow past it.
                    if (newWidth > limitWidth && limitWidth != 0f) {
                        newWidth = limitWidth
                    }
                    // Item-space position of the border's left edge including the handle; adding
                    // the width and removing one handle gives the item's inner end.
                    val posX = saveTranslate.x - SCREEN.width / 2
                    // posX + newWidth > paddingSceen is the same as the item's inner end passing
                    // the width in saveWidthLayoutContainerListPhotoChange, so the end never
                    // extends past that width.
                    val paddingSceen = (CustomTimelineVideo.saveWidthLayoutContainerListPhotoChange + widthViewLeftRightTouch)
                    // minimum width: six frames plus both touch handles
                    val limitMin = widthViewLeftRightTouch * 2 + CustomTimelineVideo.widthOneFrame * 6
                    // Over-long or too-short widths end this move without recording a limit.
                    if (posX + newWidth > paddingSceen || newWidth < limitMin) {
                        return
                    } else {
                        // Translation is unchanged by a right drag, so the current value gives the
                        // item's fixed start.
                        val positionX =
                            layoutRootViewBorderItemPhoto!!.translationX + widthViewLeftRightTouch - SCREEN.width / 2
                        val checkCollision = (newWidth - widthViewLeftRightTouch * 2).toInt()
                        var isCollision =
                            managerCustomViewItemInTimeLine?.isCollision(
                                positionX,
                                checkCollision,
                                itemCustomViewSelected!!
                            )
                        if (itemCustomViewSelected is CustomViewItemMusic) {
                            val itemViewMusic = itemCustomViewSelected as CustomViewItemMusic
                            // Passes how much the inner width has changed since the gesture began.
                            val result =
                                itemViewMusic.checkLimitDurationEnd(checkCollision - (saveLayoutParam.x - widthViewLeftRightTouch * 2))
                            // the music has reached its limit: handle it like a collision
                            if (result)
                                isCollision = true
                        }
                        // Same rule as the left handle: apply on an explicit false, otherwise
                        // record the first rejected width as the limit.
                        if (isCollision != null && !isCollision) {
                            layoutRootViewBorderItemPhoto?.layoutParams?.width = newWidth.toInt()
                            layoutRootViewBorderItemPhoto?.requestLayout()
                            update()
                        } else if (limitWidth == 0f) {
                            limitWidth = newWidth
                        }
                    }
                }
            }

            MotionEvent.ACTION_UP,
            MotionEvent.ACTION_CANCEL -> {
                // Same tap-versus-drag handling as the left handle, but with the popup's end
                // section.
                backGroundPopupWindow!!.visibility = View.VISIBLE
                initPopupWindow(btnRightMask!!)
                showItemPopupWindow(itemViewPopupRight!!)

                if (abs(distanceX) >= 5f) {
                    hidePopupWindow()
                    backGroundPopupWindow?.visibility = View.GONE
                }
                touchUp(false, true)
                CustomTimelineVideo.onUnLockScroll()
            }
        }
    }

    /**
     * Hides both popup sections; the popup window itself stays shown.
     */
    private fun hidePopupWindow() {
        itemViewPopupRight?.visibility = View.INVISIBLE
        itemViewPopupLeft?.visibility = View.INVISIBLE
    }

    /**
     * Each call builds and shows a new PopupWindow, replaces popupWindow, and fetches the two
     * sections from the new content.
     */
    private fun initPopupWindow(view: View) {
        showPopupWindow(view)
        itemViewPopupRight = popupWindow?.contentView?.findViewById(R.id.itemViewLineEnd)
        itemViewPopupLeft = popupWindow?.contentView?.findViewById(R.id.itemViewLineStart)
    }

    /**
     * Stores the anchor point and the border's size and translation at gesture start and resets
     * both collision limits; later calls in the same gesture do nothing.
     */
    private fun initTouchDown(motionEvent: MotionEvent?) {
        if (!isInitPointTouchDown) {
            isInitPointTouchDown = true
            pointTouchDown = PointF(motionEvent!!.x, motionEvent.y)
            saveLayoutParam = Point(
                layoutRootViewBorderItemPhoto!!.layoutParams.width,
                layoutRootViewBorderItemPhoto!!.layoutParams.height
            )
            saveTranslate =
                PointF(layoutRootViewBorderItemPhoto!!.translationX, layoutRootViewBorderItemPhoto!!.translationY)
            limitWidth = 0f
            limitPx = 0f
            // Lets a music item record its own state at gesture start, which
            // checkLimitDurationStart and checkLimitDurationEnd are compared against.
            if(itemCustomViewSelected!=null && itemCustomViewSelected is CustomViewItemMusic){
                val itemViewMusic = itemCustomViewSelected as CustomViewItemMusic
                itemViewMusic.initTouchDown()
            }
        }
    }

    /**
     * Leaves only the given section visible, so the popup shows either start or end choices, never
     * both.
     */
    private fun showItemPopupWindow(view: View) {
        itemViewPopupRight?.visibility = View.INVISIBLE
        itemViewPopupLeft?.visibility = View.INVISIBLE
        view.visibility = View.VISIBLE
    }

    /**
     * Inflates the popup layout, binds four snap buttons to the listeners below, and shows it
     * above the anchor handle.
     */
    private fun showPopupWindow(anchor: View) {
        MyLog.d("CustomViewItemMusicID", "CustomViewItemMusicID showPopupWindow id = ${itemCustomViewSelected!!.itemViewData.keyInHasMap}")
        val popupWindow = PopupWindow(anchor.context)
        popupWindow.isOutsideTouchable = true
        val view = LayoutInflater.from(anchor.context).inflate(R.layout.layout_change_time_line, null)
        // An UNSPECIFIED measure gives the content its natural size, which is needed to place the
        // popup before it is shown.
        view.measure(View.MeasureSpec.makeMeasureSpec(0, View.MeasureSpec.UNSPECIFIED), View.MeasureSpec.makeMeasureSpec(0, View.MeasureSpec.UNSPECIFIED))
        popupWindow.contentView = view
        val itemViewLineEnd = popupWindow.contentView.findViewById<LinearLayout>(R.id.itemViewLineEnd)
        val itemViewLineStart = popupWindow.contentView.findViewById<LinearLayout>(R.id.itemViewLineStart)
        val btnViewPhotoStart = popupWindow.contentView.findViewById<LinearLayout>(R.id.btnViewPhotoStart)
        val btnViewVideoStart = popupWindow.contentView.findViewById<LinearLayout>(R.id.btnViewVideoStart)
        val btnViewPhotoEnd = popupWindow.contentView.findViewById<LinearLayout>(R.id.btnViewPhotoEnd)
        val btnViewVideoEnd = popupWindow.contentView.findViewById<LinearLayout>(R.id.btnViewVideoEnd)

        // Extends the item's end to the frame just past itemPhotoRight's end (end frame + 1).
        val btnPhotoEnd = object : OnCustomClickListener {
            override fun onCustomClick(view: View?, event: MotionEvent?) {
                // Runs only when the right clip and the border's layout params both exist.
                itemPhotoRight?.itemPhotoData?.endIndexFrame?.let {
                    layoutRootViewBorderItemPhoto?.layoutParams?.width?.let {
                        val pxEnd = (CustomViewItem.getPxFromIndexFrame( (indexCurrentItemViewDataRight)))
                        val pxStart = (CustomViewItem.getPxFromIndexFrame( (itemPhotoRight?.itemPhotoData?.endIndexFrame!! + 1)))
                        val oldWidth = layoutRootViewBorderItemPhoto?.layoutParams?.width!!
                        // Pixel gap between the item's current end and the target frame; the
                        // border grows by this.
                        val on15frame = pxStart - pxEnd
                        if (itemCustomViewSelected is CustomViewItemMusic) {
                            val musicView = itemCustomViewSelected as CustomViewItemMusic
                            // Audio left after the current end, in ms: the duration divided by the
                            // speed, minus durationEnd.
                            val durationWidth =
                                (musicView.mediaPlayer!!.duration.toFloat() / musicView.itemViewData.speedAudio - musicView.itemViewData.durationEnd)
                            val widthMusic = getWidthFromDuration(durationWidth)
                            // New durationEnd in ms: the gap in pixels divided by
                            // defineWidthItemPhoto (pixels per second), times 1000.
                            val pxMusicEnd = musicView.itemViewData.durationEnd + on15frame.toFloat() / CustomTimelineVideo.defineWidthItemPhoto * 1000
                            val pxRight = pxEnd + widthMusic
                            // With 100 px/s, a 250px gap and 2000ms of audio left (200px), the
                            // audio is too short, so the border grows only 200px and durationEnd
                            // becomes the full length.
                            if (widthMusic >= on15frame) {
                                updatePhotoEnd(oldWidth, on15frame)
                                updateItemMusicEnd(musicView, pxMusicEnd)
                            } else {
                                // The end frame is taken from the pixel where the remaining audio
                                // runs out, not from the clip boundary.
                                updatePhotoMusicRight(oldWidth, widthMusic, pxRight)
                                updateItemMusicEnd(musicView, (musicView.mediaPlayer!!.duration.toFloat() / musicView.itemViewData.speedAudio))
                            }
                        } else {
                            updatePhotoEnd(oldWidth, on15frame)
                            // Copies the new frame range into the controller's current sticker,
                            // frame, text or effect data.
                            checkItemCurrent(itemCustomViewSelected!!)
                        }
                        itemViewLineEnd.visibility = View.INVISIBLE
                        backGroundPopupWindow?.visibility = View.GONE
                        onTouchUp()
                    }
                }
            }
        }
        // Extends the item's end to the video's last frame, CustomViewMain.totalFrame.
        val btnVideoEnd = object : OnCustomClickListener {
            override fun onCustomClick(view: View?, event: MotionEvent?) {

                val totalFrame = CustomViewMain.totalFrame
                val pxEnd = (CustomViewItem.getPxFromIndexFrame( (indexCurrentItemViewDataRight)))
                val pxStart = (CustomViewItem.getPxFromIndexFrame( totalFrame))
                val oldWidth = layoutRootViewBorderItemPhoto?.layoutParams?.width!!
                val on15frame = pxStart - pxEnd
                if (itemCustomViewSelected is CustomViewItemMusic) {
                    val musicView = itemCustomViewSelected as CustomViewItemMusic
                    val durationWidth =
                        (musicView.mediaPlayer!!.duration.toFloat() / musicView.itemViewData.speedAudio - musicView.itemViewData.durationEnd)
                    var widthMusic = getWidthFromDuration(durationWidth)
                    var pxRight = pxEnd + widthMusic
                    val pxNoOver = pxStart.toFloat()
                    // If the remaining audio would run past the video's end, the growth is capped
                    // at the gap and the end pixel at the video's end.
                    if(pxRight >= pxNoOver) {
                        widthMusic = on15frame.toFloat()
                        pxRight = pxNoOver
                    }
                    // durationEnd advanced by the gap in ms, used when the audio covers the whole
                    // gap.
                    val pxMusicEnd =
                        musicView.itemViewData.durationEnd + on15frame.toFloat() / CustomTimelineVideo.defineWidthItemPhoto * 1000

                    // Both branches resize the same way; they differ only in durationEnd, which is
                    // either advanced by the gap or set to the full audio length when the audio
                    // runs out first.
                    if (widthMusic >= on15frame) {
                        updatePhotoMusicRight(oldWidth, widthMusic, pxRight)
                        updateItemMusicEnd(musicView, pxMusicEnd)
                    } else {
                        updatePhotoMusicRight(oldWidth, widthMusic, pxRight)
                        updateItemMusicEnd(
                            musicView,
                            (musicView.mediaPlayer!!.duration.toFloat() / musicView.itemViewData.speedAudio)
                        )
                    }
                } else {
                    updateVideoEnd(oldWidth, on15frame)
                    checkItemCurrent(itemCustomViewSelected!!)
                }
                backGroundPopupWindow?.visibility = View.GONE
                itemViewLineEnd.visibility = View.INVISIBLE

                onTouchUp()
            }
        }
        // Extends the item's start to the frame just before itemPhotoLeft's start, or to frame 0.
        val btnPhotoStart = object : OnCustomClickListener {
            override fun onCustomClick(view: View?, event: MotionEvent?) {
                val pxEnd = (CustomViewItem.getPxFromIndexFrame( (indexCurrentItemViewDataLeft)))

                // Falls back to 0 when no left clip is known; a clip starting at frame 0 or 1 also
                // gives 0 or less.
                val indexLeft: Int =
                    if (itemPhotoLeft?.itemPhotoData != null) itemPhotoLeft?.itemPhotoData!!.startIndexFrame - 1 else 0

                val pxStart = if (indexLeft <= 0) (CustomViewItem.getPxFromIndexFrame( 0))
                else (CustomViewItem.getPxFromIndexFrame( (itemPhotoLeft?.itemPhotoData?.startIndexFrame!!- 1)))

                // Pixels the start moves left; the border grows by this amount.
                val distance = pxEnd - pxStart
                MyLog.d("kai", "distance = $distance")
                val oldWidth = layoutRootViewBorderItemPhoto?.layoutParams?.width!!
                if (itemCustomViewSelected is CustomViewItemMusic) {
                    val musicView = itemCustomViewSelected as CustomViewItemMusic
                    val durationLeft = musicView.itemViewData.durationStart
                    // Trimmed audio before the current start, converted to pixels: how far the
                    // start can move left.
                    val widthLeft = getWidthFromDuration(durationLeft.toFloat())
                    // durationStart reduced by the distance in ms, used when enough trimmed audio
                    // exists.
                    val durationLeftPhoto =
                        (durationLeft - (distance.toFloat()/ CustomTimelineVideo.defineWidthItemPhoto ) * 1000)
                    val durationLeftStartPhoto = (distance.toFloat()
                            / CustomTimelineVideo.defineWidthItemPhoto) * 1000

                    // Used only for logging.
                    val widthTotalMusic =
                        (musicView.mediaPlayer!!.duration / 1000) * CustomTimelineVideo.defineWidthItemPhoto

                    MyLog.d("btnViewPhotoStart","durationLeft = $durationLeft")
                    MyLog.d("btnViewPhotoStart","durationLeftPhoto = $durationLeftPhoto")
                    MyLog.d("btnViewPhotoStart","durationLeftStartPhoto = $durationLeftStartPhoto")
                    MyLog.d("btnViewPhotoStart","widthLeft = $widthLeft")
                    MyLog.d("btnViewPhotoStart","distance = $distance")
                    MyLog.d("btnViewPhotoStart","CustomTimelineVideo.defineWidthItemPhoto = ${CustomTimelineVideo.defineWidthItemPhoto}")
                    MyLog.d("btnViewPhotoStart","widthTotalmusic = $widthTotalMusic")
                    MyLog.d("btnViewPhotoStart","pxCurrent = $pxEnd")

                    // With 100 px/s, durationStart 1500ms gives 150px; a 200px distance exceeds
                    // it, so the border grows 150px and durationStart becomes 0.
                    if (widthLeft >= distance) {
                        MyLog.d("btnViewPhotoStart","P1")
                        MyLog.d("btnViewPhotoStart","-----------------------------------------------")
                        updatePhotoStart(oldWidth, distance)
                        updateItemMusicStart(musicView, durationLeftPhoto)
                    } else {
                        MyLog.d("btnViewPhotoStart","P2")
                        MyLog.d("btnViewPhotoStart","pxCurrent = $pxEnd")
                        MyLog.d("btnViewPhotoStart","-----------------------------------------------")
                        // The new start pixel is where the trimmed audio runs out, pxEnd minus its
                        // width.
                        updatePhotoMusicLeft(oldWidth, widthLeft, pxEnd - widthLeft)
                        updateItemMusicStart(musicView, 0f)
                    }
                } else {
                    updatePhotoStart(oldWidth, distance)
                    checkItemCurrent(itemCustomViewSelected!!)
                }
                onTouchUp()
                itemViewLineStart.visibility = View.INVISIBLE
                backGroundPopupWindow?.visibility = View.GONE
            }
        }
        // Extends the item's start to frame 0.
        val btnVideoStart = object : OnCustomClickListener {
            override fun onCustomClick(view: View?, event: MotionEvent?) {
                val pxEnd = (CustomViewItem.getPxFromIndexFrame( (indexCurrentItemViewDataLeft)))
                val pxStart = (CustomViewItem.getPxFromIndexFrame(  0))
                val oldWidth = layoutRootViewBorderItemPhoto?.layoutParams?.width!!
                val distance = pxEnd - pxStart
                if (itemCustomViewSelected is CustomViewItemMusic) {
                    val durationMusic =
                        (itemCustomViewSelected as CustomViewItemMusic).itemViewData.durationStart
                    var widthMusic =
                        getWidthFromDuration((itemCustomViewSelected as CustomViewItemMusic).itemViewData.durationStart.toFloat())
                    // Pixel where the start lands if all trimmed audio before the current start is
                    // restored.
                    var pxCurrent = pxEnd - widthMusic

                    val durationMusicChange =
                        ((itemCustomViewSelected as CustomViewItemMusic).itemViewData.durationStart -
                                ((distance.toFloat()/ CustomTimelineVideo.defineWidthItemPhoto) * 1000))
                    // If that lands at or before frame 0, the growth is capped at the distance to
                    // frame 0 and the start at pixel 0.
                    if(pxCurrent <= pxStart) {
                        widthMusic = distance.toFloat()
                        pxCurrent = pxStart.toFloat()
                        MyLog.d("btnViewVideoStartMin","widthLeft = ${widthMusic}")
                    }
                    MyLog.d("btnViewVideoStart","durationLeft = $durationMusic")
                    MyLog.d("btnViewVideoStart","durationLeft = $durationMusic")
                    MyLog.d("btnViewVideoStart","widthLeft = $widthMusic")
                    MyLog.d("btnViewVideoStart","durationLeftStartPhoto = $durationMusicChange")
                    MyLog.d("btnViewVideoStart","distance = $distance")
                    MyLog.d("btnViewVideoStart","CustomTimelineVideo.defineWidthItemPhoto = ${CustomTimelineVideo.defineWidthItemPhoto}")
                    MyLog.d("btnViewVideoStart","pxCurrent = $pxEnd")
                    MyLog.d("btnViewVideoStart","pxStart = $pxStart")
                    MyLog.d("btnViewVideoStart","pxStartMusic = $pxCurrent")
                    // Both branches resize identically; durationStart is reduced by the distance
                    // in ms when the audio covers it, else set to 0.
                    if(widthMusic >= distance) {
                        MyLog.d("btnViewVideoStart","P1")
                        updatePhotoMusicLeft(oldWidth, widthMusic, pxCurrent)
                        updateItemMusicStart(itemCustomViewSelected as CustomViewItemMusic, durationMusicChange)
                    } else {
                        MyLog.d("btnViewVideoStart","P2")
                        updatePhotoMusicLeft(oldWidth, widthMusic, pxCurrent)
                        updateItemMusicStart(itemCustomViewSelected as CustomViewItemMusic, 0f)
                    }
                    MyLog.d("btnViewVideoStart","--------------------------------")

                } else {
                    updateVideoStart(oldWidth, distance)
                    checkItemCurrent(itemCustomViewSelected!!)
                }
                onTouchUp()
                backGroundPopupWindow?.visibility = View.GONE
                itemViewLineStart.visibility = View.INVISIBLE
            }
        }
        // Binds each popup button to its listener through the library's scale-on-touch helper.
        LibClickAnimUtils.setOnCustomTouchViewScaleNotOther(btnViewPhotoEnd, btnPhotoEnd)
        LibClickAnimUtils.setOnCustomTouchViewScaleNotOther(btnViewVideoEnd, btnVideoEnd)
        LibClickAnimUtils.setOnCustomTouchViewScaleNotOther(btnViewPhotoStart, btnPhotoStart)
        LibClickAnimUtils.setOnCustomTouchViewScaleNotOther(btnViewVideoStart, btnVideoStart)
        popupWindow.setBackgroundDrawable(
            ColorDrawable(
                Color.TRANSPARENT
            )
        )
        val location = AppUtil.getLocalVisibleRect(anchor)
        val popupSize = Size(
            popupWindow.contentView.measuredWidth,
            popupWindow.contentView.measuredHeight
        )
        // 20dp gap between popup and handle, converted to pixels; 0 if the content has no context.
        val distance =
            (popupWindow.contentView?.context?.let { AppUtil.dpToPx(20f, it) } ?: 0f).toInt()
        // Places the popup's horizontal centre on the anchor's left edge, with its bottom 20dp
        // above the anchor's top.
        popupWindow.showAtLocation(
            anchor,
            Gravity.NO_GRAVITY,
            location.left - (popupSize.width / 2),
            location.top - popupSize.height - distance
        )
        // The newest popup replaces the stored one; initPopupWindow reads its sections from this
        // field.
        this.popupWindow = popupWindow

    }

    /**
     * Converts ms to pixels at defineWidthItemPhoto pixels per second: 2500ms at 100 px/s gives
     * 250px.
     */
    private fun getWidthFromDuration(duration: Float): Float {
        return duration / 1000 * CustomTimelineVideo.defineWidthItemPhoto
    }

    /**
     * Grows the border by distance on its left side and sets the item's start frame from pxStart.
     */
    private fun updatePhotoMusicLeft(widthOld: Int, distance: Float, pxStart: Float) {
        val oldWidth = widthOld + distance
        layoutRootViewBorderItemPhoto?.layoutParams?.width = (oldWidth).roundToInt()
        itemCustomViewSelected?.itemViewData!!.startIndexFrame =
            (CustomViewItem.getIndexFrameFromPx( (pxStart)))
        layoutRootViewBorderItemPhoto?.let {
            val oldPosX = it.translationX
            // Shifting left by the same amount the width grew keeps the right edge where it was.
            val newPosX = oldPosX - distance
            it.translationX = newPosX
        }
        layoutRootViewBorderItemPhoto?.requestLayout()
        update()
    }

    /**
     * Grows the border by distance on its right side and sets the item's end frame from pxEnd;
     * translation is untouched.
     */
    private fun updatePhotoMusicRight(widthOld: Int, distance: Float, pxEnd: Float) {
        val oldWidth = widthOld + distance
        layoutRootViewBorderItemPhoto?.layoutParams?.width = (oldWidth).roundToInt()
        itemCustomViewSelected?.itemViewData!!.endIndexFrame = (CustomViewItem.getIndexFrameFromPx( (pxEnd)))
        layoutRootViewBorderItemPhoto?.requestLayout()
        update()
    }

    /**
     * Stores durationEnd as whole ms (fraction dropped), then resolves collisions.
     */
    private fun updateItemMusicEnd(musicView: CustomViewItemMusic, durationEnd: Float) {
        musicView.itemViewData.durationEnd = (durationEnd.toInt())
        autoMoveCollision()
    }
    /**
     * Asks the manager to move the item down if its new range overlaps another, then selects it
     * again by key to refresh its state.
     */
    private fun autoMoveCollision() {
        managerCustomViewItemInTimeLine?.autoMoveBottomIfCollision(itemCustomViewSelected!!.itemViewData.keyInHasMap)
        itemCustomViewSelected!!.onItemIsSelected(itemCustomViewSelected!!.itemViewData.keyInHasMap)
    }
    /**
     * Stores durationStart as whole ms (fraction dropped), then resolves collisions.
     */
    private fun updateItemMusicStart(musicView: CustomViewItemMusic, durationStart: Float) {
        musicView.itemViewData.durationStart = (durationStart.toInt())
        autoMoveCollision()
    }

    /**
     * Grows the border leftward by distance and sets the start to frame 0, keeping the right edge
     * fixed.
     */
    private fun updateVideoStart(widthOld: Int, distance: Int) {
        val oldWidth = widthOld + distance
        layoutRootViewBorderItemPhoto?.layoutParams?.width = (oldWidth)
        itemCustomViewSelected?.itemViewData!!.startIndexFrame =
            0
        layoutRootViewBorderItemPhoto?.let {
            val oldPosX = it.translationX
            val newPosX = oldPosX - distance
            it.translationX = newPosX
        }
        layoutRootViewBorderItemPhoto?.requestLayout()
        update()
    }

    /**
     * Grows the border rightward by distance and sets the end to the video's last frame.
     */
    private fun updateVideoEnd(widthOld: Int, distance: Int) {
        val oldWidth = widthOld + distance
        layoutRootViewBorderItemPhoto?.layoutParams?.width = (oldWidth)
        itemCustomViewSelected?.itemViewData!!.endIndexFrame =
            CustomViewMain.totalFrame
        layoutRootViewBorderItemPhoto?.requestLayout()
        update()
    }

    /**
     * Grows the border leftward by distance; the item's start becomes one frame before the left
     * clip's start, never below 0.
     */
    private fun updatePhotoStart(widthOld: Int, distance: Int) {
        val oldWidth = widthOld + distance
        layoutRootViewBorderItemPhoto?.layoutParams?.width = (oldWidth)
        // A left clip starting at frame 0 or 1 has its own start frame set to 0.
        if ((itemPhotoLeft?.itemPhotoData?.startIndexFrame ?: 0) - 1 <= 0) {
            itemPhotoLeft?.itemPhotoData?.startIndexFrame = 0
        }
        itemCustomViewSelected?.itemViewData!!.startIndexFrame =
            ((itemPhotoLeft?.itemPhotoData?.startIndexFrame ?: 0) - 1).coerceAtLeast(0)
        layoutRootViewBorderItemPhoto?.let {
            val oldPosX = it.translationX
            val newPosX = oldPosX - distance
            it.translationX = newPosX
        }
        layoutRootViewBorderItemPhoto?.requestLayout()
        update()
    }

    /**
     * Grows the border rightward by distance and sets the item's end to one frame past the right
     * clip's end; itemPhotoRight must have data.
     */
    private fun updatePhotoEnd(widthOld: Int, distance: Int) {
        val oldWidth = widthOld + distance
        layoutRootViewBorderItemPhoto?.layoutParams?.width = (oldWidth)
        val itemViewData = itemCustomViewSelected?.itemViewData!!
        itemViewData.endIndexFrame = (itemPhotoRight?.itemPhotoData?.endIndexFrame!! + 1)
        layoutRootViewBorderItemPhoto?.requestLayout()
        update()
    }


    /**
     * Clears the snapshot and both limits so the next gesture starts fresh, then tells listeners
     * the gesture ended.
     */
    private fun touchUp(isBtnLeftUp: Boolean, isBtnRightUp: Boolean) {

        isInitPointTouchDown = false
        pointTouchDown = PointF(0f, 0f)
        limitWidth = 0f
        limitPx = 0f
        // The touch mask follows the border only here and in onItemSelected and
        // notificationUpdate, not on each move.
        updateTranslateViewTouch()
        onTouchUp.invoke()
    }

    /**
     * Reports item-space position and inner width: with 1080px screen, 40px handles, translation
     * 600 and width 380, it sends (100, 300).
     */
    fun update() {
        val positionX =
            layoutRootViewBorderItemPhoto!!.translationX + widthViewLeftRightTouch - SCREEN.width / 2
        val width = (layoutRootViewBorderItemPhoto!!.layoutParams.width - widthViewLeftRightTouch * 2).toInt()
        onUpdate.invoke(positionX, width)
    }

    /**
     * Finds the border views inside the parent layout and registers this instance as the touch
     * listener of both handles.
     */
    init {
        layoutParentViewBorderItemCustomViewTimeLine =
            mainEditorActivity.findViewById(R.id.layoutParentViewBorderItemCustomViewTimeLine)
        // The border that every drag and snap resizes and moves; the mask is copied from it.
        layoutRootViewBorderItemPhoto =
            layoutParentViewBorderItemCustomViewTimeLine?.findViewById(R.id.layoutRootViewBorderItemSticker)
        viewBorderStart =
            layoutParentViewBorderItemCustomViewTimeLine?.findViewById(R.id.viewBorderStart)
        viewBorderEnd =
            layoutParentViewBorderItemCustomViewTimeLine?.findViewById(R.id.viewBorderEnd)
        rootLayoutMaskForTouch =
            layoutParentViewBorderItemCustomViewTimeLine?.findViewById(R.id.rootLayoutMaskForTouchSticker)
        btnLeftMask = rootLayoutMaskForTouch?.findViewById(R.id.btnLeftMask)
        btnRightMask = rootLayoutMaskForTouch?.findViewById(R.id.btnRightMask)

        btnLeftMask?.setOnTouchListener(this)
        btnRightMask?.setOnTouchListener(this)

        txtDuration = layoutParentViewBorderItemCustomViewTimeLine?.findViewById(R.id.txtDuration)

        // Starts hidden and sets both handle widths to widthViewLeftRightTouch.
        mainEditorActivity.runOnUiThread {
            layoutParentViewBorderItemCustomViewTimeLine?.visibility = View.GONE
            btnLeftMask?.layoutParams?.width = widthViewLeftRightTouch.toInt()
            btnRightMask?.layoutParams?.width = widthViewLeftRightTouch.toInt()
        }

        // The companion callback only reaches this instance through a WeakReference; each new
        // instance replaces the callback.
        val managerRef = WeakReference(this)
        // Keeps the parent as wide as the content width plus one screen width, matching
        // updateTranslateFollowItem.
        onSaveWidthLayoutContainerListPhotoChange = {
            managerRef.get()?.layoutParentViewBorderItemCustomViewTimeLine?.layoutParams?.width =
                (CustomTimelineVideo.saveWidthLayoutContainerListPhotoChange + SCREEN.width)

            managerRef.get()?.layoutParentViewBorderItemCustomViewTimeLine?.requestLayout()
        }

        backGroundPopupWindow = mainEditorActivity.backgroundTimeline

    }

    /**
     * Throws if the parent layout was not found in init.
     */
    fun isShow(): Boolean {
        return layoutParentViewBorderItemCustomViewTimeLine!!.visibility == View.VISIBLE
    }

    /**
     * Acts only if the border is visible: hides it, restores item alpha, turns preview off and
     * restores the selected item's corners.
     */
    fun hide() {
        mainEditorActivity.runOnUiThread {
            if (layoutParentViewBorderItemCustomViewTimeLine!!.visibility == View.VISIBLE) {
                layoutParentViewBorderItemCustomViewTimeLine?.visibility = View.GONE
                mainEditorActivity.managerText?.lowAlphaForItemUnSelected(1)
                CustomViewMain.setPreview(false)
                itemCustomViewSelected?.setRadiusDefault()

            }
        }
    }

    /**
     * Moves the border onto a newly selected item; the previous item's corners are restored first.
     */
    fun onItemSelected(
        managerCustomViewItemInTimeLineParam: ManagerCustomViewItemInTimeLine,
        item: CustomViewItem,
        heightLayoutParent: Int
    ) {
        managerCustomViewItemInTimeLine = managerCustomViewItemInTimeLineParam
        itemCustomViewSelected?.setRadiusDefault()
        itemCustomViewSelected = item
        MyLog.d("CustomViewItemMusicID", "CustomViewItemMusicID onItemSelected = ${item.itemViewData.keyInHasMap}")
        mainEditorActivity.runOnUiThread {
            // Theme music items get no visible border edges and their handles stop taking touches.
            if (item is CustomViewItemMusic && item.itemViewData.isFromTheme) {
                viewBorderStart?.visibility = View.INVISIBLE
                viewBorderEnd?.visibility = View.INVISIBLE
                isAlloBtnLeftRightTouch = false
            } else {
                viewBorderStart?.visibility = View.VISIBLE
                viewBorderEnd?.visibility = View.VISIBLE
                isAlloBtnLeftRightTouch = true
            }
            layoutParentViewBorderItemCustomViewTimeLine?.visibility = View.VISIBLE
        }
        // Positions the border first, then copies its bounds to the touch mask; both steps run
        // through runOnUiThread.
        updateTranslateFollowItem(item, heightLayoutParent)
        updateTranslateViewTouch()
    }

    /**
     * Copies the item's new frame range into the current data of the controller for its type; the
     * sticker, frame and text paths need that controller's current item to be non-null, and other
     * types change nothing.
     */
    private fun checkItemCurrent(item: CustomViewItem) {
        when (item.type) {
            ManagerCustomViewItemInTimeLine.Type.STICKER -> {
                updateSticker(
                    (mainEditorActivity.customViewMain.controllerSticker.itemStickerCurrent!!.itemStickerData)
                )
            }

            ManagerCustomViewItemInTimeLine.Type.FRAME -> {
                updateSticker(
                    (mainEditorActivity.customViewMain.controllerFrames.itemStickerCurrent!!.itemStickerData)
                )
            }

            ManagerCustomViewItemInTimeLine.Type.EFFECT -> {
                mainEditorActivity.customViewMain.controllerVideoEffects?.itemEffectCurrent?.let {
                    updateEffect(it.itemEffectData)
                }
            }

            ManagerCustomViewItemInTimeLine.Type.TEXT -> {
                updateSticker(
                    (mainEditorActivity.customViewMain.controllerTextSticker.itemStickerCurrent!!.itemStickerData)
                )
            }

            else -> {}
        }
    }

    /**
     * Writes the selected item's start and end frames into the sticker data, then resolves
     * collisions.
     */
    private fun updateSticker(itemStickerData: ItemStickerData) {
        itemStickerData.startIndexFrame = (itemCustomViewSelected!!.itemViewData.startIndexFrame)
        itemStickerData.endIndexFrame = (itemCustomViewSelected!!.itemViewData.endIndexFrame)
        autoMoveCollision()
    }

    /**
     * Same as updateSticker, for effect data.
     */
    private fun updateEffect(itemEffectData: ItemEffectData) {
        itemEffectData.startIndexFrame = (itemCustomViewSelected!!.itemViewData.startIndexFrame)
        itemEffectData.endIndexFrame = (itemCustomViewSelected!!.itemViewData.endIndexFrame)
        autoMoveCollision()
    }

    /**
     * Only logs, for the touch mask.
     */
    override fun onClick(view: View) {
        if (view == rootLayoutMaskForTouch) {
            MyLog.d(tag, "rootLayoutMaskForTouch click")
        }
    }

    /**
     * Only logs, and returns true so the long click is always consumed.
     */
    override fun onLongClick(view: View): Boolean {
        if (view == rootLayoutMaskForTouch) {
            MyLog.d(tag, "rootLayoutMaskForTouch onLongClick")
        }
        return true
    }

    /**
     * Shifts the whole border layer up by the vertical scroll so it stays over its item.
     */
    fun onScrollYChangeListener(scrollY: Int) {
        mainEditorActivity.runOnUiThread {
            layoutParentViewBorderItemCustomViewTimeLine?.translationY = -scrollY.toFloat()
        }
    }

    /**
     * Places the border around the item: x = item translation + half screen - handle, width = item
     * width + two handles, same y and height.
     */
    private fun updateTranslateFollowItem(
        item: CustomViewItem,
        heightLayoutParent: Int
    ) {
        mainEditorActivity.runOnUiThread {
            layoutParentViewBorderItemCustomViewTimeLine?.layoutParams?.width =
                (CustomTimelineVideo.saveWidthLayoutContainerListPhotoChange + SCREEN.width)
            layoutParentViewBorderItemCustomViewTimeLine?.layoutParams?.height = (heightLayoutParent)
            item.removeRadius()
            // With a 1080px screen, 40px handles and item x 100, the border sits at 600.
            var posX = item.viewRoot!!.translationX + SCREEN.width / 2 - widthViewLeftRightTouch
            var posY = item.viewRoot!!.translationY
            var width = widthViewLeftRightTouch * 2
            var height = 0
            // Without layout params the border is only the two handles wide and 0 high.
            if (item.viewRoot!!.layoutParams != null)  {
                width = item.viewRoot!!.layoutParams.width + widthViewLeftRightTouch * 2
                height = item.viewRoot!!.layoutParams.height
            }

            layoutRootViewBorderItemPhoto?.translationX = posX
            layoutRootViewBorderItemPhoto?.translationY = posY
            layoutRootViewBorderItemPhoto?.layoutParams?.width = width.toInt()
            layoutRootViewBorderItemPhoto?.layoutParams?.height = height
            layoutRootViewBorderItemPhoto?.requestLayout()
        }
    }

    /**
     * Copies the border's position and size onto the touch mask so the handles sit on its edges.
     */
    private fun updateTranslateViewTouch() {
        mainEditorActivity.runOnUiThread {
            rootLayoutMaskForTouch?.translationX = layoutRootViewBorderItemPhoto!!.translationX
            rootLayoutMaskForTouch?.translationY = layoutRootViewBorderItemPhoto!!.translationY
            rootLayoutMaskForTouch?.layoutParams?.width =
                layoutRootViewBorderItemPhoto?.layoutParams?.width!!
            rootLayoutMaskForTouch?.layoutParams?.height =
                layoutRootViewBorderItemPhoto?.layoutParams?.height!!

            rootLayoutMaskForTouch?.requestLayout()
        }
    }


    /**
     * Sends each handle's events to its handler and consumes them; it passes events on only when
     * touch is disabled or arguments are null.
     */
    override fun onTouch(view: View?, motionEvent: MotionEvent?): Boolean {
        if (view == null || motionEvent == null || !isAlloBtnLeftRightTouch) return false
        if (view == btnLeftMask) {
            handleOnTouchLeftMask(motionEvent)
        } else if (view == btnRightMask) {
            handleOnTouchRightMask(motionEvent)
        }
        return true
    }

    /**
     * Realigns the border and mask after the selected item moves elsewhere, using the item's
     * stored parent height; nothing happens without a selection.
     */
    fun notificationUpdate() {
        if (itemCustomViewSelected != null) {
            updateTranslateFollowItem(
                itemCustomViewSelected!!,
                itemCustomViewSelected!!.heightLayoutParent
            )
            updateTranslateViewTouch()
        }
    }

    companion object {
        /**
         * Called when the content width in saveWidthLayoutContainerListPhotoChange changes; init
         * replaces it with a resize of the border layer.
         */
        var onSaveWidthLayoutContainerListPhotoChange: () -> Unit = {}
    }
}
