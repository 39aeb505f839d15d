/*
 * Runs the editor timeline's row of clip views and the border overlay whose left and right handles
 * let the user drag a selected clip's edges to change its duration. The constructor looks up the
 * views, inflates the clip row and installs the shared companion callbacks for click, long click,
 * hide and border refresh. A drag goes from onTouch to handleOnTouchLeftMask or
 * handleOnTouchRightMask; the first initTouchDown of a gesture captures the starting width and
 * bounds, each move clamps and previews the new width, and touchUp writes the durations before
 * autoChangeWidth rescales the timeline and unlocks scrolling. The save* fields and the companion
 * isLockUpdateTitleTime flag carry state between these steps. onLayoutChange tracks both
 * containers' widths, reports changes to the timeline and wakes threads waiting on waitObject.
 */
package g3.version2.photos

import android.graphics.PointF
import android.os.Handler
import android.view.MotionEvent
import android.view.View
import android.view.ViewGroup
import android.widget.FrameLayout
import android.widget.LinearLayout
import android.widget.TextView

import androidx.core.view.get

import g3.version2.CustomTimelineVideo.Companion.defineHeightItemPhoto
import g3.version2.CustomTimelineVideo.Companion.defineWidthItemPhoto
import g3.version2.CustomTimelineVideo.Companion.onLockScroll
import g3.version2.CustomTimelineVideo.Companion.onUnLockScroll
import g3.version2.CustomTimelineVideo.Companion.onWidthLayoutContainerListPhotoChange
import g3.version2.CustomTimelineVideo.Companion.saveWidthLayoutContainerListPhotoChange
import g3.version2.CustomTimelineVideo.Companion.widthOneFrame
import g3.videoeditor.AppConfig
import g3.videoeditor.R
import g3.videoeditor.activity.MainEditorActivity
import g3.videoeditor.customView.CustomViewMain
import g3.videoeditor.myenum.TypeProjectVideo

import kotlin.math.roundToInt

import lib.mylibutils.MyLog

import zensaria.util.ExtraUtils

class ManagerPhotos(val mainEditorActivity: MainEditorActivity) : View.OnLayoutChangeListener , View.OnTouchListener {
    val tag = ManagerPhotos::class.java.simpleName
    /**
     * Set by the first initTouchDown of a gesture so later MOVE events keep the captured start
     * values; touchUp clears it.
     */
    var isInitPointTouchDown = false
    /**
     * Last width of layoutListPhotos seen by onLayoutChange; only a different width is forwarded
     * to the timeline.
     */
    private var widthViewListPhotosOld = 0
    /**
     * Assigning a view registers this object as its layout listener, so onLayoutChange can tell
     * the two containers apart by identity.
     */
    var layoutParentListPhoto: LinearLayout? = null
        set(value) {
            field = value
            field?.addOnLayoutChangeListener(this)
        }
    private var layoutListPhotos: LinearLayout? = null
        set(value) {
            field = value
            field?.addOnLayoutChangeListener(this)
        }
    /**
     * Width in pixels proposed by the current drag; it is clamped on every move and becomes the
     * clip's width when the finger lifts.
     */
    var saveNewWidthOfItemPhoto = 0
    /**
     * Clip layout width captured at drag start; every move measures its delta from this baseline.
     */
    var saveWidthItemClipWhenTouchDown = 0
    /**
     * For a video clip, pixel width of the footage trimmed off after its end, captured at drag
     * start; zero for a photo.
     */
    var saveWidthEndItemVideoWhenTouchDown = 0
    /**
     * For a video clip, pixel width of the footage trimmed off before its start; zero for a photo.
     */
    var saveWidthStartItemVideoWhenTouchDown = 0
    /**
     * Border overlay translationX captured at drag start, used as the fixed origin while the left
     * edge moves.
     */
    var saveTranslateX = 0f
    /**
     * Smallest width a drag may produce, computed in initTouchDown.
     */
    var widthMin = 0
    var onLoadPhotoCompleted: () -> Unit = {}
    var layoutManagerClip: LinearLayout? = null
    @get:JvmName("controllerPhotosValue")
    var controllerPhotos: ControllerPhotos? = null
    fun getControllerPhotos(): ControllerPhotos? = controllerPhotos
    var viewSpaceStart : View? = null
    var layoutParentViewBorderItemPhoto : FrameLayout? = null
    var txtDurationOfItemPhoto : TextView? = null
    var layoutRootViewBorderItemPhoto : FrameLayout? = null
    var rootLayoutMaskForTouchClip : LinearLayout? = null
    var btnLeftMaskClip : LinearLayout? = null
    var btnRightMaskClip : LinearLayout? = null

