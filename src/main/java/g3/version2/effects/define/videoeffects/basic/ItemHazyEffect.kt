/*
 * Renders a hazy effect: a circular window of each frame stays sharp while the rest of the frame
 * is replaced by a blurred copy. Four sliders set the circle's diameter, its horizontal and
 * vertical position and the blur radius, and all values live in a model that is serialized to JSON
 * and restored in init. Slider ranges and defaults come from the current video size through
 * initDefault and fillDataDefault. These are re-run from onDraw whenever that size changes. onDraw
 * masks the frame into a circle bitmap and draws it over the blurred frame, while newItem creates,
 * initializes and registers a new instance on the timeline.
 */
package g3.version2.effects.define.videoeffects.basic

import android.graphics.Bitmap
import android.graphics.Canvas
import android.graphics.Matrix
import android.graphics.Paint
import android.graphics.Path
import android.graphics.PorterDuff
import android.graphics.PorterDuffXfermode
import android.graphics.RectF
import android.util.Log
import android.view.View
import android.widget.SeekBar
import android.widget.SeekBar.OnSeekBarChangeListener
import android.widget.TextView

import com.google.android.renderscript.Toolkit

import g3.version2.effects.BaseItemEffect
import g3.version2.effects.ControllerEffects
import g3.version2.effects.define.videoeffects.basic.model.BasicHazyEffectModel
import g3.version2.other.ManagerCustomViewItemInTimeLine
import g3.version2.saveproject.ManagerData
import g3.version2.saveproject.itemData.ItemEffectData
import g3.videoeditor.R
import g3.videoeditor.Video
import g3.videoeditor.activity.MainEditorActivity
import g3.videoeditor.ease.Ease
import g3.videoeditor.ease.EasingInterpolator
import g3.videoeditor.util.AppUtil

