/*
 * Shows an editable shape mask over a photo and turns touch gestures into changes to its size and
 * placement. The mask's local size is held in mWidthMask/mHeightMask, and its placement is held in
 * the matrix of mStickerBitmap. setBitmap or reDrawViewWhenChangeType must run first, because they
 * create that sticker and read the shape settings from the current clip's itemPhotoData. onDraw
 * hands these values to MaskUtil.drawMask and then refreshes the sticker's mapped points, which
 * dispatchTouchEvent uses to hit-test the center and handle icons. Each gesture either drags,
 * pinch-scales and rotates the matrix, or resizes the mask bitmap, and then calls mOnApplyMask so
 * the owner can react.
 */
package g3.version2.editor.customview.mask

import android.app.Activity
import android.content.Context
import android.graphics.Bitmap
import android.graphics.BitmapFactory
import android.graphics.Canvas
import android.graphics.Color
import android.graphics.Matrix
import android.graphics.Paint
import android.graphics.Path
import android.graphics.PointF
import android.graphics.RectF
import android.util.AttributeSet
import android.view.MotionEvent
import android.view.View
import g3.version2.photos.ControllerPhotos
import g3.videoeditor.R
import g3.videoeditor.util.AppUtil
import kotlin.math.PI
import kotlin.math.atan2
import kotlin.math.max
import kotlin.math.roundToInt
import kotlin.math.sqrt

/**
 * Every gesture and every shaped draw reads mStickerBitmap, which stays uninitialized until
 * setMask runs from setBitmap or reDrawViewWhenChangeType.
 */