    /**
     * Monitor notified in onLayoutChange whenever the outer container's width changes.
     */
    val waitObject = Object()
    var pointTouchDown = PointF(0f, 0f)
    /**
     * Id of the clip being resized; cleared in the delayed part of autoChangeWidth.
     */
    var saveIDItemPhotoWhenTouchDown = ""
    /**
     * Records which handle is active (left, right); reset to (false, false) after autoChangeWidth.
     */
    var saveTouchLeftOrRight = Pair(false, false)

    //width 2 nut touch ben trai va ben phai
    var widthViewLeftRightTouch = 0f
    /**
     * This and the next values are dp sizes converted to pixels at the end of init.
     */
    var widthTextViewDuration = 0f
    var heightTextViewDuration = 0f
    var paddingStartTextDuration = 0f
    var paddingEndTextDuration = 0f


    /**
     * The setters on layoutParentListPhoto and layoutListPhotos register the layout listener as
     * soon as each view is assigned here.
     */
    init {
        isLockUpdateTitleTime = false
        layoutParentListPhoto = mainEditorActivity.findViewById(R.id.layoutContainerListPhoto)
        layoutManagerClip = mainEditorActivity.findViewById(R.id.layoutManagerClip)

        controllerPhotos = ControllerPhotos(mainEditorActivity)
        // Inflated without a parent; addLayoutItemClipToLayoutListPhotos attaches it to
        // layoutParentListPhoto at index 1 on the first load.
        layoutListPhotos = View.inflate(mainEditorActivity, R.layout.list_photo, null) as LinearLayout
        viewSpaceStart = mainEditorActivity.findViewById(R.id.viewSpaceStart)
        layoutParentViewBorderItemPhoto = mainEditorActivity.findViewById(R.id.layoutParentViewBorderItemPhoto)
        txtDurationOfItemPhoto = layoutParentViewBorderItemPhoto?.findViewById(R.id.txtDurationOfItemPhoto)
        layoutRootViewBorderItemPhoto = layoutParentViewBorderItemPhoto?.findViewById(R.id.layoutRootViewBorderItemPhoto)
        rootLayoutMaskForTouchClip = mainEditorActivity.findViewById(R.id.rootLayoutMaskForTouchClip)
        btnLeftMaskClip = rootLayoutMaskForTouchClip?.findViewById(R.id.btnLeftMaskClip)
        btnRightMaskClip = rootLayoutMaskForTouchClip?.findViewById(R.id.btnRightMaskClip)

        //run on UI
        mainEditorActivity.synchronizedRunUiThread {
            layoutParentViewBorderItemPhoto?.visibility = View.GONE
            txtDurationOfItemPhoto?.visibility = View.GONE
            btnLeftMaskClip?.layoutParams?.width = widthViewLeftRightTouch.toInt()
            btnRightMaskClip?.layoutParams?.width = widthViewLeftRightTouch.toInt()
            btnLeftMaskClip?.setOnTouchListener(this)
            btnRightMaskClip?.setOnTouchListener(this)
            //log
            MyLog.d("btnLeftMask", "btnLeftMask = $btnLeftMaskClip")

            // Installs the tutorial hook in the shared onItemClickListener.
            listenerTutorial()

            // Places the border, handles and duration label over the clicked clip. It does nothing
            // unless the item has isShowBorder, and it moves nothing while isLockUpdateTitleTime
            // is set during a drag.
            onItemPhotoClickListener = { itemPhoto:ItemPhoto, isPreview:Boolean ->
                mainEditorActivity.synchronizedRunUiThread {
                    if (itemPhoto.isShowBorder) {
                        controllerPhotos?.showIconTransitionPrevious()
                        layoutParentViewBorderItemPhoto?.visibility = View.VISIBLE

                        // The border spans the clip plus one handle on each side: a 300 px clip
                        // with 50 px handles gets a 400 px border.
                        val widthLayout = itemPhoto.layout!!.layoutParams.width
                        val widthWait = widthLayout + widthViewLeftRightTouch * 2
                        val widthBorder = widthWait + 0
                        layoutRootViewBorderItemPhoto?.layoutParams = FrameLayout.LayoutParams(widthBorder.toInt(), defineHeightItemPhoto)

                        if (!isLockUpdateTitleTime){
                            txtDurationOfItemPhoto?.visibility = View.VISIBLE
                            showDuration(widthLayout)

                            // This value is pixels per frame, not a duration. With a width of 200
                            // and 10 frames it is 20 px, so startIndexFrame 15 puts the clip at
                            // 300 px; with translateXStart 100 and 50 px handles the border goes
                            // to 100 + 300 - 50 = 350.
                            val txtTempDuration = (defineWidthItemPhoto.toFloat() / AppConfig.FPS_FRAME)
                            val locTemp1 = itemPhoto.itemPhotoData.startIndexFrame * txtTempDuration
                            val locTemp2 = translateXStart + locTemp1 - widthViewLeftRightTouch
                            layoutRootViewBorderItemPhoto?.translationX = locTemp2
                            MyLog.e("LOC_VP_TRANS_UP", "startIndexFrame=${itemPhoto.itemPhotoData.startIndexFrame}")
                            MyLog.e("LOC_VP_TRANS_UP", " it.marginStart=${layoutRootViewBorderItemPhoto?.translationX}")

                            rootLayoutMaskForTouchClip?.layoutParams = FrameLayout.LayoutParams(widthBorder.toInt(), defineHeightItemPhoto)
                            rootLayoutMaskForTouchClip?.translationX = locTemp2

                            btnLeftMaskClip?.layoutParams?.width = widthViewLeftRightTouch.toInt()
                            btnRightMaskClip?.layoutParams?.width = widthViewLeftRightTouch.toInt()

                            btnLeftMaskClip?.layoutParams?.height = defineHeightItemPhoto
                            btnRightMaskClip?.layoutParams?.height = defineHeightItemPhoto
                            txtDurationOfItemPhoto?.translationX = locTemp2 + paddingStartTextDuration
                            // Centres the label vertically in the clip row.
                            txtDurationOfItemPhoto?.translationY = (defineHeightItemPhoto/2) - (heightTextViewDuration/2)

                            MyLog.e("LOC_VP_TRANS_UP PPPP", " rootLayoutMaskForTouchClip = $rootLayoutMaskForTouchClip" +
                                " defineHeightItemPhoto =${defineHeightItemPhoto}")

                            MyLog.e("LOC_VP_TRANS_UP PPPP", " isPreview=$isPreview")
                        }

                        //hide icon transition
                        controllerPhotos?.hideIconTransitionOfItemPhotoPreviousById(itemPhoto.itemPhotoData.idItemPhoto!!)
                    }
                }
            }

            // A long press opens the reorder panel filled with the current clip list.
            onItemPhotoLongClickListener = {
                //show diaglogChangePosition
                mainEditorActivity.llViewChangePositionImage.visibility = View.VISIBLE
                controllerPhotos?.listItemPhoto?.let { listItemPhoto ->
                    mainEditorActivity.imageChangePosition?.showListImage(listItemPhoto)
                }
            }

            // Hides the border and the label, shows the transition icons again and turns off
            // CustomViewMain.preview.
            onHideEditorListener = {
               mainEditorActivity.runOnUiThread {
                   //hide
                   txtDurationOfItemPhoto?.visibility = View.GONE
                   layoutParentViewBorderItemPhoto?.visibility = View.GONE
                   controllerPhotos?.showIconTransitionPrevious()

                   CustomViewMain.preview = false
               }
            }

            // Replays the click handler for the current clip so the border follows it after a size
            // or position change.
            onUpdateWHLayoutBorder = {
                mainEditorActivity.runOnUiThread {
                    controllerPhotos?.itemClipCurrent?.let {
                            MyLog.e("LOCDEPTRAI", "it.itemPhotoData.startIndexFrame = ${it.itemPhotoData.startIndexFrame}")
                            onItemPhotoClickListener.invoke(it, true)
                    }
                }
            }

        }

        widthViewLeftRightTouch = ExtraUtils.convertDpToPixel(20f, mainEditorActivity)
        widthTextViewDuration = ExtraUtils.convertDpToPixel(30f, mainEditorActivity)
        heightTextViewDuration = ExtraUtils.convertDpToPixel(16f, mainEditorActivity)
        paddingStartTextDuration = widthViewLeftRightTouch + ExtraUtils.convertDpToPixel(2f, mainEditorActivity)
        paddingEndTextDuration = widthTextViewDuration + ExtraUtils.convertDpToPixel(2f, mainEditorActivity)
    }

