/*
 * Runs the editor's horizontal timeline. It sizes the timeline's pieces from the screen width and
 * converts between scroll offset and frame index in both directions. It also keeps the duration
 * labels and the trailing spacer in step with the width of the photo strip. init(activity) must
 * run first: it stores the activity, computes the shared item sizes, finds the views and wires the
 * scroll callbacks, and viewSizeReady runs once the scroll view has been measured. Scroll events
 * go into updateAndDraw, which maps scrollX to a frame and redraws on a short-lived worker thread,
 * while the constructor installs the static companion callbacks that other components call when
 * frames, durations or widths change.
 */
package g3.version2

import android.app.Activity
import android.view.MotionEvent
import android.view.View
import android.view.ViewTreeObserver
import android.widget.FrameLayout
import android.widget.ImageView
import android.widget.LinearLayout
import android.widget.TextView

import androidx.cardview.widget.CardView

import g3.version2.customview.LinearLayoutCustom
import g3.version2.music.ManagerMusic
import g3.version2.other.ManagerTitleTime
import g3.version2.photos.ItemPhoto
import g3.version2.photos.ManagerPhotos
import g3.version2.video.ManagerResourceVideo
import g3.videoeditor.AppConfig
import g3.videoeditor.R
import g3.videoeditor.activity.MainEditorActivity
import g3.videoeditor.customView.CustomViewMain
import g3.videoeditor.util.AppUtil

import kotlin.math.roundToInt

import lib.myfirebase.MyFirebase
import lib.mylibutils.MyLog
import lib.mylibutils.OnCustomClickListener
import lib.mylibutils.UtilLibAnimKotlin

import zensaria.util.ExtraUtils
import zensaria.util.SCREEN
import zensaria.util.T

/**
 * Handles clicks, custom clicks and touches for the timeline controls. Each new instance reassigns
 * the companion callbacks in its init block, so those callbacks always act on the most recently
 * created instance.
 */