class ItemHazyEffect(mainEditorActivity: MainEditorActivity, controllerEffects: ControllerEffects) :
    BaseItemEffect(mainEditorActivity, controllerEffects), OnSeekBarChangeListener {

    /**
     * Holds current, min, max and default values for size, horizontal, vertical and blur. It stays
     * null until init loads it from JSON or initDefault creates it, and later code reads it with
     * !! or ?.
     */
    private var basicHazyEffectModel: BasicHazyEffectModel? = null
    private var easingInterpolator: EasingInterpolator? = null

    private var seekBarSize: SeekBar? = null
    private var seekBarVertical: SeekBar? = null
    private var seekBarHorizontal: SeekBar? = null
    private var seekBarBlur: SeekBar? = null

    private var txtPercentSize: TextView? = null
    private var txtPercentVertical: TextView? = null
    private var txtPercentHorizontal: TextView? = null
    private var txtPercentBlur: TextView? = null

    private var bitmapBlur: Bitmap? = null
    private var canvasPath: Canvas? = null
    private var bmPath: Bitmap? = null
    private var path: Path? = null
    private var matrix: Matrix? = null

    /**
     * Size of the circle bitmap built in onDraw, recomputed on every frame from the frame size and
     * the circle diameter.
     */
    private var widthBmInput: Int = 0
    private var heightBmInput: Int = 0
    /**
     * Last video size seen by initDefault. Both start at 0, so the first call with any non-zero
     * video size counts as a change.
     */
    private var oldWidth: Int = 0
    private var oldHeight: Int = 0

    /**
     * Translation that moves the frame so the chosen circular region lands inside the circle
     * bitmap.
     */
    private var dx: Float = 0f
    private var dy: Float = 0f
    /**
     * Where the circle bitmap is drawn back onto the output canvas. These undo dx and dy, so the
     * sharp circle lines up with the same region of the blurred frame.
     */
    private var leftBmPath: Float = 0f
    private var topBmPath: Float = 0f

    private fun initDefault(isFromDraw: Boolean = false) {
        val width: Int = Video.widthHeightVideo.width
        val height: Int = Video.widthHeightVideo.height
        // A change in width or height triggers recomputation.
        if (width != oldWidth || height != oldHeight) {
            oldWidth = width
            oldHeight = height

            // A model freshly created here gets defaults scaled from its own constructor values. A
            // model loaded from JSON in init keeps its saved ranges unless the size has changed.
            if (this.basicHazyEffectModel == null) {
                basicHazyEffectModel = BasicHazyEffectModel()
                fillDataDefault(width, height)
            }
            if (isFromDraw) {
                fillDataDefault(width, height)
            }

            // With sliders bound, each current value is recomputed from the slider's position in
            // the new range, replacing the proportional rescale that fillDataDefault just made.
            // During init these blocks are skipped because findId only runs after this call.
            seekBarSize?.let {
                val progress: Int = it.progress
                basicHazyEffectModel!!.sizeCurrent = AppUtil.percentageToValueInRange(
                    progress,
                    basicHazyEffectModel!!.minSize,
                    basicHazyEffectModel!!.maxSize,
                    true
                )
            }
            seekBarHorizontal?.let {
                val progress: Int = it.progress
                basicHazyEffectModel!!.horizontalCurrent = AppUtil.percentageToValueInRange(
                    progress,
                    basicHazyEffectModel!!.minHorizontal,
                    basicHazyEffectModel!!.maxHorizontal,
                    true
                )
            }
            seekBarVertical?.let {
                val progress: Int = it.progress
                basicHazyEffectModel!!.verticalCurrent = AppUtil.percentageToValueInRange(
                    progress,
                    basicHazyEffectModel!!.minVertical,
                    basicHazyEffectModel!!.maxVertical,
                    true
                )
            }
            seekBarBlur?.let {
                val progress: Int = it.progress
                basicHazyEffectModel!!.blurCurrent = AppUtil.percentageToValueInRange(
                    progress,
                    basicHazyEffectModel!!.minBlur,
                    basicHazyEffectModel!!.maxBlur,
                    true
                )
            }
        }
    }

    /**
     * Ties each range to the video size and rescales each current value by new default / old
     * default. For width 1080: maxSize becomes 1080, defaultSize becomes 360 (integer division),
     * and a sizeCurrent of 300 with an old default of 300 becomes 360.
     */
    private fun fillDataDefault(width: Int, height: Int) {
        basicHazyEffectModel?.let {
            val defaultSize = it.defaultSize
            it.maxSize = width.toFloat()
            val newDefault = (width / 3).toFloat()
            it.defaultSize = newDefault
            it.sizeCurrent = it.sizeCurrent * newDefault / defaultSize
        }

        basicHazyEffectModel?.let {
            val defaultHorizontal = it.defaultHorizontal
            it.maxHorizontal = width.toFloat()
            // Integer division happens before the +1, so widths 1080 and 1081 both give 541.
            val newDefault = (width / 2 + 1).toFloat()
            it.defaultHorizontal = newDefault
            it.horizontalCurrent = it.horizontalCurrent * newDefault / defaultHorizontal
        }

        basicHazyEffectModel?.let {
            val defaultVertical = it.defaultVertical
            it.maxVertical = height.toFloat()
            // For a height of 1920 the default vertical position is 960, the middle of the frame.
            val newDefault = (height / 2).toFloat()
            it.defaultVertical = newDefault
            it.verticalCurrent = it.verticalCurrent * newDefault / defaultVertical
        }

        basicHazyEffectModel?.let {
            val oldDefaultBlur: Float = it.defaultBlur
            // The blur range is fixed at 25 whatever the video size, and the default is 1. The
            // current blur is divided by the old default, so with an old default of 1 it stays
            // unchanged.
            it.maxBlur = 25f
            it.defaultBlur = 1f
            it.blurCurrent = it.blurCurrent * 1f / oldDefaultBlur

        }
    }

    private fun findId() {
        seekBarSize = viewAdjust?.findViewById(R.id.seekBarSize)
        seekBarVertical = viewAdjust?.findViewById(R.id.seekBarVertical)
        seekBarHorizontal = viewAdjust?.findViewById(R.id.seekBarHorizontal)
        seekBarBlur = viewAdjust?.findViewById(R.id.seekBarBlur)

        txtPercentSize = viewAdjust?.findViewById(R.id.txtPercentSize)
        txtPercentVertical = viewAdjust?.findViewById(R.id.txtPercentVertical)
        txtPercentHorizontal = viewAdjust?.findViewById(R.id.txtPercentHorizontal)
        txtPercentBlur = viewAdjust?.findViewById(R.id.txtPercentBlur)
    }

    /**
     * Returns the current blur, not the default. As a side effect it resets the default to 1 when
     * the range is the fixed 25.
     */
    private fun getDefaultBlur(): Float {
        val model = basicHazyEffectModel!!
        if (model.maxBlur == 25f) {
            model.defaultBlur = 1f
        }
        return model.blurCurrent
    }

    /**
     * Returns the current horizontal value. The default is refreshed with float division when the
     * range matches the video width, so 1080 gives 540 here rather than the 541 set by
     * fillDataDefault.
     */
    private fun getDefaultHorizontal(): Float {
        val model = basicHazyEffectModel!!
        if (model.maxHorizontal == Video.widthHeightVideo.width.toFloat()) {
            model.defaultHorizontal = model.maxHorizontal / 2
        }
        return model.horizontalCurrent
    }

    /**
     * Returns the current size. When the range still matches the video width, the default is
     * refreshed to a third of it with float division.
     */
    private fun getDefaultSize(): Float {
        val model = basicHazyEffectModel!!
        if (model.maxSize == Video.widthHeightVideo.width.toFloat()) {
            model.defaultSize = model.maxSize / 3
        }
        return model.sizeCurrent
    }

    /**
     * Returns the current vertical value. When the range still matches the video height, the
     * default is refreshed to half of it.
     */
    private fun getDefaultVertical(): Float {
        val model = basicHazyEffectModel!!
        if (model.maxVertical == Video.widthHeightVideo.height.toFloat()) {
            model.defaultVertical = model.maxVertical / 2
        }
        return model.verticalCurrent
    }

    /**
     * Builds a circle of diameter sizeCurrent whose bounding box starts 10 px in from the bitmap's
     * top-left corner. onDraw adds or subtracts that same 10 in dx, dy, leftBmPath and topBmPath.
     * A sweep of 360 degrees closes the arc into a full circle, so the start angle does not change
     * the covered area.
     */
    private fun getPath(): Path {
        return Path().also { newPath ->
            basicHazyEffectModel!!.let {
                // A zero size gives an empty box at the origin, so the path covers no area and no
                // part of the frame is kept sharp.
                if (it.sizeCurrent == 0f) {
                    val size: RectF = RectF(0F, 0F, it.sizeCurrent, it.sizeCurrent)
                    newPath.addArc(size, -240f, -360f) // start angle, then sweep angle

                } else {
                    val size: RectF =
                        RectF(10F, 10F, it.sizeCurrent + 10, it.sizeCurrent + 10)
                    newPath.addArc(size, -240f, -360f)
                }
            }
        }
    }

    /**
     * Sets the item's title, type and draw flag, loads or creates the model, then inflates the
     * adjust view and moves each slider and label to match the model's current values.
     */
    override fun init() {
        tag = ItemHazyEffect::class.java.simpleName
        val title: String = mainEditorActivity.getString(R.string.basic_hazy)
        itemEffectData.title = title
        itemEffectData.typeDefineEffect = TypeBasicEffect.HAZY.toString()
        easingInterpolator = EasingInterpolator(Ease.QUAD_OUT)
        itemEffectData.draw = true
        // Non-empty JSON holds everything makeJsonObjectDataOfItem wrote, including ranges and
        // defaults. Empty JSON means a new effect.
        if (itemEffectData.jsonObjectDataOfItem.length > 0) {
            Log.d("itemEffectData.jsonObjectDataOfItem", itemEffectData.jsonObjectDataOfItem.toString())
            basicHazyEffectModel = ManagerData.buildGson().fromJson(
                itemEffectData.jsonObjectDataOfItem,
                BasicHazyEffectModel::class.java
            )
        }

        // On a fresh instance the old size is 0, so for a non-zero video size this creates the
        // model when no JSON was loaded. The !! calls below depend on that.
        initDefault()
        viewAdjust = View.inflate(mainEditorActivity, R.layout.adjust_hazy, null)

        findId()
        /** for seekBarSize **/
        seekBarSize?.setOnSeekBarChangeListener(this)
        val sizeCurrent: Float = getDefaultSize()
        val sizePercent: Int = AppUtil.valueToPercentageInRange(
            sizeCurrent,
            basicHazyEffectModel!!.minSize,
            basicHazyEffectModel!!.maxSize
        )
        // The listener is already set, so this programmatic update reaches onProgressChanged with
        // isUser false. The model is left untouched, but removeItemEffectLast still runs.
        seekBarSize?.progress = sizePercent
        txtPercentSize?.text = sizePercent.toString()

        /** for seekBarVertical **/
        seekBarVertical?.setOnSeekBarChangeListener(this)
        val verticalCurrent: Float = getDefaultVertical()
        val verticalPercent =
            AppUtil.valueToPercentageInRange(
                verticalCurrent,
                basicHazyEffectModel!!.minVertical,
                basicHazyEffectModel!!.maxVertical
            )
        seekBarVertical?.progress = verticalPercent
        txtPercentVertical?.text = verticalPercent.toString()

        /** for seekBarHorizontal **/
        seekBarHorizontal?.setOnSeekBarChangeListener(this)
        val horizontalCurrent: Float = getDefaultHorizontal()
        val horizontalPercent =
            AppUtil.valueToPercentageInRange(
                horizontalCurrent,
                basicHazyEffectModel!!.minHorizontal,
                basicHazyEffectModel!!.maxHorizontal
            )
        seekBarHorizontal?.progress = horizontalPercent
        txtPercentHorizontal?.text = horizontalPercent.toString()

        /** for seekBarBlur **/
        seekBarBlur?.setOnSeekBarChangeListener(this)
        val blurCurrent: Float = getDefaultBlur()
        val blurPercent = AppUtil.valueToPercentageInRange(
            blurCurrent,
            basicHazyEffectModel!!.minBlur,
            basicHazyEffectModel!!.maxBlur
        )
        seekBarBlur?.progress = blurPercent
        txtPercentBlur?.text = blurPercent.toString()
    }

    /**
     * Serializes the whole model, ranges and defaults included, so init can restore it without
     * recomputing.
     */
    override fun makeJsonObjectDataOfItem(): String {
        return ManagerData.buildGson().toJson(basicHazyEffectModel)
    }

    /**
     * Factory used by the effect list. It builds a fresh instance, adopts the given data when
     * non-null, initializes it and registers it with the controller and the timeline view.
     */
    override fun newItem(
        mainEditorActivity: MainEditorActivity,
        controllerVideoEffects: ControllerEffects,
        managerCustomViewItemInTimeLine: ManagerCustomViewItemInTimeLine,
        itemEffectData: ItemEffectData?,
        onAddSuccess: (() -> Unit)
    ) {
        val itemHazyEffect = ItemHazyEffect(mainEditorActivity, controllerVideoEffects)
        itemEffectData?.also { itemHazyEffect.itemEffectData = it }
        itemHazyEffect.init()
        // Only for a newly added effect, not one rebuilt from cache: it removes the last item and
        // marks this one as the previewed effect.
        if (itemHazyEffect.itemEffectData.isReloadFromCache.not()) {
            removeItemEffectLast()
            mainEditorActivity.managerEffects?.keyEffectPreview =
                itemHazyEffect.itemEffectData.keyInHasMap
        }
        controllerVideoEffects.addItemEffect(itemHazyEffect)
        // The first callback stores the frame range the timeline assigns and passes it to the
        // controller. The second runs once the item is added, plays a preview for new items and
        // then reports success.
        managerCustomViewItemInTimeLine.addItemEffect(itemHazyEffect, { startIndex, endIndex ->
            itemHazyEffect.itemEffectData.startIndexFrame = startIndex
            itemHazyEffect.itemEffectData.endIndexFrame = endIndex
            controllerVideoEffects.updateIndexFrameForItem(itemHazyEffect)
        }, {
            if (itemHazyEffect.itemEffectData.isReloadFromCache.not()) {
                playPreview(itemHazyEffect)
            }
            onAddSuccess()
        })
    }

    /**
     * Per-frame draw. It refreshes size-dependent ranges, cuts a circular region out of the frame,
     * optionally draws a blurred full frame, and then places the sharp circle on top at its
     * original position.
     */
    override fun onDraw(
        resource: Bitmap,
        canvasDraw: Canvas,
        canvasEffect: Canvas,
        indexFrame: Int,
        paint: Paint
    ) {
        // Passing true re-runs fillDataDefault whenever the video size differs from the last seen
        // size. Current values are then rescaled so they keep their proportion to the new
        // defaults. When the size is unchanged, this call does nothing.
        initDefault(true)
        basicHazyEffectModel?.also {
            paint.reset()
            paint.apply {
                isFilterBitmap = true
                isDither = true
                isAntiAlias = true
            }
            // The bitmap is half the frame plus the diameter plus 20. For a 1080x1920 frame and
            // size 360 that gives 920 x 1340, enough for the circle and its 10 px margins.
            widthBmInput = ((resource.width / 2).toFloat() + it.sizeCurrent + 20).toInt()
            heightBmInput = ((resource.height / 2).toFloat() + it.sizeCurrent + 20).toInt()

            bmPath = Bitmap.createBitmap(widthBmInput, heightBmInput, resource.config)

            paint.reset()
            path = getPath()

            canvasPath = Canvas(bmPath!!).also { canvasPathNotNull ->
                paint.style = Paint.Style.FILL
                canvasPathNotNull.drawPath(path!!, paint)
                // The circle is painted first. SRC_IN then keeps frame pixels only where the
                // circle is opaque and leaves the rest transparent.
                paint.xfermode = PorterDuffXfermode(PorterDuff.Mode.SRC_IN)
                matrix = Matrix()

                // The circle's left edge at x=10 lines up with frame x = horizontalCurrent -
                // size/2, so horizontalCurrent is the circle's center. For h=541 and size=360, dx
                // is -351 and the circle covers frame x 361 to 721.
                dx = -it.horizontalCurrent + it.sizeCurrent / 2 + 10
                // The circle's center lands at frame y = height - verticalCurrent, so the vertical
                // value is measured up from the bottom edge. A value of 0 centers the circle on
                // the bottom edge.
                dy = (it.verticalCurrent - resource.height) + it.sizeCurrent / 2 + 10
                matrix!!.setTranslate(
                    dx, /* using translation to shift the bitmap to desired position */
                    dy
                )
                canvasPathNotNull.drawBitmap(
                    resource,
                    matrix!!,
                    paint
                )
                // These are the negatives of dx and dy. With h=541 and size=360, left is 351, so
                // the circle at x=10 in the bitmap lands on frame x 361, the same region it was
                // cut from.
                leftBmPath = it.horizontalCurrent - it.sizeCurrent / 2 - 10
                topBmPath = (-it.verticalCurrent + resource.height) - it.sizeCurrent / 2 - 10
            }

            // A blur below 1 skips blurring, so only the sharp circle is drawn over canvasDraw.
            // Otherwise the blurred full frame goes underneath it. Toolkit.blur takes an integer
            // radius from 1 to 25.
            if (it.blurCurrent >= 1f) {
                bitmapBlur = Toolkit.blur(resource, it.blurCurrent.toInt())
                canvasDraw.drawBitmap(bitmapBlur!!, 0f, 0f, AppUtil.paintDefault)
            }
            canvasDraw.drawBitmap(bmPath!!, leftBmPath, topBmPath, AppUtil.paintDefault)
        }
    }

    /**
     * Only user drags change the model, and each percentage is mapped back into the model's min to
     * max range.
     */
    override fun onProgressChanged(seekBar: SeekBar?, progressParam: Int, isUser: Boolean) {
        basicHazyEffectModel?.also {
            if (isUser) {
                when (seekBar) {
                    seekBarSize -> {
                        txtPercentSize?.text = progressParam.toString()
                        val newCurrentSize: Float =
                            AppUtil.percentageToValueInRange(
                                progressParam,
                                it.minSize,
                                it.maxSize,
                                false
                            )
                        it.sizeCurrent = newCurrentSize
                    }
                    seekBarVertical -> {
                        txtPercentVertical?.text = progressParam.toString()
                        val newCurrentY: Float =
                            AppUtil.percentageToValueInRange(
                                progressParam,
                                it.minVertical,
                                it.maxVertical,
                                false
                            )
                        it.verticalCurrent = newCurrentY
                    }
                    seekBarHorizontal -> {
                        txtPercentHorizontal?.text = progressParam.toString()
                        val newCurrentX: Float =
                            AppUtil.percentageToValueInRange(
                                progressParam,
                                it.minHorizontal,
                                it.maxHorizontal,
                                false
                            )
                        it.horizontalCurrent = newCurrentX
                    }
                    seekBarBlur -> {
                        txtPercentBlur?.text = progressParam.toString()
                        val newCurrentBlur: Float =
                            AppUtil.percentageToValueInRange(
                                progressParam,
                                it.minBlur,
                                it.maxBlur,
                                false
                            )
                        it.blurCurrent = newCurrentBlur
                    }
                }
            }
        }

        // This runs on every progress change, including the programmatic ones from init and
        // onReset, not just user drags.
        removeItemEffectLast()
    }

    /**
     * Returns all four controls to their defaults and replays the preview.
     */
    override fun onReset() {
        super.onReset()
        basicHazyEffectModel?.also {
            val sizePercent: Int =
                AppUtil.valueToPercentageInRange(
                    it.defaultSize,
                    it.minSize,
                    it.maxSize
                )
            txtPercentSize?.text = sizePercent.toString()
            seekBarSize?.progress = sizePercent
            // The model is set directly because the programmatic slider update above arrives with
            // isUser false and does not touch the model.
            it.sizeCurrent = it.defaultSize

            val horizontalPercent =
                AppUtil.valueToPercentageInRange(
                    it.defaultHorizontal,
                    it.minHorizontal,
                    it.maxHorizontal
                )
            txtPercentHorizontal?.text = horizontalPercent.toString()
            seekBarHorizontal?.progress = horizontalPercent
            it.horizontalCurrent = it.defaultHorizontal

            val verticalPercent =
                AppUtil.valueToPercentageInRange(
                    it.defaultVertical,
                    it.minVertical,
                    it.maxVertical
                )
            txtPercentVertical?.text = verticalPercent.toString()
            seekBarVertical?.progress = verticalPercent
            it.verticalCurrent = it.defaultVertical

            val blurPercent =
                AppUtil.valueToPercentageInRange(
                    it.defaultBlur,
                    it.minBlur,
                    it.maxBlur
                )
            txtPercentBlur?.text = blurPercent.toString()
            seekBarBlur?.progress = blurPercent
            it.blurCurrent = it.defaultBlur

            // Replays so the reset values show at once.
            playPreview(this)
        }
    }

    /**
     * Pauses playback while the user drags a slider.
     */
    override fun onStartTrackingTouch(seekBar: SeekBar?) {
        mainEditorActivity.pausePreview(null, javaClass.simpleName)
    }

    /**
     * Resumes the preview after a drag so the new values are drawn.
     */
    override fun onStopTrackingTouch(seekBar: SeekBar?) {
        playPreview(this)
    }
}