    /**
     * When no clip is selected, onTouch returns false and the handle ignores the gesture.
     */
    private fun checkInput() : Boolean{
        if (controllerPhotos?.itemClipCurrent == null)
            return false
        return true
    }

    /**
     * Dragging the left edge. Moving the finger left gives a negative x delta, and the delta is
     * negated so that this grows the clip.
     */
    private fun handleOnTouchLeftMask(motionEvent: MotionEvent?){
        when(motionEvent?.action){

            MotionEvent.ACTION_DOWN -> {
                mainEditorActivity.runOnUiThread {
                    txtDurationOfItemPhoto?.visibility = View.VISIBLE
                }
                saveTouchLeftOrRight = Pair(true, false)
                onLockScroll()
                initTouchDown(motionEvent)
            }

            MotionEvent.ACTION_MOVE -> {
                initTouchDown(motionEvent)
                // initTouchDown runs on every MOVE but captures only once, so the delta is always
                // measured from the DOWN point.
                val locGetDelta = -(motionEvent.x - pointTouchDown.x)
                val locSaveNew = locGetDelta  + saveWidthItemClipWhenTouchDown
                saveNewWidthOfItemPhoto = locSaveNew.toInt()

                // The left edge can grow only by the footage trimmed before the start. A photo has
                // none, so the left handle can only shrink it. Example: original 300, trimmed
                // start 120 and widthMin 80 mean a request for 500 becomes 420 and a request for
                // 50 becomes 80.
                val maxWidthStartItemVideoWhenTouchDown = saveWidthItemClipWhenTouchDown + saveWidthStartItemVideoWhenTouchDown
                if (saveNewWidthOfItemPhoto > maxWidthStartItemVideoWhenTouchDown)
                    saveNewWidthOfItemPhoto = maxWidthStartItemVideoWhenTouchDown
                if (saveNewWidthOfItemPhoto < widthMin)
                    saveNewWidthOfItemPhoto = widthMin

                // offsetX is the width removed. The start spacer takes it and the border shifts
                // right by it, so the clip's right edge stays where it was.
                val offsetX = saveWidthItemClipWhenTouchDown - saveNewWidthOfItemPhoto
                viewSpaceStart?.layoutParams?.width = offsetX
                val marginStart = saveTranslateX + offsetX
                layoutRootViewBorderItemPhoto?.translationX = marginStart
                txtDurationOfItemPhoto?.translationX = marginStart + paddingStartTextDuration

                val countRange = saveNewWidthOfItemPhoto - saveWidthItemClipWhenTouchDown
                controllerPhotos?.itemClipCurrent?.let {
                    if (it.itemPhotoData.typeClip == TypeClip.VIDEO){
                        // A growing video clip has its managed clip layout shifted left by the
                        // growth; otherwise the shift is reset to 0.
                        if (saveNewWidthOfItemPhoto > saveWidthItemClipWhenTouchDown) {
                            layoutManagerClip?.translationX = -countRange.toFloat()
                        }else{
                            layoutManagerClip?.translationX = 0f
                        }
                    }
                    showDuration(saveNewWidthOfItemPhoto)
                    setNewWidth(false, true, false)
                }
            }

            // Up or cancel commits the change, clears the shift and notifies the theme manager of
            // the new video length.
            MotionEvent.ACTION_UP, MotionEvent.ACTION_CANCEL -> {
                touchUp(true, false)
                layoutManagerClip?.translationX = 0f
                mainEditorActivity.managerThemes?.durationOfVideoChange()
            }

        }
    }

