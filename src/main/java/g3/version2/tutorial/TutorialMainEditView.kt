/*
 * Runs the main editor's first-use tutorial overlay: hint panels for tap-to-move, zoom, drag,
 * moving a dragged item and a three-step transition walkthrough. Each step is marked done by
 * writing its key string to hawkUtils, and show() hides the whole overlay when that key is already
 * stored. The host calls show, setViewItem or setViewTransition to start a step, and the click
 * listeners then advance or finish it. Screen rects come from AppUtil.getLocalVisibleRect,
 * SpotlightView highlights them, and txtMessageTutorial is positioned only inside
 * AppUtil.getWidthHeightView callbacks, once its size is known.
 */
package g3.version2.tutorial

import android.animation.ValueAnimator
import android.app.Activity
import android.content.Context
import android.graphics.Rect
import android.util.AttributeSet
import android.util.Log
import android.view.LayoutInflater
import android.view.View
import android.widget.FrameLayout
import android.widget.ImageView
import android.widget.LinearLayout
import android.widget.RelativeLayout
import android.widget.TextView

import com.github.florent37.viewanimator.ViewAnimator

import g3.version2.photos.transition.utils.HawkUtils
import g3.version2.tutorial.view.SpotlightView
import g3.videoeditor.R
import g3.videoeditor.activity.MainEditorActivity
import g3.videoeditor.util.AppUtil