class CustomTimelineVideo : View.OnClickListener, OnCustomClickListener
        , View.OnTouchListener {

    val tag = "CustomTimelineVideo"

    // Both stay 0 until the first global layout of horizontalScrollView fills them in.
    // viewSizeReady uses widthView / 2 for the half-screen paddings at both ends.
    var widthView = 0
    var heightView = 0

    // View in scrollView
    var layoutScrollView: LinearLayout? = null

    // Stays null until init(listPathPhoto) creates it.
    var managerPhotos: ManagerPhotos? = null
    var managerTitleTime: ManagerTitleTime? = null
    var listDataCustomViewItemPhoto: ArrayList<CustomViewItemPhoto>? = null

    var rootLayoutChildHorizontalScroll: LinearLayout? = null
    var viewStartLineColor: LinearLayout? = null
    var viewEndLineColor: LinearLayout? = null

    var layoutEffectsStart: LinearLayout? = null
    var layoutEffectsEnd: LinearLayout? = null
    var layoutParentItemEffectStart: LinearLayout? = null
    var layoutParentItemEffectEnd: FrameLayout? = null
    var layoutScrollViewStart: FrameLayout? = null
    var rootLayoutBtnCoverVideo: LinearLayout? = null

    var rootLayoutBtnSoundOfVideo: LinearLayout? = null
    var iconSoundOfVideo: ImageView? = null
    var textSoundOfVideo: TextView? = null

    var layoutAddMusic: CardView? = null

    var txtDurationPlayCurrent: TextView? = null
    var txtTotalDurationPlay: TextView? = null

    lateinit var mainEditorActivity: MainEditorActivity
    // Starts true and is flipped by each tap on rootLayoutBtnSoundOfVideo in onClick.
    var isSoundOfVideo = true
    var viewSpace: View? = null
    // Set on the main thread and cleared at the end of each worker runnable. While it is true,
    // mid-scroll updateAndDraw calls start no new worker.
    @Volatile
    var isRunUpdateAndDraw = false
    var btnAddPhoto: LinearLayout? = null
    var viewLineTime: View? = null

    // The last frame accepted by mid-scroll updateAndDraw. Scroll events that map to this same
    // frame return early, so small moves inside one frame do not redraw.
    var indexFrameOld = 0
    var totalFrameOfWidthListLayoutPhoto = 0
    var totalDurationOfWidthListLayoutPhoto = 0
    // One-shot flag: the width callback forces one refreshDraw the first time totalFrame becomes
    // non-zero.
    var isFirst = true
    // Set by onLockScroll and cleared by onUnLockScroll. While it is true,
    // onWidthLayoutListPhotoChange skips the theme duration update.
    var isLockScroll = false

    // Placeholder pair: the thread is never started, so isAlive is false and updateAndDraw's join
    // is skipped until updateAndDraw replaces both with real work.
    var runnableThreadUpdateDrawWhenScroll = Runnable {}
    var threadUpdateDrawWhenScroll = Thread(runnableThreadUpdateDrawWhenScroll, "threadUpdateDrawWhenScroll")

    companion object {
        // The right edge of rootLayoutChildHorizontalScroll from its last layout. maxHorizontal -
        // SCREEN.width is used as the full scroll range when mapping between scrollX and frames.
        var maxHorizontal = 0
        var scrollView: LockableScrollView? = null
        var horizontalScrollView: LockableHorizontalScrollView? = null

        // 1 Second 30 Frame
        var defineWidthItemPhoto = 0

        // Setting this also sets CustomViewItem.heightItem to 60 percent of it, e.g. 200 gives
        // 120.
        var defineHeightItemPhoto = 0
            set(value) {
                field = value
                CustomViewItem.heightItem = (defineHeightItemPhoto / 100f * 60.toFloat()).toInt()
            }

        // Pixels per frame, set at the end of defineWidthItemPhoto(). saveWidthListLayoutPhoto
        // divides by it only when it is non-zero.
        var widthOneFrame = 0

        // Every assignment, including the reset to 0 in the init block, notifies
        // ManagerViewBorderOfItemInTimeLine after the value is stored.
        var saveWidthLayoutContainerListPhotoChange = 0
            set(value) {
                field = value

                ManagerViewBorderOfItemInTimeLine.onSaveWidthLayoutContainerListPhotoChange()
                MyLog.d("saveWidthLayoutContainerListPhotoChange", "set = $saveWidthLayoutContainerListPhotoChange")
            }

        // lock anh unlock Scroll
        var onLockScroll: () -> Unit = {
            MyLog.d("CustomTimeLineVideo", "OnLockScroll")
        }

        // Like the other callbacks below, this default only logs. The init block of each instance
        // replaces it.
        var onUnLockScroll: () -> Unit = {
            MyLog.d("CustomTimeLineVideo", "OnUnLockScroll")
        }

        var onItemPhotoChangedDuration: () -> Unit = {
            MyLog.d("CustomTimeLineVideo", "OnItemPhotoChangedDuration")
        }

        var onAutoScrollToItemPhoto: (ItemPhoto, isStart: Boolean, isEnd: Boolean) -> Unit = { itemPhoto, _, _ ->
            MyLog.d("CustomTimeLineVideo", "onAutoScrollToItemPhoto $itemPhoto")
        }

        var onIndexFrameChange: () -> Unit = {
            MyLog.d("CustomTimeLineVideo", "onIndexFrameChange")
        }

        var onTotalFrameChange: () -> Unit = {
            MyLog.d("CustomTimeLineVideo", "onTotalFrameChange")
        }

        var onTotalDurationChange: () -> Unit = {
            MyLog.d("CustomTimeLineVideo", "onTotalDurationChange")
        }

        var onWidthLayoutContainerListPhotoChange: (Int) -> Unit = {
            MyLog.d("CustomTimeLineVideo", "onWidthLayoutContainerListPhotoChange")
        }

        const val CONSTANCE_TIME_FOR_CLICK = 100
    }

    // Requires mainEditorActivity to be set. The !! lookups throw if the activity layout lacks
    // those views, and the scroll and touch handlers are wired only after every view has been
    // found.
    private fun findViewById() {
        viewSpace = mainEditorActivity.findViewById(R.id.viewSpaceEnd)

        txtDurationPlayCurrent = mainEditorActivity.findViewById(R.id.txtDurationPlayCurrent)
        txtTotalDurationPlay = mainEditorActivity.findViewById(R.id.txtTotalDurationPlay)

        // The lookup is stored in the static companion field, so a later init replaces the scroll
        // view that every other user of CustomTimelineVideo.horizontalScrollView sees.
        horizontalScrollView = mainEditorActivity!!.findViewById(R.id.horizontalScrollView)

        rootLayoutChildHorizontalScroll = horizontalScrollView?.findViewById(R.id.rootLayoutChildHorizontalScroll)
        rootLayoutBtnCoverVideo = rootLayoutChildHorizontalScroll?.findViewById(R.id.rootLayoutBtnCoverVideo)
        rootLayoutBtnSoundOfVideo = rootLayoutChildHorizontalScroll?.findViewById(R.id.rootLayoutBtnSoundOfVideo)

        iconSoundOfVideo = rootLayoutBtnSoundOfVideo?.findViewById(lib.mystyle.R.id.icon)
        textSoundOfVideo = rootLayoutBtnSoundOfVideo?.findViewById(lib.mystyle.R.id.text)

        layoutParentItemEffectStart = rootLayoutChildHorizontalScroll?.findViewById(R.id.layoutParentItemEffectStart)
        layoutParentItemEffectEnd = rootLayoutChildHorizontalScroll?.findViewById(R.id.layoutParentItemEffectEnd)

        layoutScrollViewStart = mainEditorActivity?.findViewById(R.id.layoutScrollViewStart)

        // Add Music
        layoutAddMusic = rootLayoutChildHorizontalScroll?.findViewById(R.id.layoutAddMusic)

        btnAddPhoto = mainEditorActivity!!.findViewById(R.id.btnAddPhoto)


        // Find view Line color
        viewStartLineColor = rootLayoutChildHorizontalScroll?.findViewById(R.id.viewStartLineColor) // View viewStartLineColor
        viewEndLineColor = rootLayoutChildHorizontalScroll?.findViewById(R.id.viewEndLineColor) // View viewEndLineColor
        viewLineTime = mainEditorActivity!!.findViewById(R.id.viewLineTime) // View viewLineTime

        scrollView = mainEditorActivity!!.findViewById(lib.mystyle.R.id.scrollView)

        layoutScrollView = mainEditorActivity!!.findViewById(R.id.layoutScrollView)

        // Add effect
        layoutEffectsStart = mainEditorActivity!!.findViewById(R.id.rootLayoutEffectsStart)
        layoutEffectsEnd = mainEditorActivity!!.findViewById(R.id.rootLayoutEffectsEnd)


        // Mid-scroll updates pass isEndScroll = false. Playback is allowed only while the finger
        // is off the timeline.
        horizontalScrollView?.onScrollChange = { scrollX, _, isTouch ->
            updateAndDraw(scrollX, false, null, isTouch)

            // allow play when not touch
            mainEditorActivity.allowPlay = !isTouch
        }

        // When the scroll settles, the final position is drawn through the end-scroll branch and
        // playback is allowed again, whether or not the scroll was a touch.
        horizontalScrollView?.onScrollEndChange = { scrollX, _, isTouch ->
            updateAndDraw(scrollX, true, null, isTouch)

            mainEditorActivity.allowPlay = true
        }

        // The fourth parameter of the layout change listener is the right edge, so maxHorizontal
        // follows the content width whenever the strip is laid out again.
        rootLayoutChildHorizontalScroll?.addOnLayoutChangeListener { _, _, _, i2, _, _, _, _, _ ->
            maxHorizontal = i2
            MyLog.d(tag, "maxHorizontal = $maxHorizontal")
        }

        // Any touch on the timeline pauses the preview.
        horizontalScrollView?.onTouchEvent = { mainEditorActivity?.pausePreview(null, "Touch horizontalScrollView") }

        // These controls get alpha feedback while btnAddPhoto gets scale feedback. Both report
        // taps to OnCustomClick.
        UtilLibAnimKotlin.setOnCustomTouchViewAlphaNotOther(layoutAddMusic!!, this)
        UtilLibAnimKotlin.setOnCustomTouchViewAlphaNotOther(this.layoutEffectsStart!!, this)
        UtilLibAnimKotlin.setOnCustomTouchViewAlphaNotOther(this.layoutEffectsEnd!!, this)
        UtilLibAnimKotlin.setOnCustomTouchViewAlphaNotOther(rootLayoutBtnCoverVideo!!, this)

        // Add photo scale
        UtilLibAnimKotlin.setOnCustomTouchViewScaleNotOther(btnAddPhoto!!, this)

        val layoutTitleAndLineColor = mainEditorActivity?.findViewById<LinearLayoutCustom>(R.id.layoutTitleAndLineColor)
        // Chiều cao layoutTitleAndLineColor
        layoutTitleAndLineColor?.addOnLayoutChangeListener(View.OnLayoutChangeListener { p0, p1, p2, p3, p4, p5, p6, p7, p8 ->
            // Phai check co dung la layout hien tai hay khong
            if (p0 != layoutTitleAndLineColor) return@OnLayoutChangeListener
            // p4 - p2 is bottom minus top, the title layout's new height. For example, top 0 and
            // bottom 48 shift btnAddPhoto down by 48 px, and the post applies the shift after the
            // current layout pass.
            val deltaY = (p4 - p2).toFloat()
            btnAddPhoto?.post { btnAddPhoto?.translationY = deltaY }
        })
    }

    // Runs its work through synchronizedRunUiThread. The stored width goes through the
    // saveWidthListLayoutPhoto setter, which also recomputes the frame and duration totals, and
    // every clip then has its music items realigned.
    fun onWidthLayoutListPhotoChange(width: Int) {
        MyLog.d("layout?.addOnLayoutChangeListener", "onWidthLayoutListPhotoChange = $width")
        mainEditorActivity?.synchronizedRunUiThread {
            this.saveWidthListLayoutPhoto = width

            mainEditorActivity.customViewMain.managerPhotos?.controllerPhotos?.listItemPhoto?.forEach {
                mainEditorActivity.managerMusic?.managerCustomViewItemInTimeLine?.translateFollowItemClip(it)
            }

            // The spacer makes the photos plus spacer at least calculatorWidth wide. For example,
            // calculatorWidth 1500 and width 1000 give a 500 px spacer, while width 1800 gives 0.
            val calculatorWidth = mainEditorActivity!!.calculatorWidth()

            // Can ve nguoc lai de co the su dung viewspace
            val newWidthViewSpace = if (width < calculatorWidth) { calculatorWidth - width } else { 0 }

            MyLog.d(tag, "newWidthViewSpace 2 = $newWidthViewSpace")
            viewSpace?.layoutParams?.width = newWidthViewSpace
            viewSpace?.requestLayout()
            viewSpace?.invalidate()

            // Skipped while the scroll is locked, so theme durations are not recomputed in the
            // middle of an adjustment.
            if (!isLockScroll) mainEditorActivity?.managerThemes?.durationOfVideoChange()
        }
    }

    // Derives the totals by integer division. For example, width 900 with widthOneFrame 6 gives
    // 150 frames and 150 * FPS_TIME of duration; both totals are 0 while widthOneFrame is still 0.
    var saveWidthListLayoutPhoto = 0
        set(value) {
            field = value

            if (widthOneFrame != 0) {
                // Tổng khung hình
                totalFrameOfWidthListLayoutPhoto = value / widthOneFrame

                // Tổng thời gian
                totalDurationOfWidthListLayoutPhoto = (totalFrameOfWidthListLayoutPhoto * AppConfig.FPS_TIME).toInt()
            } else {
                totalFrameOfWidthListLayoutPhoto = 0
                totalDurationOfWidthListLayoutPhoto = 0
            }
        }

    // Shrinks the spacer by however much the container is wider than calculatorWidth, with a floor
    // of 0. For example, spacer 500, container 1700 and calculatorWidth 1500 leave 300; a narrower
    // container makes the delta negative and widens the spacer.
    fun onMaxWidthItemInTimeLineChange() {
        MyLog.d(tag, "saveWidthLayoutContainerListPhotoChange = $saveWidthLayoutContainerListPhotoChange")

        // Cach 2 tinh cho chinh xac ly tuong va viewSpaceEnd
        MyLog.d(tag, "viewSpace?.layoutParams!!.width = ${viewSpace?.layoutParams!!.width}")
        val deltaWidth = saveWidthLayoutContainerListPhotoChange - mainEditorActivity!!.calculatorWidth()
        val newWidthViewSpace = maxOf(0, (viewSpace?.layoutParams!!.width - deltaWidth))
        MyLog.d(tag, "newWidthViewSpace = $newWidthViewSpace")

        MyLog.d("deleteA", "1 - 3")
        // The width is computed on the calling thread, but layout params are changed only through
        // synchronizedRunUiThread.
        mainEditorActivity.synchronizedRunUiThread {

            MyLog.d("deleteA", "1 - 4")
            // Set width
            viewSpace?.layoutParams?.width = newWidthViewSpace
            viewSpace?.requestLayout()
            viewSpace?.invalidate()
        }
    }

    // The order of steps matters. Sizes are computed before findViewById so that viewSpace can
    // take defineHeightItemPhoto, and everything that needs widthView waits for the first global
    // layout.
    fun init(activity: MainEditorActivity) {
        this.mainEditorActivity = activity

        // KHoi tao gia tri widthItemPhoto và height
        defineWidthItemPhoto(activity)

        // ManagerTitleTime
        managerTitleTime = ManagerTitleTime(activity)

        // FindViewByID
        findViewById()

        // The spacer takes the same height as a photo item.
        viewSpace?.layoutParams?.height = defineHeightItemPhoto

        // Runs once: the listener removes itself on its first call, then captures the measured
        // size and hands it to viewSizeReady.
        horizontalScrollView!!.viewTreeObserver.addOnGlobalLayoutListener(object : ViewTreeObserver.OnGlobalLayoutListener {
            override fun onGlobalLayout() {
                widthView = horizontalScrollView!!.width
                heightView = horizontalScrollView!!.height

                ExtraUtils.removeGlobalOnLayoutListener(horizontalScrollView, this)

                MyLog.d(tag, "widthView = $widthView")
                MyLog.d(tag, "heightView = $heightView")
                MyLog.d(tag, "____________________________")

                viewSizeReady()
            }
        })

        listDataCustomViewItemPhoto = ArrayList()

        // Fix luon chieu cao cua layoutScrollView theo tren
        scrollView!!.viewTreeObserver.addOnGlobalLayoutListener(object : ViewTreeObserver.OnGlobalLayoutListener {
            override fun onGlobalLayout() {
                // Copies the measured height into the static LockableScrollView.heightView and
                // pins the first child to that same height, again only on the first layout.
                LockableScrollView.heightView = scrollView!!.height

                scrollView!!.getChildAt(0).layoutParams.height = scrollView!!.height
                ExtraUtils.removeGlobalOnLayoutListener(scrollView, this)
                MyLog.d(tag, "scrollView scrollView!!.height = ${scrollView!!.height}")
            }
        })
    }

    /**
     * Hàm này xử lý sau khi độ rộng và cao của horizontalScrollView được hồi phục
     */
    private fun viewSizeReady() {
        // The time line is 4 px wide and centred, minus 2 px. For example, widthView 1080 gives
        // 540 - 2 - 2 = 536.
        viewLineTime!!.layoutParams.width = 4
        viewLineTime!!.translationX = (widthView / 2f) - (viewLineTime!!.layoutParams.width / 2f) - 2

        // Effect
        layoutEffectsStart!!.layoutParams.width = defineHeightItemPhoto / 2
        layoutEffectsStart!!.layoutParams.height = defineHeightItemPhoto
        layoutEffectsEnd!!.layoutParams.width = defineHeightItemPhoto
        layoutEffectsEnd!!.layoutParams.height = defineHeightItemPhoto

        // rootLayoutBtnCoverVideo
        rootLayoutBtnCoverVideo?.layoutParams?.width = defineHeightItemPhoto
        rootLayoutBtnCoverVideo?.layoutParams?.height = defineHeightItemPhoto
        // rootLayoutBtnSoundOfVideo
        rootLayoutBtnSoundOfVideo?.layoutParams?.width = defineHeightItemPhoto
        rootLayoutBtnSoundOfVideo?.layoutParams?.height = defineHeightItemPhoto
        // iconSoundOfVideo
        val sizeIcon = (defineHeightItemPhoto / 100f * 40f).toInt()
        // The icon is 40 percent of the item height, e.g. 200 gives 80.
        iconSoundOfVideo?.layoutParams?.width = sizeIcon
        iconSoundOfVideo?.layoutParams?.height = sizeIcon

        rootLayoutBtnSoundOfVideo?.setOnClickListener(this)

        // Half-screen paddings at both ends, with ManagerPhotos.translateXStart set to the same
        // value, so the first photo begins right under the centred viewLineTime at scroll 0.
        layoutParentItemEffectStart?.layoutParams?.width = widthView / 2
        layoutParentItemEffectStart?.layoutParams?.height = defineHeightItemPhoto
        ManagerPhotos.translateXStart = widthView / 2f
        viewStartLineColor?.layoutParams?.width = widthView / 2
        viewEndLineColor?.layoutParams?.width = widthView / 2
        layoutParentItemEffectEnd?.layoutParams?.width = widthView / 2
        layoutParentItemEffectEnd?.layoutParams?.height = defineHeightItemPhoto

        layoutScrollViewStart?.layoutParams?.width = widthView / 2

        btnAddPhoto?.layoutParams?.height = defineHeightItemPhoto
        // IconAdd
        val icon = btnAddPhoto?.findViewById<ImageView>(lib.mystyle.R.id.icon)
        // The add-photo icon is 70 percent of the item height, e.g. 200 gives 140.
        val sizeIconAddPhoto = (defineHeightItemPhoto / 100f * 70f).toInt()
        icon?.layoutParams?.width = sizeIconAddPhoto
        icon?.layoutParams?.height = sizeIconAddPhoto

        // phần title
        managerTitleTime?.translateToPointStart()

        /**
         * Init add music
         */
        mainEditorActivity?.layoutAddMusic?.layoutParams?.height = CustomViewItem.heightItem

        // Sized from CustomViewItem.heightItem, which the defineHeightItemPhoto setter made 60
        // percent of the item height. For example, 200 gives 120, so the icon is 60 px.
        val ivAddMusic = layoutAddMusic?.findViewById<ImageView?>(lib.mystyle.R.id.icon)!!
        val sizeIconAddMusic = (CustomViewItem.heightItem * 0.5f).toInt()
        ivAddMusic.layoutParams.width = sizeIconAddMusic
        ivAddMusic.layoutParams.height = sizeIconAddMusic
    }

    // Dispatches by view id. The effects and cover branches only log; add-music and add-photo
    // pause the preview before they open their flows.
    override fun OnCustomClick(v: View?, event: MotionEvent?) {
        when (v?.id) {

            R.id.rootLayoutEffectsStart -> MyLog.d(tag, "OnCustomClick rootLayoutEffectsStart")

            R.id.rootLayoutEffectsEnd -> MyLog.d(tag, "OnCustomClick rootLayoutEffectsEnd")

            R.id.rootLayoutBtnCoverVideo -> MyLog.d(tag, "OnCustomClick rootLayoutBtnCoverVideo")

            R.id.layoutAddMusic -> {
                mainEditorActivity?.pausePreview(null, "Click to layoutAddMusic")

                ManagerMusic.onLayoutAddMusicClickListener()
            }

            R.id.btnAddPhoto -> {
                mainEditorActivity.pausePreview(null, "btnAddPhoto")
                mainEditorActivity?.choosePhoto()
            }
        }
    }

    // Reacts only to the sound button. It flips isSoundOfVideo, swaps the icon, label and toast,
    // then applies the new state to the music items in the timeline and to the photo clips, and
    // logs an analytics event.
    override fun onClick(v: View) {
        if (v == rootLayoutBtnSoundOfVideo) {
            isSoundOfVideo = !isSoundOfVideo
            if (isSoundOfVideo) {
                iconSoundOfVideo?.setImageResource(R.drawable.icon_sound_video_on)
                textSoundOfVideo?.text = mainEditorActivity.resources.getString(R.string.txt_mute_sound_of_video)
                T.show(mainEditorActivity.resources.getString(R.string.txt_message_mute_sound_of_video))
            } else {
                iconSoundOfVideo?.setImageResource(R.drawable.icon_sound_video_off)
                textSoundOfVideo?.text = mainEditorActivity.resources.getString(R.string.txt_unmute_sound_of_video)
                T.show(mainEditorActivity.resources.getString(R.string.txt_message_unmute_sound_of_video))
            }

            mainEditorActivity.managerMusic?.managerCustomViewItemInTimeLine?.turnOnOffAllMusicOfVideo(isSoundOfVideo)
            mainEditorActivity.customViewMain.managerPhotos?.controllerPhotos?.setSoundVideoOnOff(isSoundOfVideo)

            MyFirebase.sendEvent(mainEditorActivity, "CLICK_BUTTON_SOUND_OF_VIDEO")
        }
    }

    // mục đích là scrollTo tới vị trí mà ta mong muốn
    // isUpdateIndexFrame = false : không cập nhật CustomViewMain.indexFrame
    fun autoScrollToIndexFrame(indexFrame: Int, isUpdateIndexFrame: Boolean = true) {
        // Maps a frame to a proportional scroll offset over the range maxHorizontal -
        // SCREEN.width, multiplying before the integer division. For example, maxHorizontal 4080
        // on a 1080 px screen gives a range of 3000, and frame 150 of 300 gives scrollX 1500;
        // totalFrame 0 gives 0.
        val indexScroll = if (CustomViewMain.totalFrame != 0) (maxHorizontal - SCREEN.width) * indexFrame / CustomViewMain.totalFrame else 0

        MyLog.d(tag, "autoScrollToIndexFrame indexFrame = $indexFrame" + " CustomViewMain.totalFrame =" + " ${CustomViewMain.totalFrame}")
        MyLog.d(tag, "TEST_TRANSITION startIndex scroll = $indexFrame")

        // With false, only the scroll position moves and CustomViewMain.indexFrame keeps its
        // value.
        if (isUpdateIndexFrame) CustomViewMain.indexFrame = indexFrame
        horizontalScrollView?.scrollX = indexScroll
        MyLog.d(tag, "autoScrollToIndexFrame scrollX = $indexScroll")
    }

    // The start case wins if both flags are set, and nothing happens if neither is.
    fun scrollToItemSelectTransition(itemPhoto: ItemPhoto, isStart: Boolean, isEnd: Boolean) {
        when {
            isStart -> {
                autoScrollToIndexFrame(itemPhoto.itemPhotoData.startIndexFrame)
            }

            isEnd -> {
                // endIndexFrame - 1 is the frame just before endIndexFrame.
                autoScrollToIndexFrame(itemPhoto.itemPhotoData.endIndexFrame - 1)
            }
        }
    }

    // Xử lý UpdateAndDraw
    fun updateAndDraw(scrollX: Int, isEndScroll: Boolean = false, indexFrameParam: Int? = null, isTouch: Boolean = false) {
        // Chỉ xử lý khi preview đang dừng
        if (mainEditorActivity.customViewMain.cameraGSurfaceView?.cameraGThread?.isPause == true
            && CustomViewMain.totalFrame != 0 && !ManagerResourceVideo.isWaitPreloadFrameVideo) {

            // The outer guard lets work through only while the render thread reports paused,
            // totalFrame is non-zero and no video preload is pending. The end-scroll branch draws
            // the settled frame on a new worker, but only for touch scrolls that are not
            // previewing, have not reached the end, and were not caused by the play button.
            if (isEndScroll) {

                // Nếu hiện tại đang không start thì mới cho làm việc, đồng thơi chưa đạt tới điểm cuối cùng
                if (!CustomViewMain.isPreview && CustomViewMain.indexFrame < CustomViewMain.totalFrame && !MainEditorActivity.isBtnPlayClick) {

                    // This is the inverse of autoScrollToIndexFrame, computed in double and
                    // truncated. For example, scrollX 1500 over a 3000 px range with 300 frames
                    // gives frame 150.
                    val indexFrame = (scrollX.toDouble() * CustomViewMain.totalFrame / (maxHorizontal - SCREEN.width)).toInt()

                    // Non-touch scroll ends, such as autoScrollToIndexFrame, start no redraw here.
                    if (mainEditorActivity.customViewMain.cameraGSurfaceView?.cameraGThread?.isPause == true && isTouch) {
                        isRunUpdateAndDraw = true

                        // Waits for any worker still running so that the settled frame is drawn
                        // after earlier redraws. The name check keeps the join from running on a
                        // thread that carries that same name, because a thread cannot wait for
                        // itself.
                        if (threadUpdateDrawWhenScroll.isAlive && Thread.currentThread().name != threadUpdateDrawWhenScroll.name) {
                            MyLog.d(tag, "update and draw start join isEndScroll = true")
                            threadUpdateDrawWhenScroll.join()
                        }

                        // The worker publishes the frame, redraws and then clears the busy flag
                        // that was set just before.
                        runnableThreadUpdateDrawWhenScroll = Runnable {
                            CustomViewMain.indexFrame = indexFrame
                            mainEditorActivity.refreshDraw()
                            MyLog.d(tag, "update and draw when isEndScroll = true")
                            isRunUpdateAndDraw = false
                        }

                        threadUpdateDrawWhenScroll = Thread(runnableThreadUpdateDrawWhenScroll, "threadUpdateDrawWhenScroll")
                        threadUpdateDrawWhenScroll.start()
                    }
                }
                // Every path through this end-scroll branch clears the play-button flag before
                // returning.
                MainEditorActivity.isBtnPlayClick = false
                return
            }

            // During a drag the same mapping is used, but a caller-supplied indexFrameParam takes
            // priority over the frame derived from scrollX.
            val indexFrame = (scrollX.toDouble() * CustomViewMain.totalFrame / (maxHorizontal - SCREEN.width)).toInt()
            val indexFrameCurrent = if (indexFrameParam != null) indexFrameParam else indexFrame

            // Rejects frames below 0, frames above totalFrame (totalFrame itself passes) and
            // repeats of the last accepted frame.
            if (indexFrameCurrent < 0 || indexFrameCurrent > CustomViewMain.totalFrame || indexFrameOld == indexFrameCurrent) return

            indexFrameOld = indexFrameCurrent

            MyLog.d(tag, "indexFrame = $indexFrameCurrent" + " \t totalFrame = ${CustomViewMain.totalFrame}" + " \t scrollX =${scrollX}")

            // At most one mid-scroll worker runs at a time. A frame that arrives while it is busy
            // is not drawn, yet it is still recorded in indexFrameOld and still notified below.
            if (!isRunUpdateAndDraw) {

                isRunUpdateAndDraw = true
                runnableThreadUpdateDrawWhenScroll = Runnable {
                    // Checks again inside the worker, because the pause state or the running loop
                    // may change between scheduling and execution.
                    if (mainEditorActivity.customViewMain.cameraGSurfaceView?.cameraGThread?.isPause == true
                        && !mainEditorActivity.customViewMain.isWhileRunnable && isTouch) {
                        CustomViewMain.indexFrame = indexFrameCurrent
                        MyLog.d(tag, "refreshDraw indexFrame = $indexFrameCurrent")
                        mainEditorActivity.refreshDraw()
                    }
                    isRunUpdateAndDraw = false
                }

                threadUpdateDrawWhenScroll = Thread(runnableThreadUpdateDrawWhenScroll, "threadUpdateDrawWhenScroll")
                threadUpdateDrawWhenScroll.start()
            }

            // Runs for every accepted frame, even when no redraw was started.
            mainEditorActivity.customViewMain.notifyOnItemPhotoCurrentChange(indexFrameCurrent)
        }
        // Reached only when the outer guard fails. The early returns at the frame checks leave the
        // flag unchanged.
        MainEditorActivity.isBtnPlayClick = false
    }

    // Traced with a 1000 px screen, PERCENT_HEIGHT_ITEM_PHOTO 20, FPS_FRAME 30 and
    // minDurationOfPhotoCurrent 1000. Width = 200, already even, so height = 200, and
    // widthBitmapBgItemPhoto = 200 / 30 * 30 = 180. The width is scaled by 1000 /
    // minDurationOfPhotoCurrent to 200, then rounded down to a multiple of 30, giving 180, so
    // widthOneFrame = 6.
    fun defineWidthItemPhoto(activity: Activity) {
        SCREEN.init(activity)

        defineWidthItemPhoto = (SCREEN.width / 100f * AppConfig.PERCENT_HEIGHT_ITEM_PHOTO.toFloat()).toInt()
        MyLog.d(tag, "defineWidthItemPhoto A = $defineWidthItemPhoto")
        // The width is forced to be even, e.g. 161 becomes 160.
        if (defineWidthItemPhoto % 2 != 0) defineWidthItemPhoto -= 1

        // This assignment goes through the setter and also sets CustomViewItem.heightItem.
        defineHeightItemPhoto = defineWidthItemPhoto

        // khởi tạo giá trị chiều rộng ảnh 1/30 của giây
        AppConfig.widthBitmapBgItemPhoto = defineWidthItemPhoto / AppConfig.FPS_FRAME

        // Cho nó bằng chẵn
        AppConfig.widthBitmapBgItemPhoto *= AppConfig.FPS_FRAME

        MyLog.d(tag, "defineWidthItemPhoto 0= $defineWidthItemPhoto")

        // kiếm được bội chia chẵn = 30 * x;
        // tính toán kích thước 1 ảnh cho phù hợp
        defineWidthItemPhoto = (defineWidthItemPhoto * 1000f / AppConfig.minDurationOfPhotoCurrent).toInt()
        MyLog.d(tag, "defineWidthItemPhoto 1= $defineWidthItemPhoto")

        defineWidthItemPhoto /= AppConfig.FPS_FRAME
        MyLog.d(tag, "defineWidthItemPhoto 2= $defineWidthItemPhoto")
        defineWidthItemPhoto *= AppConfig.FPS_FRAME

        // Độ rộng 1 frame
        widthOneFrame = defineWidthItemPhoto / AppConfig.FPS_FRAME

        MyLog.d(tag, "defineWidthItemPhoto 3= $defineWidthItemPhoto")
        MyLog.d(tag, "widthOneFrame 3= $widthOneFrame")
    }

    // Returns true, so any view this listener is attached to consumes all of its touch events.
    override fun onTouch(v: View?, event: MotionEvent?): Boolean {
        MyLog.e(tag, "call stopThread")

        return true
    }

    // Requires init(activity) first: mainEditorActivity is lateinit, so reading it earlier throws.
    // The new ManagerPhotos is shared with customViewMain before it loads the paths.
    fun init(listPathPhoto: ArrayList<String>) {
        managerPhotos = ManagerPhotos(mainEditorActivity)
        mainEditorActivity.customViewMain.managerPhotos = managerPhotos

        // init ManagerPhotos
        managerPhotos?.init(listPathPhoto)
        managerPhotos?.onLoadPhotoCompleted = {}
    }

    // Runs at construction, before init(activity). It resets the static widths through their
    // setters and installs callbacks that read mainEditorActivity only when they are called, so
    // none of them may fire before init(activity).
    init {
        saveWidthLayoutContainerListPhotoChange = 0
        saveWidthListLayoutPhoto = 0

        // Locks the horizontal and vertical scroll views together and records the state for
        // onWidthLayoutListPhotoChange.
        onLockScroll = {
            isLockScroll = true
            horizontalScrollView?.lockScroll()
            scrollView?.lockScroll()
        }

        onUnLockScroll = {
            isLockScroll = false
            horizontalScrollView?.unLockScroll()
            scrollView?.unLockScroll()
        }

        // Recomputes clip frame indexes whenever a photo's duration changes.
        onItemPhotoChangedDuration = {
            managerPhotos?.controllerPhotos?.reCalculateIndexFrame()
        }

        // Follows the playhead only while the render thread is not paused; while paused, frames
        // come from the user's own scrolling instead. Music then restarts from the new frame.
        CustomViewMain.onIndexFrameChange = { indexFrame, _, isUpdateIndexFrame ->
            if (indexFrame >= 0 && mainEditorActivity.customViewMain.cameraGSurfaceView?.cameraGThread?.isPause == false) {
                autoScrollToIndexFrame(indexFrame, isUpdateIndexFrame)

                // Chạy music theo vị trí mới.
                ManagerMusic.onPlayMusic(indexFrame)
            }
        }

        // Reaching the last frame pauses the preview.
        CustomViewMain.onIndexFrameEnd = {
            mainEditorActivity.pausePreview(null, "Call onIndexFrameEnd")
        }

        // Scrolls only when the current frame lies outside a window that is 2 frames inside the
        // clip. For example, a clip from 30 to 90 gives the window 32..88, so frame 20 with
        // isStart scrolls to 32.
        onAutoScrollToItemPhoto = { itemPhoto, isStart, isEnd ->
            val startCompare = itemPhoto.itemPhotoData.startIndexFrame + 2
            val endCompare = itemPhoto.itemPhotoData.endIndexFrame - 2

            if (CustomViewMain.indexFrame < startCompare || CustomViewMain.indexFrame > endCompare) {
                when {
                    isStart -> {
                        MyLog.d(tag, "TEST_TRANSITION isStart = $isStart")
                        autoScrollToIndexFrame(startCompare) // phải plus 2 vì có thể bắt frame 1
                    }

                    isEnd -> {
                        MyLog.d(tag, "TEST_TRANSITION isEnd = $isEnd")
                        autoScrollToIndexFrame(endCompare) // phải trừ 2 vì có thể bắt frame cuối
                    }
                }
            }
        }

        // The label shows the time at the end of the current frame, (indexFrame + 1) * FPS_TIME,
        // so frame 0 already shows one frame's worth of time. The text is posted to the view's UI
        // thread.
        onIndexFrameChange = {
            val duration = (CustomViewMain.indexFrame + 1) * AppConfig.FPS_TIME
            MyLog.d(tag, "onIndexFrameChange duration = $duration} indexFrame = ${CustomViewMain.indexFrame}")

            val valueString = AppUtil.formatSeconds(duration.toLong())

            txtDurationPlayCurrent?.post { txtDurationPlayCurrent?.text = valueString }
        }

        onTotalFrameChange = {}

        // The total duration is formatted here and posted to the view's UI thread.
        onTotalDurationChange = {
            val totalDuration = AppUtil.formatSeconds(CustomViewMain.totalDuration.toLong())

            txtTotalDurationPlay?.post { txtTotalDurationPlay?.text = totalDuration }
            MyLog.d(tag, "fillTitle 2 totalDuration = ${CustomViewMain.totalDuration}")
        }

        // The width is saved first, even when the guard below returns early.
        onWidthLayoutContainerListPhotoChange = lambda@{ newWidthLayoutContainerListPhoto ->

            // lưu lại chút để dùng cho fun onWidthListPhotoChange
            saveWidthLayoutContainerListPhotoChange = newWidthLayoutContainerListPhoto

            // Pixels per frame come from the current item width. A result of 0, before the sizes
            // exist, returns early so that the division below never divides by zero.
            val tempWidthItem = defineWidthItemPhoto / AppConfig.FPS_FRAME
            if (tempWidthItem <= 0) return@lambda

            // For example, width 1800 at 6 px per frame gives 300 frames, and with FPS_FRAME 30
            // that is 300 * 1000 / 30 = 10000 ms.
            CustomViewMain.totalFrame = newWidthLayoutContainerListPhoto / tempWidthItem
            CustomViewMain.totalDuration = (CustomViewMain.totalFrame * 1000f / AppConfig.FPS_FRAME).roundToInt()
            MyLog.d("GIIOIAA", "CustomViewMain.totalFrame = ${CustomViewMain.totalFrame} \tCustomViewMain.totalDuration = ${CustomViewMain.totalDuration}")

            // The music lane and the vertical scroll view with its child are stretched to the
            // photo width on the UI thread.
            mainEditorActivity?.runOnUiThread {
                layoutAddMusic?.layoutParams?.width = newWidthLayoutContainerListPhoto
                layoutAddMusic?.requestLayout()

                scrollView?.layoutParams?.width = newWidthLayoutContainerListPhoto
                scrollView?.getChildAt(0)?.layoutParams?.width = newWidthLayoutContainerListPhoto
                scrollView?.requestLayout()
            }

            // Title, refresh and scroll correction are skipped while ManagerPhotos locks
            // title-time updates; the border update below still runs.
            if (!ManagerPhotos.isLockUpdateTitleTime) {
                managerTitleTime?.fillTitle(CustomViewMain.totalDuration)

                if (isFirst && CustomViewMain.totalFrame != 0) {
                    // refresh lại 1 lần dù không cần nói thêm
                    isFirst = false
                    managerPhotos?.controllerPhotos?.refreshDraw()
                }

                /**
                 * autoscroll to current frame after adjust item photo
                 */
                val saveIDItemPhotoWhenTouchDown = mainEditorActivity!!.customViewMain.managerPhotos!!.saveIDItemPhotoWhenTouchDown
                // A non-empty id means a photo edge was being dragged, so the timeline scrolls to
                // that photo's start or end according to the first value of saveTouchLeftOrRight.
                // Otherwise an indexFrame past the new end is clamped, e.g. totalFrame 200 and
                // indexFrame 250 give 199.
                if (saveIDItemPhotoWhenTouchDown.length > 0) {
                    val itemPhoto = mainEditorActivity!!.customViewMain.managerPhotos!!.controllerPhotos!!.getItemPhotoById(saveIDItemPhotoWhenTouchDown)
                    if (itemPhoto != null) {
                        mainEditorActivity?.customTimelineVideo?.autoScrollToIndexFrame(
                            if (mainEditorActivity!!.customViewMain.managerPhotos!!.saveTouchLeftOrRight.first as Boolean) itemPhoto.itemPhotoData.startIndexFrame
                            else itemPhoto.itemPhotoData.endIndexFrame
                        )
                    }
                }
                else if (CustomViewMain.indexFrame >= CustomViewMain.totalFrame) {
                    MyLog.d(tag, "Cần reset lại indexFrame = ${CustomViewMain.indexFrame}")
                    CustomViewMain.indexFrame = CustomViewMain.totalFrame - 1

                    managerPhotos?.controllerPhotos?.refreshDraw()
                }

            }

            // Borders are refreshed after every width change that passes the guard.
            ManagerPhotos.onUpdateWHLayoutBorder()
        }

        // Forwards vertical scroll offsets to the item-border manager so it can follow the
        // vertical scroll.
        LockableScrollView.onScrollYChangeListener = {
            mainEditorActivity?.managerViewBorderOfItemInTimeLine?.onScrollYChangeListener(it)
        }
    }
}