    /**
     * Dragging the right edge: a positive x delta adds directly to the starting width.
     */
    private fun handleOnTouchRightMask(motionEvent: MotionEvent?){
        when(motionEvent?.action){
            MotionEvent.ACTION_DOWN -> {
                mainEditorActivity.runOnUiThread {
                    txtDurationOfItemPhoto?.visibility = View.VISIBLE
                }
                saveTouchLeftOrRight = Pair(false, true)
                onLockScroll()
                initTouchDown(motionEvent)
            }

            MotionEvent.ACTION_MOVE -> {
                initTouchDown(motionEvent)
                val delta = motionEvent.x - pointTouchDown.x
                saveNewWidthOfItemPhoto = (delta + saveWidthItemClipWhenTouchDown).toInt()
                controllerPhotos?.itemClipCurrent?.let {
                    // Only a video clip is capped, at its starting width plus the footage trimmed
                    // after its end. A photo can grow to the right without limit, and both clip
                    // types are floored at widthMin.
                    if (it.itemPhotoData.typeClip == TypeClip.VIDEO) {
                        if (saveNewWidthOfItemPhoto > saveWidthItemClipWhenTouchDown + saveWidthEndItemVideoWhenTouchDown)
                            saveNewWidthOfItemPhoto = saveWidthItemClipWhenTouchDown + saveWidthEndItemVideoWhenTouchDown
                    }
                    if (saveNewWidthOfItemPhoto < widthMin) saveNewWidthOfItemPhoto = widthMin
                    MyLog.d(tag, "widthMin = $widthMin")
                    MyLog.d(tag, "saveNewWidthOfItemPhoto = $saveNewWidthOfItemPhoto saveWidthItemClipWhenTouchDown = $saveWidthItemClipWhenTouchDown")

                    // Puts the label at the border's right end, one label width plus margin in
                    // from the right handle's outer edge.
                    val layWidth = saveNewWidthOfItemPhoto + widthViewLeftRightTouch - paddingEndTextDuration
                    txtDurationOfItemPhoto?.translationX = saveTranslateX + layWidth

                    showDuration(saveNewWidthOfItemPhoto)
                    setNewWidth(false, false, true)
                }
            }

            MotionEvent.ACTION_UP, MotionEvent.ACTION_CANCEL -> {
                touchUp(false, true)
                mainEditorActivity.managerThemes?.durationOfVideoChange()
            }
        }
    }