class MaskView @JvmOverloads constructor(
    context: Context,
    attrs: AttributeSet? = null,
    defStyle: Int = 0
) : View(context, attrs, defStyle) {

    /**
     * Size in pixels of the mask bitmap before the matrix is applied. It is also the size of each
     * border bitmap built in createMaskBorder, and handle drags never let it drop below 1.
     */
    var mWidthMask: Int = 0
    var mHeightMask: Int = 0

    /**
     * Bounds of the drawing area given to setBitmap. constrainSticker keeps the mask center inside
     * 0..mWidthView by 0..mHeightView, and setMatrixDefault centers the mask within it.
     */
    var mWidthView: Int = 0
    var mHeightView: Int = 0

    /**
     * Holds the mask's matrix and its source and mapped points. Each setMask call replaces it with
     * a fresh instance, so a saved matrix must be applied only after that call.
     */
    lateinit var mStickerBitmap: StickerMaskView

    private var mBmScaleHeight: Bitmap? = null
    private var mBmScaleWidth: Bitmap? = null
    private lateinit var mBmSizeMask: Bitmap

    /**
     * Taken from the height-handle icon and reused for both handles' hit areas and for centering
     * both icons when drawn; the width-handle icon's own size is not read.
     */
    private var mWidthIcon = 0f
    private var mHeightIcon = 0f
    private var mInChangeSize = false
    private var mInChangeHeight = false
    private var mInChangeWidth = false
    private var mDx = 0f
    private var mDy = 0f
    private var mOldRotation = 0f
    private var mNewRotation = 0f
    /**
     * Extra pixels added on every side of a handle icon's hit area.
     */
    private val mSizeTouch = 20
    var mControllerPhotos: ControllerPhotos? = null
    private var mSizeCircle = 0f

    val tag = "MaskView"

    // 0: none, 1:drag, 2: zoom
    private var mModeTouchView: Int = NONE
    /**
     * True from ACTION_DOWN until up or cancel; ACTION_MOVE does nothing while it is false.
     */
    private var mIsTouchView = false
    /**
     * Set only when the down lands inside the mask outline, and this is what lets ACTION_MOVE call
     * movePoint.
     */
    private var mInView = false

    /**
     * Scratch corners that isInContent overwrites on each hit test.
     */
    private val mContentDstLeftTopPoint = PointF()
    private val mContentDstRightTopPoint = PointF()
    private val mContentDstLeftBottomPoint = PointF()
    private val mContentDstRightBottomPoint = PointF()

    private var touchStartX = 0f
    private var touchStartY = 0f
    /**
     * Finger spacing at the second pointer's down. zoomPoint divides by it, and ZOOM is entered
     * only when it exceeds mSpaceDistance, so it is never near zero while zooming.
     */
    private var mOldDistance = 1f
    /**
     * Minimum finger spacing in pixels for a pinch to scale.
     */
    private val mSpaceDistance = 10f

    /**
     * Scratch storage filled by getMappedCenterPoint in constrainSticker.
     */
    private val mCenterPoint = PointF()
    private val mArrayCenterPoint = FloatArray(2)
    private val mArrayCenterTmp = FloatArray(2)

    var mPaintBitmapOrigin = Paint()
    private var mPaintMask: Paint
    private var mPaintMaskStroke: Paint

    private var mColorMaskBorder = Color.parseColor("#F6B9F5")

    /**
     * Snapshot of the matrix at gesture start. Drag and zoom rebuild from it on every move, so
     * changes do not pile up event by event.
     */
    private var savedElement = Matrix()

    /**
     * When false, onDraw skips the border outline and center circle but still draws the handle
     * icons.
     */
    var showBorder = true

    init {
        // Renders through a software layer; the three paints below are antialiased, dithered and
        // bitmap-filtered.
        setLayerType(LAYER_TYPE_SOFTWARE, null)
        mPaintBitmapOrigin.isAntiAlias = true
        mPaintBitmapOrigin.isDither = true
        mPaintBitmapOrigin.isFilterBitmap = true

        mPaintMask = Paint()
        mPaintMask.isAntiAlias = true
        mPaintMask.isDither = true
        mPaintMask.isFilterBitmap = true
        mPaintMask.color = Color.BLACK
        mPaintMask.style = Paint.Style.FILL

        mPaintMaskStroke = Paint()
        mPaintMaskStroke.isAntiAlias = true
        mPaintMaskStroke.isDither = true
        mPaintMaskStroke.isFilterBitmap = true
        // The stroke paint serves both the mask border and the center circle.
        mPaintMaskStroke.color = mColorMaskBorder
        mPaintMaskStroke.style = Paint.Style.STROKE
        mPaintMaskStroke.strokeWidth = 4f

        // Loads the icons at resource size. resizeIcon later rescales them and relies on them
        // being non-null.
        initView()
    }

    /**
     * Handles a second finger: it records spacing and angle so zoomPoint can scale and rotate
     * relative to this moment. A spacing of 10 px or less leaves the mode unchanged, so that pinch
     * never zooms.
     */
    private fun actionPointerDown(event: MotionEvent) {
        mOldDistance = spacing(event)
        if (mOldDistance > mSpaceDistance) {
            savedElement.set(mStickerBitmap.getmMatrix())
            mModeTouchView = ZOOM
        }
        mOldRotation = rotation(event)
    }

    companion object {
        const val NONE = 0
        const val DRAG = 1
        const val ZOOM = 2

        /**
         * Passed to MaskUtil.drawMask beside variabilityStar and variabilityEdge.
         */
        const val minStar = 5
        const val minEdge = 3

        /**
         * Smallest scale one pinch may apply relative to its start. For example, fingers going
         * from 200 px to 15 px apart give 0.075, which is clamped to 0.1.
         */
        const val LIMIT_ZOOM_OUT = 0.1f
    }

    private fun initView() {
        val bm = BitmapFactory.decodeResource(resources, R.drawable.mask_ic_movey)
        mBmScaleHeight = bm
        mWidthIcon = mBmScaleHeight!!.width.toFloat()
        mHeightIcon = mBmScaleHeight!!.height.toFloat()

        mBmScaleWidth = BitmapFactory.decodeResource(resources, R.drawable.mask_ic_movex)

        mBmSizeMask = BitmapFactory.decodeResource(resources, R.drawable.mask_ic_arrow)
    }

    /**
     * Hit-tests the height handle drawn at mapped point 10/11. The area is a square of side
     * mWidthIcon plus 2 × mSizeTouch centered there, so a 64 px icon gives a 104 px square. It
     * uses the points mapped in the last onDraw.
     */
    private fun isChangeHeight(x: Float, y: Float): Boolean {
        val cx = mStickerBitmap.getMapPointsDst()[10]
        val cy = mStickerBitmap.getMapPointsDst()[11]
        val contentRect = RectF(
            cx - mWidthIcon / 2 - mSizeTouch,
            cy - mWidthIcon / 2 - mSizeTouch,
            cx + mWidthIcon / 2 + mSizeTouch,
            cy + mWidthIcon / 2 + mSizeTouch
        )
        return contentRect.contains(x, y)
    }

    private fun isChangeSize(x: Float, y: Float): Boolean {
        val cx = mStickerBitmap.getMapPointsDst()[14]
        val cy = mStickerBitmap.getMapPointsDst()[15]
        val contentRect = RectF(
            cx - mWidthIcon / 2 - mSizeTouch,
            cy - mHeightIcon / 2 - mSizeTouch,
            cx + mWidthIcon / 2 + mSizeTouch,
            cy + mHeightIcon / 2 + mSizeTouch
        )
        return contentRect.contains(x, y)
    }

    /**
     * Same square test around mapped point 12/13, where the width handle is drawn.
     */
    private fun isChangeWidth(x: Float, y: Float): Boolean {
        val cx = mStickerBitmap.getMapPointsDst()[12]
        val cy = mStickerBitmap.getMapPointsDst()[13]
        val contentRect = RectF(
            cx - mWidthIcon / 2 - mSizeTouch,
            cy - mWidthIcon / 2 - mSizeTouch,
            cx + mWidthIcon / 2 + mSizeTouch,
            cy + mWidthIcon / 2 + mSizeTouch
        )
        return contentRect.contains(x, y)
    }

    private fun isFocusSticker(x: Float, y: Float): Boolean {
        return isInContent(x, y, mStickerBitmap)
    }

    /**
     * Maps the sticker bitmap's four corners through its matrix (x' = v0·x + v1·y + v2, y' = v3·x
     * + v4·y + v5 from getValues), then runs an even-odd ray cast to the right of the touch, so
     * rotated and scaled masks are handled.
     */
    private fun isInContent(touchX: Float, touchY: Float, currentSticker: StickerMaskView): Boolean {
        val array = FloatArray(9)
        currentSticker.getmMatrix().getValues(array)
        mContentDstLeftTopPoint.x = 0f * array[0] + 0f * array[1] + array[2]
        mContentDstLeftTopPoint.y = 0f * array[3] + 0f * array[4] + array[5]
        mContentDstRightTopPoint.x =
            currentSticker.getBitmap().width * array[0] + 0f * array[1] + array[2]
        mContentDstRightTopPoint.y =
            currentSticker.getBitmap().width * array[3] + 0f * array[4] + array[5]
        mContentDstLeftBottomPoint.x =
            0f * array[0] + currentSticker.getBitmap().height * array[1] + array[2]
        mContentDstLeftBottomPoint.y =
            0f * array[3] + currentSticker.getBitmap().height * array[4] + array[5]
        mContentDstRightBottomPoint.x =
            currentSticker.getBitmap().width * array[0] + currentSticker.getBitmap().height * array[1] + array[2]
        mContentDstRightBottomPoint.y =
            currentSticker.getBitmap().width * array[3] + currentSticker.getBitmap().height * array[4] + array[5]
        val touchPoint = PointF(touchX, touchY)
        // Corners are listed in drawing order, so consecutive entries, with wraparound, form the
        // four edges.
        val listPoint = arrayOf(
            mContentDstLeftTopPoint,
            mContentDstRightTopPoint,
            mContentDstRightBottomPoint,
            mContentDstLeftBottomPoint
        )
        var countIntersection = 0
        // kiem tra xem no co nam trong content hay khong
        for (index in listPoint.indices) {
            val p1 = listPoint[index]
            val p2 = listPoint[(index + 1) % listPoint.size]
            // Skips horizontal edges and counts an edge only when the touch y lies in [min y, max
            // y), so a vertex shared by two edges is counted once.
            if (p1.y != p2.y && !(touchPoint.y < p1.y.coerceAtMost(p2.y)) && !(touchPoint.y >= p1.y.coerceAtLeast(
                    p2.y
                ))
            ) {
                // X where the edge crosses the touch's horizontal line; only crossings to its
                // right count. Example: a 100×100 mask translated to (10,10) and a touch at
                // (50,50) give crossings at x=10 and x=110. Only 110 counts, one crossing is odd,
                // so the touch is inside.
                val x: Double =
                    (touchPoint.y - p1.y).toDouble() * (p2.x - p1.x) / (p2.y - p1.y) + p1.x
                if (x > touchPoint.x) {
                    countIntersection++
                }
            }
        }
        return countIntersection % 2 == 1
    }

    /**
     * Drag: resets to the matrix saved at ACTION_DOWN, translates by the total offset since then,
     * then pulls the center back into the view. Only DRAG mode changes the matrix.
     */
    private fun movePoint(event: MotionEvent) {
        mDx = event.x - touchStartX
        mDy = event.y - touchStartY
        if (mModeTouchView == DRAG) {
            mStickerBitmap.getmMatrix().set(savedElement)
            mStickerBitmap.getmMatrix().postTranslate(mDx, mDy)
            constrainSticker()
        }
    }

    /**
     * Scales all three icons to 6% of the screen width. For example, 1080 px gives 64 px icons
     * (64.8 truncated) and a 12.8 px center circle. initView must have loaded the icons first.
     */
    fun resizeIcon(act: Activity) {
        val scaleIc: Int = (AppUtil.getWidthScreen(act) * 0.06f).toInt()
        mSizeCircle = scaleIc * 0.2f
        mBmScaleHeight = resizeIcon(mBmScaleHeight!!, scaleIc, scaleIc)
        mBmScaleWidth = resizeIcon(mBmScaleWidth!!, scaleIc, scaleIc)
        mBmSizeMask = resizeIcon(mBmSizeMask, scaleIc, scaleIc)
        mWidthIcon = mBmScaleHeight!!.width.toFloat()
        mHeightIcon = mBmScaleHeight!!.height.toFloat()
    }

    private fun resizeIcon(bmIcon: Bitmap, newWidth: Int, newHeight: Int): Bitmap {
        return Bitmap.createScaledBitmap(bmIcon, newWidth, newHeight, true)
    }

    /**
     * Pinch: rebuilds from the matrix saved at the second finger's down, scales by current over
     * initial spacing, and rotates by the angle change, both around mapped point 8/9 from the last
     * draw. A spacing of 10 px or less skips scaling but still rotates, and the center is
     * constrained even outside ZOOM.
     */
    private fun zoomPoint(event: MotionEvent) {
        mDx = event.x - touchStartX
        mDy = event.y - touchStartY
        if (mModeTouchView == ZOOM) {
            val newDistance = spacing(event)
            mStickerBitmap.getmMatrix().set(savedElement)
            if (newDistance > mSpaceDistance) {
                var scale: Float = newDistance / mOldDistance
                if (scale < LIMIT_ZOOM_OUT) {
                    scale = LIMIT_ZOOM_OUT
                }
                mStickerBitmap.getmMatrix().postScale(
                    scale,
                    scale,
                    mStickerBitmap.getMapPointsDst()[8],
                    mStickerBitmap.getMapPointsDst()[9]
                )
            }
            mNewRotation = rotation(event)
            val rotation = mNewRotation - mOldRotation
            mStickerBitmap.getmMatrix().postRotate(
                rotation,
                mStickerBitmap.getMapPointsDst()[8],
                mStickerBitmap.getMapPointsDst()[9]
            )
        }
        constrainSticker()
    }

    /**
     * Reloads the shape settings from the current clip without touching mask size or matrix; any
     * null link in the chain throws. It then redraws and notifies the owner.
     */
    fun reDrawView(controllerPhotos: ControllerPhotos?) {
        this.mTypeDraw = controllerPhotos?.itemClipCurrent?.itemPhotoData?.mask_type_draw!!
        this.mModeInvert = controllerPhotos?.itemClipCurrent?.itemPhotoData?.mask_invert!!
        this.variabilityBlur =
            controllerPhotos?.itemClipCurrent?.itemPhotoData?.mask_variability_blur!!
        this.variabilityBorder =
            controllerPhotos?.itemClipCurrent?.itemPhotoData?.mask_variability_border!!
        this.variabilityStar =
            controllerPhotos?.itemClipCurrent?.itemPhotoData?.mask_variability_star!!
        this.variabilityEdge =
            controllerPhotos?.itemClipCurrent?.itemPhotoData?.mask_variability_edge!!
        invalidate()
        mOnApplyMask?.onApply()
    }

    fun reDrawViewWhenChangeType(controllerPhotos: ControllerPhotos?) {
        this.mTypeDraw = controllerPhotos?.itemClipCurrent?.itemPhotoData?.mask_type_draw!!
        this.mModeInvert = controllerPhotos?.itemClipCurrent?.itemPhotoData?.mask_invert!!
        this.variabilityBlur =
            controllerPhotos?.itemClipCurrent?.itemPhotoData?.mask_variability_blur!!
        this.variabilityBorder =
            controllerPhotos?.itemClipCurrent?.itemPhotoData?.mask_variability_border!!
        this.variabilityStar =
            controllerPhotos?.itemClipCurrent?.itemPhotoData?.mask_variability_star!!
        this.variabilityEdge =
            controllerPhotos?.itemClipCurrent?.itemPhotoData?.mask_variability_edge!!
        // FILM makes a band far wider than the view and 1/2.5 of its height, so a 1080×1920 view
        // gives 17280×768. Other shapes get a square two thirds of the view width, so the same
        // view gives 720×720.
        if (mTypeDraw == TypeMask.FILM) {
            mWidthMask = (max(mWidthView, mHeightView) * 9f).toInt()
            mHeightMask = (mHeightView / 2.5f).toInt()
        } else {
            mWidthMask = (mWidthView / 1.5f).toInt()
            mHeightMask = mWidthMask
        }
        // The new sticker replaces the old one and its matrix, which is why the mask is
        // re-centered right after.
        setMask()
        setMatrixDefault(mWidthMask, mHeightMask)
        invalidate()
        mOnApplyMask?.onApply()
    }

    /**
     * Shifts the mask so its mapped center lies within the view bounds; for example, a center at x
     * = -30 gets deltaX 30. Rotation and scale are left as they are.
     */
    fun constrainSticker() {
        mStickerBitmap.getMappedCenterPoint(mCenterPoint, mArrayCenterPoint, mArrayCenterTmp)
        var deltaX = 0f
        var deltaY = 0f
        if (mCenterPoint.x < 0) {
            deltaX = -mCenterPoint.x
        }
        if (mCenterPoint.x > mWidthView) {
            deltaX = mWidthView - mCenterPoint.x
        }
        if (mCenterPoint.y < 0) {
            deltaY = -mCenterPoint.y
        }
        if (mCenterPoint.y > mHeightView) {
            deltaY = mHeightView - mCenterPoint.y
        }
        mStickerBitmap.getmMatrix().postTranslate(deltaX, deltaY)
    }

    /**
     * Strokes the mask path onto a new transparent bitmap of mask size. onDraw draws that bitmap
     * through the sticker matrix, so the path is in the mask's own coordinates. A new bitmap is
     * allocated on every call.
     */
    fun createMaskBorder(pathDraw: Path): Bitmap {
        val bm = Bitmap.createBitmap(mWidthMask, mHeightMask, Bitmap.Config.ARGB_8888)
        val cv = Canvas(bm)
        cv.drawPath(pathDraw, mPaintMaskStroke)
        return bm
    }

    /**
     * Consumes every event. A down picks one target in this order: width handle, height handle,
     * mask body, else only a matrix snapshot. Handles react only for CIRCLE and RECTANGLE, and a
     * hit on a handle area of another shape starts no drag.
     */
    override fun dispatchTouchEvent(event: MotionEvent): Boolean {
        val x = event.x
        val y = event.y
        val action = event.action
        when (action and MotionEvent.ACTION_MASK) {
            MotionEvent.ACTION_DOWN -> {
                mIsTouchView = true
                if (isChangeWidth(x, y)) {
                    if (mTypeDraw == TypeMask.CIRCLE || mTypeDraw == TypeMask.RECTANGLE) {
                        mInChangeWidth = true
                        touchStartX = event.x
                        touchStartY = event.y
                    }
                } else if (isChangeHeight(x, y)) {
                    if (mTypeDraw == TypeMask.CIRCLE || mTypeDraw == TypeMask.RECTANGLE) {
                        mInChangeHeight = true
                        touchStartX = event.x
                        touchStartY = event.y
                    }
                } else if (isFocusSticker(x, y)) {
                    mModeTouchView = DRAG
                    mInView = true
                    touchStartX = event.x
                    touchStartY = event.y
                    savedElement.set(mStickerBitmap.getmMatrix())
                    invalidate()
                } else if (!mInChangeWidth && !mInChangeHeight && !mInChangeSize) {
                    touchStartX = event.x
                    touchStartY = event.y
                    savedElement.set(mStickerBitmap.getmMatrix())
                    invalidate()
                }
            }

            // Up clears the touch flags but leaves the mode as it was; cancel below also resets
            // the mode to NONE.
            MotionEvent.ACTION_UP -> {
                mIsTouchView = false
                mInChangeSize = false
                mInChangeWidth = false
                mInChangeHeight = false
                mInView = false
            }

            MotionEvent.ACTION_CANCEL -> {
                mModeTouchView = NONE
                mIsTouchView = false
                mInChangeSize = false
                mInChangeWidth = false
                mInChangeHeight = false
                mInView = false
            }

            MotionEvent.ACTION_MOVE -> {
                if (mIsTouchView) {
                    if (mInChangeWidth) {
                        if (mTypeDraw == TypeMask.CIRCLE || mTypeDraw == TypeMask.RECTANGLE) {
                            // Handle drags are incremental: the delta since the previous move is
                            // applied, then touchStart moves to this point.
                            val moveX = event.x - touchStartX
                            scaleWidthResolution(moveX.toInt())
                            invalidate()
                            touchStartX = x
                            touchStartY = y
                        }
                    }
                    if (mInChangeHeight) {
                        if (mTypeDraw == TypeMask.CIRCLE || mTypeDraw == TypeMask.RECTANGLE) {
                            // The sign is inverted, so moving the finger up grows the height.
                            val moveY = touchStartY - event.y
                            scaleHeightResolution(moveY.toInt())
                            invalidate()
                            touchStartX = x
                            touchStartY = y
                        }
                    }
                    if (mInView) {
                        movePoint(event)
                        invalidate()
                    }
                    // Called on every move. It changes the matrix only in ZOOM mode but always
                    // constrains the center.
                    zoomPoint(event)
                    invalidate()
                    mOnApplyMask?.onApply()
                }
            }

            // Lifting one finger stops drag or zoom until a new down or second-finger down sets
            // the mode again.
            MotionEvent.ACTION_POINTER_UP -> {
                mModeTouchView = NONE
            }

            MotionEvent.ACTION_POINTER_DOWN -> {
                isFocusSticker(x, y)
                actionPointerDown(event)
            }
        }
        return true
    }

    /**
     * Entry point that stores the controller and callback, reads the shape settings and records
     * the view size. It must run before any touch reaches the view, because the hit tests read
     * mStickerBitmap.
     */
    fun setBitmap(
        controllerPhotos: ControllerPhotos?,
        widthView: Int,
        heightView: Int,
        callbackApplyMask: OnApplyMask
    ) {
        mControllerPhotos = controllerPhotos
        this.mOnApplyMask = callbackApplyMask

        this.mTypeDraw = controllerPhotos?.itemClipCurrent?.itemPhotoData?.mask_type_draw!!
        this.mModeInvert = mControllerPhotos?.itemClipCurrent?.itemPhotoData?.mask_invert!!
        this.variabilityBlur =
            mControllerPhotos?.itemClipCurrent?.itemPhotoData?.mask_variability_blur!!
        this.variabilityBorder =
            mControllerPhotos?.itemClipCurrent?.itemPhotoData?.mask_variability_border!!
        this.variabilityStar =
            mControllerPhotos?.itemClipCurrent?.itemPhotoData?.mask_variability_star!!
        this.variabilityEdge =
            mControllerPhotos?.itemClipCurrent?.itemPhotoData?.mask_variability_edge!!
        mWidthView = widthView
        mHeightView = heightView

        // NONE gets a default centered square mask; any other type restores the saved size and
        // matrix from itemPhotoData.
        if (mTypeDraw == TypeMask.NONE) {
            mWidthMask = (mWidthView / 1.5f).toInt()
            mHeightMask = mWidthMask
            setMask()
            setMatrixDefault(mWidthMask, mHeightMask)
            resizeIcon(mControllerPhotos?.itemClipCurrent?.mainEditorActivity!!)
            invalidate()
        } else {
            mWidthMask = mControllerPhotos?.itemClipCurrent?.itemPhotoData?.mask_width_mask!!
            mHeightMask = mControllerPhotos?.itemClipCurrent?.itemPhotoData?.mask_height_mask!!
            // setMask must come before the saved matrix values are applied, because it replaces
            // the sticker and its matrix.
            setMask()
            resizeIcon(mControllerPhotos?.itemClipCurrent?.mainEditorActivity!!)
            mStickerBitmap.getmMatrix()
                .setValues(mControllerPhotos?.itemClipCurrent?.itemPhotoData!!.mask_matrix)
            invalidate()
        }
    }

    /**
     * Dịch chuyển vị trí horizontal
     */
    fun scaleWidthResolution(variability: Int) {
        // Changes the width by the drag delta, clamped to at least 1 px, rescales the sticker
        // bitmap to the new size, and shifts by half the change. For example, 400 → 420 gives dx =
        // -10, so an unrotated, unscaled mask grows 10 px on each side.
        val oldWidthMask = mWidthMask
        mWidthMask += variability
        if (mWidthMask < 1) {
            mWidthMask = 1
        }
        val widthSticker = mWidthMask
        val heightSticker = mHeightMask
        val bmSticker =
            Bitmap.createScaledBitmap(mStickerBitmap.getBitmap(), widthSticker, heightSticker, true)
        mStickerBitmap.changeSticker(bmSticker, widthSticker, heightSticker)
        val dx = (oldWidthMask - widthSticker) / 2f
        mStickerBitmap.getmMatrix().postTranslate(dx, 0f)
    }

    /**
     * Dịch chuyển vị trí vertical
     */
    fun scaleHeightResolution(variability: Int) {
        // Same as the width case on the vertical axis: clamp to 1 px, rescale, and shift by half
        // the change.
        val oldHeightMask = mHeightMask
        mHeightMask += variability
        if (mHeightMask < 1) {
            mHeightMask = 1
        }
        val widthSticker = mWidthMask
        val heightSticker = mHeightMask
        val bmSticker =
            Bitmap.createScaledBitmap(mStickerBitmap.getBitmap(), widthSticker, heightSticker, true)
        mStickerBitmap.changeSticker(bmSticker, widthSticker, heightSticker)
        val dy = (oldHeightMask - heightSticker) / 2f
        mStickerBitmap.getmMatrix().postTranslate(0f, dy)
    }

    /**
     * Creates an empty bitmap of mask size and a new sticker around it, dropping the previous
     * sticker and its placement.
     */
    fun setMask() {
        val bm = Bitmap.createBitmap(mWidthMask, mHeightMask, Bitmap.Config.ARGB_8888)
        mStickerBitmap = StickerMaskView(bm, mWidthMask, mHeightMask)
    }

    /**
     * Centers the mask in the view with no scale or rotation. For example, a 720 px square in a
     * 1080×1920 view lands at (180, 600).
     */
    fun setMatrixDefault(wSticker: Int, hSticker: Int) {
        mStickerBitmap.getmMatrix().setTranslate(
            (mWidthView - wSticker) / 2f,
            (mHeightView - hSticker) / 2f
        )
    }

    /**
     * Distance between the first two pointers; the event must carry at least two pointers.
     */
    fun spacing(event: MotionEvent): Float {
        val x: Double = (event.getX(0) - event.getX(1)).toDouble()
        val y: Double = (event.getY(0) - event.getY(1)).toDouble()
        return sqrt(x * x + y * y).toFloat()
    }

    /**
     * Angle in degrees of the vector from pointer 1 to pointer 0. zoomPoint uses the difference
     * between two such readings.
     */
    fun rotation(event: MotionEvent): Float {
        val x: Double = (event.getX(0) - event.getX(1)).toDouble()
        val y: Double = (event.getY(0) - event.getY(1)).toDouble()
        val radians = atan2(y, x)
        return Math.toDegrees(radians).toFloat()
    }

    enum class TypeInvert {
        INWARD, OUTWARD
    }

    /**
     * Shape drawn by onDraw. NONE draws nothing and makes setBitmap create a default mask.
     */
    var mTypeDraw: TypeMask = TypeMask.NONE

    var variabilityStar = 0
    var variabilityBlur = 0
    var variabilityEdge = 0
    var variabilityBorder = 0
    var mModeInvert: TypeInvert = TypeInvert.OUTWARD
    /**
     * Notified after each change to the mask.
     */
    var mOnApplyMask: OnApplyMask? = null

    /**
     * Draws only when a shape is set. It refreshes the mapped points after drawMask, so the touch
     * hit tests and handle icons use this frame's matrix.
     */
    override fun onDraw(canvas: Canvas) {
        super.onDraw(canvas)
        if (mTypeDraw != TypeMask.NONE) {
            val pDraw = MaskUtil.drawMask(
                canvas,
                mWidthView,
                mHeightView,
                mWidthMask,
                mHeightMask,
                mTypeDraw,
                variabilityBorder,
                variabilityStar,
                minStar,
                variabilityEdge,
                minEdge,
                variabilityBlur,
                mModeInvert,
                mStickerBitmap.getmMatrix()
            )
            mStickerBitmap.getmMatrix()
                .mapPoints(mStickerBitmap.getMapPointsDst(), mStickerBitmap.getMapPointsSrc())
            if (showBorder) {
                canvas.drawBitmap(
                    createMaskBorder(pDraw),
                    mStickerBitmap.getmMatrix(),
                    mPaintBitmapOrigin
                )
                canvas.drawCircle(
                    mStickerBitmap.getMapPointsDst()[8],
                    mStickerBitmap.getMapPointsDst()[9],
                    mSizeCircle,
                    mPaintMaskStroke
                )
            }
            val maf = FloatArray(9)
            mStickerBitmap.getmMatrix().getValues(maf)
            // Recovers the matrix rotation. For a rotation θ, MSCALE_X is s·cosθ and MSKEW_X is
            // -s·sinθ, so atan2 gives -θ and the negation returns θ (for example, 30°), rounded to
            // whole degrees.
            val rotate =
                (180 / PI * atan2(
                    maf[Matrix.MSKEW_X].toDouble(),
                    maf[Matrix.MSCALE_X].toDouble()
                )).roundToInt() * (-1f)
            val matrix: Matrix = Matrix()

            if (mTypeDraw == TypeMask.CIRCLE || mTypeDraw == TypeMask.RECTANGLE) {
                matrix.reset()
                // Centers each handle icon on its mapped point and turns it with the mask: point
                // 10/11 gets the height icon and 12/13 the width icon.
                matrix.setTranslate(
                    mStickerBitmap.getMapPointsDst()[10] - mWidthIcon / 2f,
                    mStickerBitmap.getMapPointsDst()[11] - mHeightIcon / 2f
                )
                matrix.postRotate(
                    rotate,
                    mStickerBitmap.getMapPointsDst()[10],
                    mStickerBitmap.getMapPointsDst()[11]
                )
                canvas.drawBitmap(mBmScaleHeight!!, matrix, mPaintBitmapOrigin)

                matrix.reset()
                matrix.setTranslate(
                    mStickerBitmap.getMapPointsDst()[12] - mWidthIcon / 2f,
                    mStickerBitmap.getMapPointsDst()[13] - mHeightIcon / 2f
                )
                matrix.postRotate(
                    rotate,
                    mStickerBitmap.getMapPointsDst()[12],
                    mStickerBitmap.getMapPointsDst()[13]
                )
                canvas.drawBitmap(mBmScaleWidth!!, matrix, mPaintBitmapOrigin)
            }

        }
    }

    interface OnApplyMask {
        /**
         * The empty default body means implementers need not override it.
         */
        fun onApply() {}
    }

    /**
     * CIRCLE and RECTANGLE are the only types with width and height handles, and FILM gets its own
     * default size.
     */
    enum class TypeMask {
        NONE,
        SPLIT,
        FILM,
        CIRCLE,
        RECTANGLE,
        HEART,
        STAR,
        POLYGON
    }

}