class TutorialMainEditView @JvmOverloads constructor(
    context: Context,
    attrs: AttributeSet,
    defStyleAttr: Int = 0
) : FrameLayout(context, attrs, defStyleAttr) {
    lateinit var llViewTouchToMove: LinearLayout
    lateinit var llViewTouchToZoom: LinearLayout
    lateinit var llViewTouchToTransition: FrameLayout

    lateinit var llViewDrag: LinearLayout
    lateinit var rlViewTutorial: RelativeLayout
    lateinit var llViewMoveItem: LinearLayout
    lateinit var llViewMoveDrag: RelativeLayout
    lateinit var txtMessageTutorial: TextView
    lateinit var spotlightView: SpotlightView
    lateinit var llDragItem: LinearLayout

    lateinit var imgTouchToMove: ImageView
    lateinit var imgTouchToZoomRight: ImageView
    lateinit var imgTouchToZoomLeft: ImageView
    lateinit var imgViewTouchMove: ImageView
    /**
     * Filled by setViewTransition after measurement; while it is null,
     * showTutorialHoldAndDragPhoto does nothing.
     */
    private var reactViewItemPhoto: Rect? = null
    /**
     * Set by setViewItem after its delay; the drag methods read it with !!, so they need
     * setViewItem to have run first.
     */
    private var rectDrag: Rect? = null

    /**
     * Each key both selects a step in showItemTutorial and marks that step as completed in
     * hawkUtils.
     */
    companion object {
        const val TUTORIAL_TOUCH_TO_MOVE = "TUTORIAL_TOUCH_TO_MOVE"
        const val TUTORIAL_TOUCH_TO_DRAG = "TUTORIAL_TOUCH_TO_DRAG"
        const val TUTORIAL_TOUCH_TO_ZOOM = "TUTORIAL_TOUCH_TO_ZOOM"
        const val TUTORIAL_TOUCH_TO_TRANSITION = "TUTORIAL_TOUCH_TO_TRANSITION"
    }

    /**
     * Always assigned in init, which is why later calls can use !! on it.
     */
    private var hawkUtils: HawkUtils<String>? = null
    private var isMoveDrag = false
    /**
     * Kept so the endless scale loop can be cancelled when the move hint hides.
     */
    private var touchToMoveAnimator: ViewAnimator? = null

    /**
     * The layout must be inflated and every lateinit view bound before listener(), because the
     * click lambdas capture those views.
     */
    init {
        LayoutInflater.from(context).inflate(R.layout.layout_tutorial_main_edit, this, true)
        llViewTouchToMove = findViewById<LinearLayout>(R.id.llViewTouchToMove)
        llViewTouchToZoom = findViewById<LinearLayout>(R.id.llViewTouchToZoom)
        llViewTouchToTransition = findViewById<FrameLayout>(R.id.llViewTouchToTransition)
        llViewDrag = findViewById<LinearLayout>(R.id.llViewDrag)
        rlViewTutorial = findViewById<RelativeLayout>(R.id.rlViewTutorial)
        llViewMoveItem = findViewById<LinearLayout>(R.id.llViewMoveItem)
        llViewMoveDrag = findViewById<RelativeLayout>(R.id.llViewMoveDrag)
        txtMessageTutorial = findViewById<TextView>(R.id.txtMessageTutorial)
        spotlightView = findViewById<SpotlightView>(R.id.spotlightView)
        llDragItem = findViewById<LinearLayout>(R.id.llDragItem)
        imgTouchToMove = findViewById<ImageView>(R.id.imgTouchToMove)
        imgTouchToZoomRight = findViewById<ImageView>(R.id.imgTouchToZoomRight)
        imgTouchToZoomLeft = findViewById<ImageView>(R.id.imgTouchToZoomLeft)
        imgViewTouchMove = findViewById<ImageView>(R.id.imgViewTouchMove)

        hawkUtils = HawkUtils(TUTORIAL_TOUCH_TO_MOVE)

        listener()
    }

    /**
     * Wires the step chain: the move click records MOVE and switches to zoom, and the zoom click
     * hides everything and records ZOOM. The drag click switches to the move-drag hint, and the
     * move-item click records DRAG and hides. The transition panel advances three times:
     * hold-and-drag photo, then themes, then it hides and records TRANSITION.
     */
    private fun listener() {
        llViewTouchToMove.setOnClickListener {
            hawkUtils?.addCacheItem(TUTORIAL_TOUCH_TO_MOVE)
            showTouchToMove(false)
            showTouchToZoom(true)
        }
        llViewTouchToZoom.setOnClickListener {
            show(false, TUTORIAL_TOUCH_TO_ZOOM)
            hawkUtils?.addCacheItem(TUTORIAL_TOUCH_TO_ZOOM)
        }
        // These locals are captured by the transition click lambda, so their values persist across
        // clicks for the life of this view and are never reset.
        var isHoldAndDrag = false
        var isThemes = false
        llViewTouchToTransition.setOnClickListener {
            if (!isHoldAndDrag) {
                isHoldAndDrag = true
                showTutorialHoldAndDragPhoto()
            } else {
                if (!isThemes) {
                    isThemes = true
                    Log.d("llViewTouchToTransition", "isTransition = btnThemes")
                    val btnDrawable =
                        (context as MainEditorActivity).findViewById<LinearLayout>(R.id.btnThemes)
                    showTutorialThemes(btnDrawable)
                } else {
                    llViewTouchToTransition.visibility = View.GONE
                    hawkUtils?.addCacheItem(TUTORIAL_TOUCH_TO_TRANSITION)
                    rlViewTutorial.visibility = View.GONE
                }
            }
        }
        llViewDrag.setOnClickListener {
            showTouchDrag(false)
            showTouchMoveDrag(true)
            isMoveDrag = true
        }
        llViewMoveItem.setOnClickListener {
            hawkUtils?.addCacheItem(TUTORIAL_TOUCH_TO_DRAG)
            show(false, TUTORIAL_TOUCH_TO_DRAG)
        }
    }

    /**
     * The step only starts when the item is visible. Example: with rect left 500px and 60dp equal
     * to 120px at density 2, the hand sits at translationX 380. show() then decides whether the
     * step is still pending.
     */
    fun setViewItem(view: View) {
        if (view.visibility == VISIBLE) {
            AppUtil.delay(250L) {
                rectDrag = AppUtil.getLocalVisibleRect(view)
                llDragItem.translationX =
                    rectDrag!!.left.toFloat() - AppUtil.dpToPx(60f, context)
                llDragItem.translationY = rectDrag!!.top.toFloat()
                show(true, TUTORIAL_TOUCH_TO_DRAG)
            }
        }
    }

    fun setViewTransition(iconTransition: View, viewItemPhoto: View) {
        // If the transition step is already recorded, the overlay is hidden. Otherwise, after
        // 250ms, the spotlight and message are set up from two separate size callbacks that may
        // finish in either order.
        if (hawkUtils!!.isItemExist(TUTORIAL_TOUCH_TO_TRANSITION)) {
            (context as Activity).runOnUiThread {
                rlViewTutorial.visibility = View.GONE
            }
        } else {
            AppUtil.delay(250L) {
                (context as Activity).runOnUiThread {
                    rlViewTutorial.visibility = View.VISIBLE
                    llViewTouchToTransition.visibility = View.VISIBLE
                    var isViewItemPhotoReady = false
                    var isViewTextReady = false
                    var rectIconTransition = Rect()
                    var widthText = 0
                    // Places the message once both the photo item and the message text have been measured
                    val callBack: (Int) -> Unit = { width ->
                        if (isViewItemPhotoReady && isViewTextReady) {
                            Log.d("showTutorialHoldAndDragPhoto", "Ready")
                            txtMessageTutorial.translationX = AppUtil.getWidthScreen(context as Activity)
                                .toFloat() - width - AppUtil.dpToPx(6f, context as Activity)
                            txtMessageTutorial.translationY =
                                rectIconTransition.top.toFloat() + rectIconTransition.height()
                        }
                    }
                    // This callback measures the icon and photo rects, puts the spotlight on the
                    // transition icon and stores the photo rect for the next step.
                    AppUtil.getWidthHeightView(viewItemPhoto) { width, height ->
                        Log.d("showTutorialHoldAndDragPhoto", "viewItemPhoto widthViewItemPhoto = $width")
                        rectIconTransition = AppUtil.getLocalVisibleRect(iconTransition)
                        reactViewItemPhoto = AppUtil.getLocalVisibleRect(viewItemPhoto)
                        spotlightView.setSize(
                            rectIconTransition.width(),
                            rectIconTransition.height()
                        )
                        spotlightView.setRect(rectIconTransition)
                        spotlightView.start()
                        isViewItemPhotoReady = true
                        callBack(widthText)
                    }


                    // widthText is stored here because the photo callback may run after this one
                    // and must pass it on.
                    AppUtil.getWidthHeightView(txtMessageTutorial) { width, height ->
                        isViewTextReady = true
                        widthText = width
                        callBack(width)
                    }
                }
            }
        }
    }

    /**
     * Shrinks the stored rect in place to its left third. Example: left 100 and right 400 give a
     * third of 100 and right 200. A 160px message then gets translationX 100-80+50 = 70, which
     * centres it under the strip.
     */
    private fun showTutorialHoldAndDragPhoto() {
        reactViewItemPhoto?.let { rect ->
            // Spotlight only the first third of the photo item
            val widthShowFrame1_3 = (rect.right - rect.left) / 3
            rect.right -= widthShowFrame1_3 * 2
            spotlightView.setSize(rect.width(), rect.height())
            spotlightView.setRect(rect)
            spotlightView.start()
            txtMessageTutorial.text = context.getString(R.string.image_position_frame)
            AppUtil.getWidthHeightView(txtMessageTutorial) { width, height ->
                txtMessageTutorial.translationX = rect.left.toFloat() - width / 2 + widthShowFrame1_3 / 2
                txtMessageTutorial.translationY = rect.top.toFloat() + rect.height()
            }
        }
    }

    /**
     * The themes button's rect is widened by 4dp on the left, right and top but not the bottom
     * (truncated to Int), and the message is placed directly above it at top minus the text
     * height.
     */
    private fun showTutorialThemes(buttonThemes: View) {
        val getRect = {
            val rect = AppUtil.getLocalVisibleRect(buttonThemes)
            val offset = AppUtil.dpToPx(4f, context as Activity)
            rect.left = (rect.left - offset).toInt()
            rect.right = (rect.right + offset).toInt()
            rect.top = (rect.top - offset).toInt()
            rect
        }

        val rect = getRect()
        spotlightView.setSize(rect.width(), rect.height())
        spotlightView.setRect(rect)
        spotlightView.start()
        txtMessageTutorial.text = context.getString(R.string.tutorial_themes)
        AppUtil.getWidthHeightView(txtMessageTutorial) { width, height ->
            txtMessageTutorial.translationX = rect.left.toFloat()
            txtMessageTutorial.translationY = rect.top.toFloat() - height
        }
    }

    /**
     * Hides the overlay whenever value is false or the key is already stored, no matter which step
     * is showing.
     */
    fun show(value: Boolean, key: String) {
        if ((value && !hawkUtils!!.isItemExist(key))) {
            rlViewTutorial.visibility = View.VISIBLE
            showItemTutorial(key)
        } else {
            rlViewTutorial.visibility = View.GONE
        }
    }

    /**
     * All four hint panels are hidden first so that only one is visible. ZOOM and TRANSITION show
     * nothing here: zoom is reached from the move click, and transition is started by
     * setViewTransition.
     */
    private fun showItemTutorial(key: String) {
        showTouchToMove(false)
        showTouchDrag(false)
        showTouchToZoom(false)
        showTouchMoveDrag(false)
        when (key) {
            TUTORIAL_TOUCH_TO_MOVE -> {
                showTouchToMove(true)
            }
            TUTORIAL_TOUCH_TO_DRAG -> {
                showTouchDrag(true)
            }
            TUTORIAL_TOUCH_TO_TRANSITION -> {
            }
        }
    }

    private fun setMarginExtensionFunction(view: View, left: Int, top: Int, right: Int, bottom: Int) {
        val params = view.layoutParams as MarginLayoutParams

        params.setMargins(left , top, right, bottom)
        view.layoutParams = params
    }

    private fun showTouchDrag(value: Boolean) {
        if (value) {
            llViewDrag.visibility = View.VISIBLE
            animationTouchDrag()
        } else llViewDrag.visibility = View.GONE
    }

    /**
     * rectDrag must be set; the panel starts at the item's left and top before the loop begins.
     */
    private fun showTouchMoveDrag(value: Boolean) {
        if (value) {
            llViewMoveItem.visibility = View.VISIBLE
            llViewMoveDrag.translationX = rectDrag!!.left.toFloat()
            llViewMoveDrag.translationY = rectDrag!!.top.toFloat()
            animationTouchMoveDrag()
        } else llViewMoveItem.visibility = View.GONE
    }

    /**
     * Hiding cancels and drops the looping animator so that it stops and a later show starts a
     * fresh one.
     */
    private fun showTouchToMove(value: Boolean) {
        if (value) {
            llViewTouchToMove.visibility = View.VISIBLE
            animationTouchToView()
        } else {
            touchToMoveAnimator?.cancel()
            touchToMoveAnimator = null
            llViewTouchToMove.visibility = View.GONE
        }

    }

    private fun showTouchToZoom(value: Boolean) {
        if (value) {
            llViewTouchToZoom.visibility = View.VISIBLE
            animationTouchToZoom()
        } else llViewTouchToZoom.visibility = View.GONE
    }

    private fun animationTouchToView() {
        // Loops until the overlay hides, which cancels it.
        touchToMoveAnimator?.cancel()
        touchToMoveAnimator = ViewAnimator.animate(imgTouchToMove).scale(1f, 0.3f)
            .repeatCount(ValueAnimator.INFINITE).repeatMode(ValueAnimator.REVERSE).duration(400)
            .start()
    }

    /**
     * Both hands move 30dp toward each other and reverse every 300ms without end; these animators
     * are not kept.
     */
    private fun animationTouchToZoom() {
        ViewAnimator.animate(imgTouchToZoomRight).translationX(-30f).dp()
            .repeatCount(ValueAnimator.INFINITE).repeatMode(ValueAnimator.REVERSE).duration(300)
            .start()
        ViewAnimator.animate(imgTouchToZoomLeft).translationX(30f).dp()
            .repeatCount(ValueAnimator.INFINITE).repeatMode(ValueAnimator.REVERSE).duration(300)
            .start()
    }

    /**
     * Loops between the item's left minus 60dp and 50 raw pixels further right, since this chain
     * has no dp() conversion.
     */
    private fun animationTouchDrag() {
        ViewAnimator.animate(llDragItem).translationX(
            rectDrag!!.left.toFloat() - AppUtil.dpToPx(60f, context),
            rectDrag!!.left.toFloat() - AppUtil.dpToPx(60f, context) + 50f
        )
            .repeatCount(ValueAnimator.INFINITE).repeatMode(ValueAnimator.REVERSE).duration(500)
            .start()
    }

    /**
     * Slides the move-drag panel back and forth over 50px from the item's left while the hand
     * image pulses in scale, both looping every 500ms.
     */
    private fun animationTouchMoveDrag() {
        ViewAnimator.animate(llViewMoveDrag).translationX(
            rectDrag!!.left.toFloat(),
            rectDrag!!.left.toFloat() + 50f
        )
            .repeatCount(ValueAnimator.INFINITE).repeatMode(ValueAnimator.REVERSE).duration(500)
            .start()
        ViewAnimator.animate(imgViewTouchMove).scale(1f, 0.3f)
            .repeatCount(ValueAnimator.INFINITE).repeatMode(ValueAnimator.REVERSE).duration(500)
            .start()
    }
}