    /**
     * Captures the gesture's start state once. If no clip is selected nothing is captured and the
     * flag stays false.
     */
    private fun initTouchDown(motionEvent: MotionEvent){
        if (!isInitPointTouchDown){
            controllerPhotos?.itemClipCurrent?.let {
                isInitPointTouchDown = true
                isLockUpdateTitleTime = true
                saveWidthItemClipWhenTouchDown = it.widthLayout
                saveNewWidthOfItemPhoto = saveWidthItemClipWhenTouchDown

                pointTouchDown = PointF(motionEvent.x, motionEvent.y)

                //width min is default duration
                val locWidthMin = (defineWidthItemPhoto * 200f)/AppConfig.FPS_FRAME/AppConfig.FPS_TIME
                widthMin = locWidthMin.roundToInt()
                // Throws if the border view was not found, because a drag needs its start
                // position.
                saveTranslateX = layoutRootViewBorderItemPhoto?.translationX!!

                //hide all icon transition
                controllerPhotos?.hideAllIconTransitionWhenTouchChangeDuration()
                // Gives the start spacer the row height so its width, set during left drags, takes
                // effect in the row.
                viewSpaceStart?.layoutParams?.height = defineHeightItemPhoto

                saveIDItemPhotoWhenTouchDown = it.itemPhotoData.idItemPhoto!!

                // Trimmed footage is converted to pixels as frames × widthOneFrame, using the
                // start index for the head and total − end index for the tail.
                if (it.itemPhotoData.typeClip == TypeClip.VIDEO){
                    saveWidthStartItemVideoWhenTouchDown = it.itemPhotoData.itemVideoData!!.startIndexFrameOfVideo * widthOneFrame
                    saveWidthEndItemVideoWhenTouchDown = (it.itemPhotoData.itemVideoData!!.totalFrameOfVideo - it.itemPhotoData.itemVideoData!!.endIndexFrameOfVideo) * widthOneFrame
                }else{
                    saveWidthStartItemVideoWhenTouchDown = 0
                    saveWidthEndItemVideoWhenTouchDown = 0
                }
            }
        }
    }

    /**
     * Events from any view other than the two handles are still consumed, because the method
     * returns true.
     */
    override fun onTouch(view: View, motionEvent: MotionEvent?): Boolean {
        when(view){
            btnLeftMaskClip ->{
                MyLog.e(tag, "onTouch btnLeft")
                if (!checkInput()) return false
                handleOnTouchLeftMask(motionEvent)
            }

            btnRightMaskClip->{
                MyLog.e(tag, "onTouch btnRight")
                if (!checkInput()) return false
                handleOnTouchRightMask(motionEvent)
            }
        }
        return true
    }

    private fun listenerTutorial(){
        onItemClickListener = {
            mainEditorActivity.tutorialMainEditView.show(true, "TUTORIAL_TOUCH_TO_MOVE")
        }
    }


