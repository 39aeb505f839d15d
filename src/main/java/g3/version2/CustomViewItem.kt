/*
 * Represents one draggable item on a multi-row timeline. It wraps an inflated CardView and a
 * separate touch mask view, maps horizontal pixel offsets to frame indices, and snaps vertical
 * offsets to row tops. In idle mode, a tap on the mask reports selection or unselection. A long
 * click locks scrolling and swaps the mask's click listeners for this touch listener, so MOVE
 * events drag the card with clamping and row snapping. On UP or CANCEL the manager checks for a
 * collision: a free spot commits the position and recomputes the frame range, while a collision
 * animates the card back to where it started. Afterwards the click listeners return and scrolling
 * unlocks. The companion's heightItem and totalRow are shared by every instance, alongside statics
 * from CustomTimelineVideo and CustomViewMain. viewRoot must be set before any touch or layout
 * call, because many paths dereference it with !!.
 */
package g3.version2

import android.animation.Animator
import android.animation.AnimatorListenerAdapter
import android.animation.ObjectAnimator
import android.annotation.SuppressLint
import android.graphics.Path
import android.graphics.Point
import android.graphics.PointF
import android.os.Handler
import android.util.Log
import android.view.MotionEvent
import android.view.View
import android.view.View.OnAttachStateChangeListener
import android.view.View.OnClickListener
import android.view.View.OnLongClickListener
import android.view.View.OnTouchListener
import android.view.View.X
import android.view.View.Y
import androidx.cardview.widget.CardView
import g3.version2.CustomTimelineVideo.Companion.horizontalScrollView
import g3.version2.CustomTimelineVideo.Companion.maxHorizontal
import g3.version2.CustomTimelineVideo.Companion.onLockScroll
import g3.version2.CustomTimelineVideo.Companion.onUnLockScroll
import g3.version2.CustomTimelineVideo.Companion.saveWidthLayoutContainerListPhotoChange
import g3.version2.CustomTimelineVideo.Companion.scrollView
import g3.version2.CustomTimelineVideo.Companion.widthOneFrame
import g3.version2.other.ManagerCustomViewItemInTimeLine
import g3.version2.other.ManagerCustomViewItemInTimeLine.Type
import g3.version2.saveproject.itemData.ItemViewData
import g3.videoeditor.R
import g3.videoeditor.activity.MainEditorActivity
import g3.videoeditor.customView.CustomViewMain
import g3.videoeditor.customView.CustomViewMain.Companion.totalFrame
import kotlin.math.roundToInt
import lib.mylibutils.MyLog
import zensaria.util.ExtraUtils
import zensaria.util.SCREEN
import g3.videoeditor.AppConfig

/**
 * The instance is itself the listener for the mask's touch, click and long click, and for
 * attach-state changes of viewRoot, whose two callbacks are empty.
 */