    /**
     * Passes the proposed and starting widths and the phase flags to the clip's previewWithLayout,
     * lays the row out again and sizes the border to the new width plus both handles.
     */
    private fun setNewWidth(isUp: Boolean, isLeft: Boolean, isRight: Boolean){
        controllerPhotos?.itemClipCurrent?.let {
            it.previewWithLayout(saveNewWidthOfItemPhoto, saveWidthItemClipWhenTouchDown, isUp, isLeft, isRight)
            refreshLayoutPhoto()
            val width = saveNewWidthOfItemPhoto + widthViewLeftRightTouch * 2
            val layoutParams = FrameLayout.LayoutParams(width.toInt(), defineHeightItemPhoto)
            layoutRootViewBorderItemPhoto?.layoutParams = layoutParams
        }
    }

    /** Lays the clip strip out again after clips were added or resized. */
    fun refreshLayoutPhoto() {
        // Posted to the UI thread so that callers on worker threads can use it.
        mainEditorActivity.runOnUiThread {
            layoutListPhotos?.requestLayout()
            layoutListPhotos?.invalidate()
            layoutParentListPhoto?.requestLayout()
            layoutParentListPhoto?.invalidate()
        }
    }

    /**
     * Converts a pixel width to milliseconds as frames × FPS_TIME and shows it in seconds.
     * Example: 1450 ms gives 14, then "1.4s". runCatching swallows any exception and leaves the
     * previous text.
     */
    fun showDuration(width:Int){
        runCatching {
            val widthByFrame = (defineWidthItemPhoto / AppConfig.FPS_FRAME)
            val duration = (width/widthByFrame) * AppConfig.FPS_TIME
            // The seconds value is cut down to one decimal, e.g. "0.5", "1.4" or "12.3".
            val timeStr = "%ss".format(((duration / 100f).toInt() / 10f).toString())
            txtDurationOfItemPhoto?.text = timeStr
        }
    }

    private fun touchUp(isBtnLeftUp: Boolean, isBtnRightUp: Boolean){
        // The left drag's spacer width is taken off the saved container width before the spacer is
        // cleared, so the saved value matches the row without it.
        saveWidthLayoutContainerListPhotoChange -= viewSpaceStart?.layoutParams!!.width
        viewSpaceStart?.layoutParams?.width = 0

        //convert
        val widthByFrame = defineWidthItemPhoto / AppConfig.FPS_FRAME
        saveNewWidthOfItemPhoto = (saveNewWidthOfItemPhoto / widthByFrame) * widthByFrame
        // The clip's new duration in milliseconds, calculated the same way as in showDuration.
        val millis  = (saveNewWidthOfItemPhoto / widthByFrame * AppConfig.FPS_TIME)

        val typeClip = controllerPhotos?.itemClipCurrent?.itemPhotoData?.typeClip
        if (typeClip == TypeClip.VIDEO){
            // For a video, the width change becomes a time change that is scaled by 1000 before it
            // is applied to the video's trim points.
            val widthChangeByFrame = saveNewWidthOfItemPhoto - saveWidthItemClipWhenTouchDown
            val durationOfWidthChange = (widthChangeByFrame / widthByFrame * AppConfig.FPS_TIME).toLong()
            //log
            MyLog.d("durationOfWidthChange", "durationOfWidthChange = $durationOfWidthChange")

            //update duration
            val duration = durationOfWidthChange * 1000
            MyLog.d("durationOfWidthChange", "durationOfWidthChange = $duration")
            controllerPhotos?.itemClipCurrent?.itemPhotoData?.itemVideoData?.let {
                // Growing from the left moves the start earlier, floored at 0; shrinking moves it
                // later. The cached start bitmaps are dropped because the first visible frame
                // changes.
                if (isBtnLeftUp){
                    var newDurationStart = it.durationStart - duration
                    if (newDurationStart<0) newDurationStart = 0
                    it.durationStart = newDurationStart
                    controllerPhotos?.itemClipCurrent?.bitmapTmp = null
                    controllerPhotos?.itemClipCurrent?.cacheBitmapStart = null
                    //log
                    MyLog.d("durationOfWidthChange", "newDurationStar = $newDurationStart")
                }else if (isBtnRightUp){
                    var newDurationEnd = it.durationEnd + duration
                    if (newDurationEnd > it.getDurationVideo()) newDurationEnd = it.getDurationVideo()
                    it.durationEnd = newDurationEnd
                    //log
                    MyLog.d("durationOfWidthChange", "newDurationEnd = $newDurationEnd")
                }
            }
        }

        controllerPhotos?.itemClipCurrent?.duration = millis.roundToInt()

        // A final setNewWidth with isUp true; the gesture flags are reset only after it, and
        // autoChangeWidth runs last.
        setNewWidth(true, false, false)
        isInitPointTouchDown = false
        isLockUpdateTitleTime = false

        pointTouchDown = PointF(0f, 0f)
        autoChangeWidth()

    }

    /**
     * Inserts the layouts one after another from indexNeedAddParam and then recalculates the frame
     * indices. With isAddMore false the row itself is attached to the parent, which throws if it
     * already has a parent, so that branch can run only once.
     */
    fun addLayoutItemClipToLayoutListPhotos(listItemPhoto: ArrayList<ItemPhoto>, isAddMore:Boolean, indexNeedAddParam:Int) {
        mainEditorActivity.viewTouch?.controllerPhotos = controllerPhotos
        mainEditorActivity.runOnUiThread {
            var indexNeedAdd = indexNeedAddParam
            for (i in listItemPhoto){
                layoutListPhotos?.addView(i.layout, indexNeedAdd)
                indexNeedAdd++

                i.layout?.requestLayout()
                i.layout?.invalidate()
            }
            controllerPhotos?.reCalculateIndexFrame()

            if (!isAddMore){
                layoutParentListPhoto?.addView(layoutListPhotos, 1)
                layoutParentListPhoto?.requestLayout()
                layoutParentListPhoto?.invalidate()

                onLoadPhotoCompleted()
            }
            else {
                refreshLayoutPhoto()
                onLoadPhotoCompleted()
            }
            mainEditorActivity.refreshDraw()
            addViewTutorial()
        }
    }

    /**
     * Used only outside template projects with more than one clip. The first clip's translate
     * callback shows the transition tutorial when its duration is 3000 or less.
     */
    private fun addViewTutorial(){
        //tutorial
        if (mainEditorActivity.typeProject != TypeProjectVideo.TEMPLATE) {
            if (controllerPhotos!!.listItemPhoto.size > 1) {
                controllerPhotos!!.listItemPhoto[0].onLayoutTransitionOnTranslate = {

                    //check duration item photo 1
                    controllerPhotos?.listItemPhoto?.get(0)?.let {
                        if (it.itemPhotoData.duration <= 3000) {
                            mainEditorActivity.tutorialMainEditView.setViewTransition(
                                controllerPhotos?.listItemPhoto?.get(0)?.btnTransition!!,
                                layoutListPhotos?.get(0)!!
                            )
                        }
                    }
                }
            }
        }
    }

    /**
     * The insert is posted to the row's queue and the refresh to the parent's queue, so they run
     * later on the UI thread and not inline.
     */
    fun addLayoutItemPhotoToLayoutListPhotos(itemPhoto:ItemPhoto, indexItemPhoto:Int){
        mainEditorActivity.runOnUiThread {
            layoutListPhotos?.post {
                layoutListPhotos?.addView(itemPhoto.layout, indexItemPhoto)
            }
            layoutParentListPhoto?.post {
                refreshLayoutPhoto()
                onLoadPhotoCompleted()
            }
        }
    }

    /**
     * Picks the minimum duration scale from the shortest clip: 500 or more gives 1000, 200 to 499
     * gives 400 (500 is caught by the first test) and anything shorter gives 200. Example: 300
     * gives 400.
     */
    fun autoChangeWidth() {
        val duration = controllerPhotos!!.minDurationItemPhoto
        var autoEnable = 200f;
        if (duration >= 500){
            autoEnable = 1000f
        }else if (duration in 200..500){
            autoEnable = 400f
        }

        // Only a change of scale redefines the item width, moves the title time back to the start
        // and redraws the video thumbnails.
        if (AppConfig.minDurationOfPhotoCurrent != autoEnable){
            AppConfig.minDurationOfPhotoCurrent = autoEnable
            mainEditorActivity.customTimelineVideo?.defineWidthItemPhoto(mainEditorActivity)
            mainEditorActivity.customTimelineVideo?.managerTitleTime?.translateToPointStart()
            controllerPhotos?.redrawAllBitmapThumbOfVideo()
        }

        //update start, end frame of item photo
        controllerPhotos!!.reCalculateIndexFrame()

        // After 20 ms the container width is pushed to the border parent and the timeline, and
        // after 10 ms more the maximum width is updated. The gesture state is then cleared and
        // scrolling, locked since DOWN, is unlocked.
        Handler(mainEditorActivity.mainLooper).postDelayed({
            layoutParentViewBorderItemPhoto?.layoutParams?.width = (translateXStart*2 + saveWidthLayoutContainerListPhotoChange).toInt()
            onWidthLayoutContainerListPhotoChange(saveWidthLayoutContainerListPhotoChange)

            mainEditorActivity.updateWidthWhenWidthOneFrameChange()

            Handler(mainEditorActivity.mainLooper).postDelayed({
                mainEditorActivity.customTimelineVideo?.onMaxWidthItemInTimeLineChange()

            }, 10)

            saveIDItemPhotoWhenTouchDown = ""
            saveTouchLeftOrRight = Pair(false, false)

            controllerPhotos!!.showAllIconTransitionWhenTouchChangeDuration()
            onUnLockScroll()

        }, 20)
    }