open class CustomViewItem(
        private val mainEditorActivity: MainEditorActivity,
        private val managerCustomViewItemInTimeLine: ManagerCustomViewItemInTimeLine,
        open var type: Type
) : OnTouchListener, OnLongClickListener, OnClickListener, OnAttachStateChangeListener {
    val tag = "CustomViewItem"
    var itemViewData = ItemViewData()
    /**
     * Each callback receives itemViewData.keyInHasMap. The defaults do nothing until the owner
     * assigns them.
     */
    var onItemIsSelected: (keyInHashMap: Long) -> Unit = {}
    var onItemUnSelected: (keyInHashMap: Long) -> Unit = {}
    /**
     * Fired from updateIndexFrameStartEnd after endIndexFrame has been clamped to totalFrame.
     */
    var onCallBackForIndexFrameStartAndEndChange: (start: Int, end: Int) -> Unit = { start, end -> }
    /**
     * Corner radius of 3dp converted to pixels. onClick also compares the card's current radius
     * against this value to choose between select and unselect.
     */
    var radius = ExtraUtils.convertDpToPixel(3f, mainEditorActivity)
    /**
     * Each assignment inflates a fresh mask, whose own setter registers the click listeners. It
     * then looks up cardView and viewMaskSelected inside the new root and starts the selected
     * overlay hidden. The mask is inflated without a parent here.
     */
    var viewRoot: CardView? = null
        set(viewRoot) {
            field = viewRoot
            viewMaskForTouch = View.inflate(mainEditorActivity, R.layout.layout_mask_for_touch_sticker, null)
            this.viewRoot?.addOnAttachStateChangeListener(this)
            cardView = this.viewRoot?.findViewById(R.id.cardView)
            cardView?.radius = radius
            viewMaskSelected = this.viewRoot?.findViewById(R.id.viewMaskSelected)
            viewMaskSelected?.visibility = View.GONE
        }
    /**
     * Offset the card is being dragged to. MOVE recomputes it and UP reads it for the collision
     * check.
     */
    var translateCurrent = PointF(0f, 0f)
    /**
     * Finger position in mask coordinates at the start of the gesture.
     */
    var pointTouchDown = PointF(0f, 0f)
    /**
     * Root translation captured at the start of the drag. It is the base for MOVE offsets and the
     * return target after a collision.
     */
    var saveTranslate = PointF(0f, 0f)
    /**
     * Root width (x) and height (y) at the start of the drag, used by limitPxPy.
     */
    var saveLayoutparam = Point(0, 0)
    private var isUpdateWidthInThread = false
    /**
     * Loop flag for the startThread worker. ACTION_UP clears it, which ends the loop after its
     * current sleep.
     */
    var isRun = true
    /**
     * With these values the worker moves scrollX by 20 px every 20 ms. distanceAutoScroll holds
     * the target scrollX, and the two flags are set by checkAutoScroll.
     */
    var timeThreadSleep = 20L
    val speedAutoScroll = 20
    var distanceAutoScroll = 0
    var autoMoveLeft = false
    var autoMoveRight = false
    var thread: Thread? = null
    /**
     * Replacing the mask re-registers the click and long-click listeners on the new view.
     */
    var viewMaskForTouch: View? = null
        set(viewMaskForTouch) {
            field = viewMaskForTouch
            registerClick()
        }
    var viewMaskSelected: View? = null
    var cardView: CardView? = null
    /**
     * At radius 0, a tap on the mask takes the onItemUnSelected branch of onClick.
     */
    fun removeRadius() {
        cardView?.radius = 0F
        cardView?.requestLayout()
    }

    fun setRadiusDefault() {
        cardView?.radius = radius
        cardView?.requestLayout()
    }

    private fun handleOnTouchLeftMask(motionEvent: MotionEvent) {}
    private fun handleOnTouchRightMask(motionEvent: MotionEvent) {}
    /**
     * Receives events only between onLongClick and the drop, because registerClick detaches this
     * touch listener again.
     */
    private fun handleOnTouchMask(motionEvent: MotionEvent?) {
        when (motionEvent?.action) {
            // initTouchDown records the origin only once per gesture, guarded by isTouchDown.
            MotionEvent.ACTION_DOWN -> initTouchDown(motionEvent!!)
            MotionEvent.ACTION_UP, MotionEvent.ACTION_CANCEL -> {
                mainEditorActivity.runOnUiThread {
                    viewMaskSelected?.visibility = View.GONE
                    viewRoot?.translationZ = 0f
                    viewRoot?.requestLayout()
                }
                // If no DOWN or MOVE reached this handler, the current root translation serves as
                // both the saved and the current offset, so the drop resolves in place.
                if (!isTouchDown) {
                    saveTranslate = pointCurrent
                    translateCurrent = PointF(saveTranslate.x, saveTranslate.y)
                }
                isTouchDown = false
                isRun = false
                // The manager decides whether translateCurrent overlaps another item. null means
                // the spot is free.
                val rowCollision = managerCustomViewItemInTimeLine.isCollision(this, translateCurrent)
                when (rowCollision) {
                    null -> {
                        mainEditorActivity.runOnUiThread {
                            // The mask only follows the card here, on a successful drop. The frame
                            // range is then derived from the new x.
                            viewMaskForTouch!!.translationX = translateCurrent.x
                            viewMaskForTouch!!.translationY = translateCurrent.y
                            updateIndexFrameStartEnd(translateCurrent.x)
                            onItemIsSelected(itemViewData.keyInHasMap)
                        }
                        managerCustomViewItemInTimeLine.onCallBackForGetMaxWidth()

                    }
                    else -> { // không cho drag qua 1 row bị va chạm
                        // ObjectAnimator with the X and Y properties moves the card along this
                        // straight path from the drop point back to the saved offset over 200 ms.
                        val path = Path()
                        path.moveTo(translateCurrent.x, translateCurrent.y)
                        path.lineTo(saveTranslate.x, saveTranslate.y)
                        val fullNameProperty = X
                        val animator = ObjectAnimator.ofFloat(viewRoot, fullNameProperty, Y, path)
                        animator.addListener(object : AnimatorListenerAdapter() {
                            override fun onAnimationEnd(animation: Animator) {
                                super.onAnimationEnd(animation)
                                mainEditorActivity.runOnUiThread {
                                    // Re-applies the saved translation at the end, so the card
                                    // rests exactly at its pre-drag offset.
                                    viewRoot?.translationX = saveTranslate.x
                                    viewRoot?.translationY = saveTranslate.y
                                    viewRoot?.requestLayout()
                                    MyLog.d("translateCurrent", "translateCurrent.x 2 = ${viewRoot?.translationX}")
                                    onItemIsSelected(itemViewData.keyInHasMap)
                                }
                            }
                        })
                        animator.duration = 200
                        animator.start()
                    }
                }
                // Returns the mask to idle mode, so the next drag needs another long click.
                registerClick()
                onUnLockScroll()
            }
            // The new offset is the saved translation plus finger travel. The mask is not moved
            // during MOVE, so the delta is measured in a fixed frame. Example: saveTranslate.x
            // 100, touch-down x 30 and move x 80 give translateCurrent.x 150.
            MotionEvent.ACTION_MOVE -> {
                // The touch listener is attached mid-gesture by onLongClick, so the DOWN may have
                // been consumed already. In that case the first MOVE becomes the origin.
                initTouchDown(motionEvent!!)
                val distanceX = motionEvent.x - pointTouchDown.x
                val distanceY = motionEvent.y - pointTouchDown.y
                translateCurrent = PointF(saveTranslate.x + distanceX, saveTranslate.y + distanceY)
                // Clamps to the container first, then snaps y to the top of its row.
                limitPxPy()
                translateCurrent.y = getIndexRowByPy(translateCurrent.y)
                autoScrollVertical()
                mainEditorActivity.runOnUiThread {
                    viewRoot?.translationX = translateCurrent.x
                    viewRoot?.translationY = translateCurrent.y
                    viewRoot?.requestLayout()
                    MyLog.d("translateCurrent", "translateCurrent.x = ${viewRoot?.translationX}")
                }
                MyLog.d(tag, "translateCurrent.x = $distanceX")
            }
            else -> return
        }
    }

    // top of the row containing pY, or 0 when pY lies outside every row
    private fun getIndexRowByPy(pY: Float): Float {
        var indexRow = 0f
        // Rows span heightItem pixels each. Example: heightItem 50 and pY 120 fall in row 2,
        // giving 100. A pY at or beyond totalRow*heightItem gives 0.
        for (i in 0 until totalRow) {
            val begin = i * heightItem.toFloat()
            val end: Float = begin + heightItem
            if (begin <= pY && pY < end) {
                indexRow = begin
                break
            }
        }
        return indexRow
    }

    /**
     * Scrolls one row down when the snapped top passes the last fully visible row (scrollY +
     * viewport height − heightItem), or one row up when it is above scrollY, floored at 0.
     * Example: scrollY 0, height 300 and heightItem 50 give a threshold of 250, so y 300 moves
     * scrollY to 50. isNextScroll limits this to one step per second.
     */
    private fun autoScrollVertical() {
        val currentIndexRowInScrollY: Int = scrollY + scrollView!!.height - heightItem
        if (translateCurrent.y > currentIndexRowInScrollY && !isNextScroll) {
            setNextScroll(true)
            scrollY += heightItem
            LockableScrollView.scrollY = scrollY
        } else if (translateCurrent.y < scrollY && !isNextScroll) {
            setNextScroll(true)
            scrollY = scrollY - heightItem
            if (scrollY <= 0) {
                scrollY = 0
            }
            LockableScrollView.scrollY = scrollY
        }
    }

    /**
     * Snapshot of scrollView.scrollY taken at touch-down, then stepped by autoScrollVertical and
     * pushed to LockableScrollView.scrollY.
     */
    var scrollY = 0
    private var isNextScroll = false

    /**
     * Handler() binds to the calling thread's Looper. The reset to false is posted there after
     * 1000 ms.
     */
    private fun setNextScroll(nextScroll: Boolean) {
        isNextScroll = nextScroll
        if (isNextScroll) {
            val handlerSetNextScroll = Handler()
            handlerSetNextScroll.postDelayed({ isNextScroll = false }, 1000)
        }
    }

    /**
     * Set by the first DOWN or MOVE of a drag and cleared on UP or CANCEL.
     */
    var isTouchDown = false
    /**
     * Estimates the finger's on-screen x as the saved translation minus horizontal scroll, plus
     * the touch x (plus the mask width when isRight), plus distanceX and half the screen width.
     * Above 90% of the screen width it flags right; below 10% it flags left. Example: a screen
     * width of 1000 gives thresholds of 900 and 100.
     */
    private fun checkAutoScroll(distanceX: Float, isRight: Boolean) {
        val currentPx = saveTranslate.x - horizontalScrollView!!.scrollX + (if (isRight) pointTouchDown.x + viewMaskForTouch!!.layoutParams.width else pointTouchDown.x) + distanceX + SCREEN.width / 2
        val thickScreenWith = SCREEN.width / 100.0f
        val maxWithScreenScroll = thickScreenWith * 90
        val minWithScreenScroll = thickScreenWith * 10
        if (currentPx > maxWithScreenScroll) {
            autoMoveRight = true
            autoMoveLeft = false
        } else if (currentPx < minWithScreenScroll) {
            autoMoveRight = false
            autoMoveLeft = true
        } else {
            autoMoveRight = false
            autoMoveLeft = false
        }
    }

    @SuppressLint("ClickableViewAccessibility")
    open fun initTouchDown(motionEvent: MotionEvent) {
        if (!isTouchDown) {
            isTouchDown = true
            pointTouchDown = PointF(motionEvent.x, motionEvent.y)
            saveTranslate = PointF(viewRoot!!.translationX, viewRoot!!.translationY)
            saveLayoutparam = Point(viewRoot!!.layoutParams.width, viewRoot!!.layoutParams.height)
            scrollY = scrollView!!.scrollY
            mainEditorActivity.runOnUiThread {
                viewMaskSelected?.visibility = View.VISIBLE
                val managerViewBorderOfItemInTimeLine = mainEditorActivity.managerViewBorderOfItemInTimeLine
                managerViewBorderOfItemInTimeLine?.hide()
            }
        }
    }

    /**
     * Background loop that, while isRun is true, posts one scroll step to the UI thread per tick.
     * Moving right clamps at maxHorizontal − SCREEN.width (3000 and 1000 give 2000); moving left
     * clamps at 0.
     */
    private fun startThread() {
        distanceAutoScroll = horizontalScrollView!!.scrollX
        isRun = true
        autoMoveRight = false
        autoMoveLeft = false
        thread = Thread(Runnable {
            while (isRun) {
                when {
                    autoMoveRight -> {
                        mainEditorActivity.runOnUiThread {
                            distanceAutoScroll += speedAutoScroll
                            val maxPosition = maxHorizontal - SCREEN.width
                            if (distanceAutoScroll >= maxPosition) {
                                distanceAutoScroll = maxPosition
                            }
                            horizontalScrollView?.scrollX = distanceAutoScroll
                        }
                    }
                    autoMoveLeft -> {
                        mainEditorActivity.runOnUiThread {
                            distanceAutoScroll -= speedAutoScroll
                            if (distanceAutoScroll <= 0) {
                                distanceAutoScroll = 0
                            }
                            horizontalScrollView?.scrollX = distanceAutoScroll
                        }
                    }
                }
                Thread.sleep(timeThreadSleep)
            }
        })
        thread!!.start()
    }

    @SuppressLint("ClickableViewAccessibility")
    private fun registerClick() {
        mainEditorActivity.runOnUiThread {
            viewMaskForTouch?.setOnTouchListener(null)
            viewMaskForTouch?.setOnClickListener(this)
            viewMaskForTouch?.setOnLongClickListener(this)
        }
    }

    override fun onViewAttachedToWindow(view: View) {}
    override fun onViewDetachedFromWindow(view: View) {}
    /**
     * A card radius different from the default radius, for example after removeRadius, reports
     * unselect; the default radius reports select.
     */
    override fun onClick(view: View?) {
        val radius = cardView?.radius

        if(radius != this.radius){
            onItemUnSelected(itemViewData.keyInHasMap)
        }
        else {
            onItemIsSelected(itemViewData.keyInHasMap)
        }
    }

    /**
     * Enters drag mode. Returning true consumes the long click, so no click follows it.
     * translationZ 1 lifts the card until the drop resets it to 0.
     */
    override fun onLongClick(view: View?): Boolean {
        MyLog.d(tag, "onLongClick")
        onLockScroll()
        viewMaskForTouch?.setOnClickListener(null)
        viewMaskForTouch?.setOnLongClickListener(null)
        viewMaskForTouch?.setOnTouchListener(this)
        mainEditorActivity.pausePreview(null, "CustomViewItem viewMaskForTouch call: LongClickListener")
        onItemIsSelected(itemViewData.keyInHasMap)
        viewRoot?.translationZ = 1f

        viewRoot?.requestLayout()
        return true
    }

    /**
     * Returns true for every event, so the mask consumes touches even when they are not handled.
     */
    override fun onTouch(view: View?, motionEvent: MotionEvent?): Boolean {
        if (view == viewMaskForTouch) {
            MyLog.d(tag, "onTouch viewMaskForTouch")
            handleOnTouchMask(motionEvent)
        }
        return true
    }

    fun setScale(scaleX: Float, scaleY: Float) {
        viewRoot!!.scaleX = scaleX
        viewRoot!!.scaleY = scaleY
    }

    /**
     * Hook for subclasses. The base item never limits.
     */
    open fun checkLimitDurationStart(pXNew: Float): Boolean {
        return false
    }

    open fun checkLimitDurationEnd(widthNew: Float): Boolean {
        return false
    }

    /**
     * Writes to itemViewData only when the row actually changes.
     */
    var indexRowCurrent: Int
        get() = itemViewData.indexRowCurrent
        set(indexRowCurrent) {
            if (itemViewData.indexRowCurrent == indexRowCurrent) {
                return
            }
            itemViewData.indexRowCurrent = indexRowCurrent

        }

    /**
     * The getter overwrites translateCurrent with the root's live translation whenever viewRoot
     * exists. The setter requires a non-null viewRoot.
     */
    var pointCurrent: PointF
        get() {
            if (viewRoot != null) {
                translateCurrent = PointF(viewRoot!!.translationX, viewRoot!!.translationY)
            }
            return translateCurrent
        }
        set(pointNew) {
            translateCurrent = PointF(pointNew.x, pointNew.y)
            viewRoot!!.translationX = translateCurrent.x
            viewRoot!!.translationY = translateCurrent.y
            viewRoot?.requestLayout()
        }

    /**
     * Keeps the card inside the container. Example: container width 1000, item width 200 and x 900
     * give x 800. If heightLayoutParent is still 0, y becomes minus the item height, and row
     * snapping then maps that to 0.
     */
    private fun limitPxPy() {
        // giới hạn lại px
        if (translateCurrent.x < 0) {
            translateCurrent.x = 0f
        }
        if (translateCurrent.x + saveLayoutparam.x > saveWidthLayoutContainerListPhotoChange) {
            translateCurrent.x = (saveWidthLayoutContainerListPhotoChange - saveLayoutparam.x).toFloat()
        }
        if (translateCurrent.y < 0) {
            translateCurrent.y = 0f
        }
        if (translateCurrent.y + saveLayoutparam.y > heightLayoutParent) {
            translateCurrent.y = heightLayoutParent - saveLayoutparam.y.toFloat()
        }
    }

    var heightLayoutParent = 0
    fun showLayoutMask() {
        mainEditorActivity.runOnUiThread( {
        onItemIsSelected(itemViewData.keyInHasMap)
        })
    }

    companion object {
        /**
         * Shared by all items: row height in pixels and number of rows, read by row snapping and
         * vertical auto scroll.
         */
        var heightItem = 0
        var totalRow = 1
        /**
         * Proportional mapping. Example: container width 1000 and totalFrame 250 put frame 50 at
         * 200 px. Returns 0 when there are no frames.
         */
        fun getPxFromIndexFrame(indexFrame: Int): Int {
            return if (totalFrame <= 0) {
                0
            } else (saveWidthLayoutContainerListPhotoChange.toFloat() / totalFrame * indexFrame).roundToInt()
        }

        /**
         * Inverse of getPxFromIndexFrame: 200 px maps back to frame 50 in the same setup. Returns
         * 0 when the container width is not positive.
         */
        fun getIndexFrameFromPx(pX: Float): Int {
            return if (saveWidthLayoutContainerListPhotoChange <= 0) {
                0
            } else (pX * totalFrame / saveWidthLayoutContainerListPhotoChange).roundToInt()
        }
    }

    /**
     * Keeps the mask width equal to the root width on the UI thread.
     */
    fun setWidthViewRoot(widthNew: Int) {
        mainEditorActivity.runOnUiThread {
            viewRoot?.layoutParams?.width = widthNew
            viewRoot?.requestLayout()
            viewMaskForTouch?.layoutParams?.width = viewRoot!!.layoutParams.width
            viewMaskForTouch?.requestLayout()
        }
    }

    /**
     * Moves the root and the mask together so they stay aligned.
     */
    fun translateToPx(pX: Float) {
        mainEditorActivity.runOnUiThread {
            viewRoot?.translationX = pX
            viewRoot?.requestLayout()
            viewMaskForTouch?.translationX = pX
            viewMaskForTouch?.requestLayout()
            MyLog.d("duplicateTextSticker", "translateToPx = $pX")
        }
    }

    /**
     * Builds a plain CustomViewItem with the argument's type. The row indexes and translateCurrent
     * are copied from this instance, and translateCurrent is the same PointF object. The copy has
     * no viewRoot until initLayout or the setter runs.
     */
    fun clone(customViewItemSticker: CustomViewItem?): CustomViewItem? {
        customViewItemSticker ?: run {
            Log.e("CustomViewItemSticker", "clone object null")
            return null
        }
        val customViewItemSticker2 = CustomViewItem(mainEditorActivity, managerCustomViewItemInTimeLine, customViewItemSticker.type)
        customViewItemSticker2.itemViewData.indexRowCurrent = itemViewData.indexRowCurrent
        customViewItemSticker2.itemViewData.indexRowPrevious = itemViewData.indexRowPrevious
        customViewItemSticker2.translateCurrent = translateCurrent
        return customViewItemSticker2
    }

    /**
     * Derives the frame range from the left edge and width. Example: pX 200 and width 100 with
     * container 1000 and totalFrame 250 give start 50 and end 75. If the resulting time exceeds
     * durationEnd − durationStart, durationEnd is extended by the difference. The duration is
     * never shortened.
     */
    fun updateIndexFrameStartEnd(pX: Float) {
        itemViewData.startIndexFrame = getIndexFrameFromPx(pX)
        itemViewData.endIndexFrame = getIndexFrameFromPx(pX + viewRoot?.layoutParams!!.width)

        if (itemViewData.endIndexFrame > CustomViewMain.totalFrame) {
            itemViewData.endIndexFrame = CustomViewMain.totalFrame
        }
        onCallBackForIndexFrameStartAndEndChange(itemViewData.startIndexFrame,itemViewData.endIndexFrame)
        val timeCurrent = ((itemViewData.endIndexFrame - itemViewData.startIndexFrame) * AppConfig.FPS_TIME).toInt()
        val aa = itemViewData.durationEnd - itemViewData.durationStart
        if (timeCurrent > aa){
            MyLog.d(tag, "A Cần update lại time duration end itemViewData.durationEnd = ${itemViewData.durationEnd}")
            var veloCityDuration = timeCurrent -aa
            itemViewData.durationEnd += veloCityDuration
            MyLog.d(tag, "B Cần update lại time duration end itemViewData.durationEnd = ${itemViewData.durationEnd}")
        }
        MyLog.d(tag, "updateIndexFrameStartEnd indexFrameStart = ${(itemViewData.startIndexFrame)} \t indexFrameEnd = ${(itemViewData.endIndexFrame)}")
    }

    /**
     * Applies the same visibility to the card and its mask.
     */
    fun setVisibility(visible: Int) {
        viewRoot?.visibility = visible
        viewMaskForTouch?.visibility = visible
    }

    /**
     * Rebuilds width and position from the stored frames. Example: 25 frames × widthOneFrame 4
     * gives width 100, and the start frame sets translationX on both views.
     */
    fun updateWidthWhenWidthOneFrameChange() {
        mainEditorActivity.runOnUiThread {
            var widthNew = (itemViewData.endIndexFrame - itemViewData.startIndexFrame) * widthOneFrame
            var pX = getPxFromIndexFrame(itemViewData.startIndexFrame)
            viewRoot?.layoutParams?.width = widthNew
            viewRoot?.translationX = pX.toFloat()
            viewRoot?.requestLayout()
            viewMaskForTouch?.layoutParams?.width = viewRoot!!.layoutParams.width
            viewMaskForTouch?.translationX = pX.toFloat()
            viewMaskForTouch?.requestLayout()
            MyLog.d(tag, "CustomViewItemMusicID newPx = $pX \t viewRoot?.translationX = ${viewRoot?.translationX}")
            MyLog.d(tag, "CustomViewItemMusicID itemViewData.endIndexFrame = ${itemViewData.endIndexFrame}")
            MyLog.d(tag, "CustomViewItemMusicID widthNew = $widthNew")
            MyLog.d(tag, "CustomViewItemMusicID this.javaClass = ${this.javaClass}")
        }

    }

    /**
     * The inflated layout root must be a CardView, otherwise the cast throws. The assignment runs
     * the viewRoot setter.
     */
    fun initLayout(idLayout:Int) {
        viewRoot = View.inflate(mainEditorActivity, idLayout, null) as CardView
    }

    /**
     * Detaches all three mask listeners, so the item ignores taps and drags until registerClick
     * runs again.
     */
    fun unRegisterOnTouchListener() {
        viewMaskForTouch?.setOnTouchListener(null)
        viewMaskForTouch?.setOnClickListener(null)
        viewMaskForTouch?.setOnLongClickListener(null)
    }
}