    fun init(listPathPhoto:ArrayList<String>){
        controllerPhotos?.init(listPathPhoto)
    }

    /**
     * Rebuilds the row in list order. Each layout is first removed from its current parent,
     * because a View can have only one parent.
     */
    fun reUpdateView(listItemPhoto: ArrayList<ItemPhoto>){
        layoutListPhotos?.removeAllViews()
        for (i in listItemPhoto){
            if (i.layout?.parent != null){
                (i.layout?.parent as ViewGroup).removeView(i.layout)
            }
            layoutListPhotos?.addView(i.layout)
            i.layout?.requestLayout()
            i.layout?.invalidate()
        }

        controllerPhotos?.hideLayoutTransitionEnd()
        controllerPhotos?.iniTransitionWhenRatioVideoChange(false)
        mainEditorActivity.refreshDraw()
    }

    /**
     * Only the two registered containers are handled, each only when its width differs from the
     * last recorded value.
     */
    override fun onLayoutChange(
        v: View?,
        left: Int,
        top: Int,
        right: Int,
        bottom: Int,
        oldLeft: Int,
        oldTop: Int,
        oldRight: Int,
        oldBottom: Int
    ) {

        val widthView = (right - left)
        MyLog.e(tag, "v = ${v!!.id} layoutContainerListPhoto.id = ${layoutParentListPhoto?.id} onLayoutChange saveWidthLayoutContainerListPhotoChange = $saveWidthLayoutContainerListPhotoChange widthView = $widthView")
        if (v == layoutParentListPhoto && saveWidthLayoutContainerListPhotoChange != widthView){
            saveWidthLayoutContainerListPhotoChange = widthView
            // The border parent spans the row plus translateXStart on both sides: 540 and 3000
            // give 4080.
            layoutParentViewBorderItemPhoto?.layoutParams?.width = (translateXStart*2 + saveWidthLayoutContainerListPhotoChange).toInt()

            onWidthLayoutContainerListPhotoChange(widthView)
            MyLog.e("LOG_THREAD", "layoutContainerListPhoto onLayoutChange Thread name = ${Thread.currentThread().name} saveWidthLayoutContainerListPhotoChange = $saveWidthLayoutContainerListPhotoChange")
            // Wakes every thread that waits on waitObject for the container's width to change.
            synchronized(waitObject) {
                waitObject.notifyAll()
            }
        }else if (v == layoutListPhotos && widthViewListPhotosOld != widthView){
            widthViewListPhotosOld = widthView
            mainEditorActivity.customTimelineVideo?.onWidthLayoutListPhotoChange(widthView)
            MyLog.e("LOG_THREAD", "layoutListPhotos onLayoutChange Thread name = ${Thread.currentThread().name}")
        }
    }

    /**
     * These fields are static. Each ManagerPhotos constructor overwrites the callbacks, so the
     * most recently built instance handles them.
     */
    companion object {
        var onItemPhotoClickListener:(itemPhoto:ItemPhoto, isPreview:Boolean) -> Unit = { i: ItemPhoto, b: Boolean -> }
        var onItemPhotoLongClickListener:(itemPhoto:ItemPhoto) -> Unit = { i: ItemPhoto -> }
        var onHideEditorListener:() -> Unit = {}
        var onItemClickListener: () -> Unit = {}
        var onUpdateWHLayoutBorder: () -> Unit = {}

        var translateXStart = 0f

        /**
         * True from the first initTouchDown until touchUp, so that click refreshes do not move the
         * border during a drag.
         */
        var isLockUpdateTitleTime = false
    }
}
