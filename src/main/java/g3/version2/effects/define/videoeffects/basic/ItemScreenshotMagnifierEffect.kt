/*
 * Draws a square magnifier over each video frame. A region around a chosen point is cut into a
 * square, scaled up around the square's centre, outlined, marked with four side handles and drawn
 * back over that same point, optionally on top of a blurred copy of the whole frame. All settings
 * live in a BasicScreenshotMagnifierEffectModel that init() restores from the item's JSON and
 * makeJsonObjectDataOfItem() writes back. Seek bars in the adjust panel map percentages to model
 * values through AppUtil, and onDraw reads the model on every frame. newItem() builds a fresh
 * instance, calls init(), and then registers it with the controller and the timeline.
 */
package g3.version2.effects.define.videoeffects.basic

import android.graphics.Bitmap
import android.graphics.Canvas
import android.graphics.Color
import android.graphics.Matrix
import android.graphics.Paint
import android.graphics.Path
import android.graphics.PorterDuff
import android.graphics.PorterDuffXfermode
import android.view.View
import android.widget.SeekBar
import android.widget.TextView

import com.google.android.renderscript.Toolkit

import g3.version2.customview.CustomSeekBar
import g3.version2.effects.BaseItemEffect
import g3.version2.effects.ControllerEffects
import g3.version2.effects.define.videoeffects.basic.model.BasicScreenshotMagnifierEffectModel
import g3.version2.other.ManagerCustomViewItemInTimeLine
import g3.version2.saveproject.ManagerData
import g3.version2.saveproject.itemData.ItemEffectData
import g3.videoeditor.R
import g3.videoeditor.Video
import g3.videoeditor.activity.MainEditorActivity
import g3.videoeditor.ease.Ease
import g3.videoeditor.ease.EasingInterpolator
import g3.videoeditor.util.AppUtil

import lib.mylibutils.MyLog

/**
 * Acts as its own listener for the six plain seek bars; the colour bar gets a separate callback
 * object in init().
 */
class ItemScreenshotMagnifierEffect (mainEditorActivity: MainEditorActivity, controllerEffects: ControllerEffects) : BaseItemEffect(mainEditorActivity, controllerEffects), SeekBar.OnSeekBarChangeListener {

    /**
     * Null until init() parses saved JSON or initDefault() creates a fresh model; most methods
     * dereference it with !!, so one of those must have run first.
     */
    private var basicScreenshotMagnifierEffectModel: BasicScreenshotMagnifierEffectModel? = null
    private val basicScreenshotMagnifierEffectModel1 = BasicScreenshotMagnifierEffectModel()

    private var seekBarSize: SeekBar? = null
    private var seekBarHorizontal: SeekBar? = null
    private var seekBarVertical: SeekBar? = null
    private var seekBarStrokeSize: SeekBar? = null
    private var seekBarBlur: SeekBar? = null
    private var seekBarIntensity: SeekBar? = null
    private var seekBarColor: CustomSeekBar? = null

    private var txtPercentSize: TextView? = null
    private var txtPercentIntensity: TextView? = null
    private var txtPercentVertical: TextView? = null
    private var txtPercentHorizontal: TextView? = null
    private var txtPercentColor: TextView? = null
    private var txtPercentSizeStroke: TextView? = null
    private var txtPercentBlur: TextView? = null

    /**
     * Video size that initDefault() last acted on; a different size on a later call triggers a
     * rescale of the model.
     */
    private var oldWidth = 0
    private var oldHeight = 0

    /**
     * Sum of video width and height, assigned in init() together with defaultIndex and
     * defaultIndexMax.
     */
    private var sCanvas: Int = 0
    /**
     * Per-frame scratch objects: onDraw replaces each of these with a newly built one on every
     * call.
     */
    private var bmPath: Bitmap? = null
    private var pathCircle: Path? = null
    private var path: Path? = null
    private var canvasPath: Canvas? = null
    private var matrix: Matrix? = null
    /**
     * dx and dy are the translation that brings the chosen point of the frame to the square's
     * centre; px and py are that centre, used as the scaling pivot.
     */
    private var dx: Float = 0.toFloat()
    private var dy: Float = 0.toFloat()
    private var px: Float = 0.toFloat()
    private var py: Float = 0.toFloat()
    private var scale: Float = 0.toFloat()
    /**
     * Size of bmPath, the off-screen bitmap that holds the square, its outline and its handles.
     */
    private var widthBmInput: Int = 0
    private var heightBmInput: Int = 0
    /**
     * Position of bmPath on the output canvas, chosen so the square's centre lands on the chosen
     * point.
     */
    private var leftBmPath: Float = 0.toFloat()
    private var topBmPath: Float = 0.toFloat()
    private var defaultIndex: Float = 0.toFloat()
    private var defaultIndexMax: Float = sCanvas / 2f
    /**
     * Blurred copy of the whole frame, produced only when the blur radius truncates to a non-zero
     * Int.
     */
    private var bitmapBlur: Bitmap? = null
    private var easingInterpolator: EasingInterpolator? = null

    /**
     * Sets each range maximum and default from the video size, then scales each current value by
     * newDefault / oldDefault so it keeps its proportion to the default. Example: defaultSize is
     * 360 at width 1080 and 240 at width 720, so a sizeCurrent of 300 becomes 300 * 240 / 360 =
     * 200.
     */
    private fun fillDataDefault(width: Int, height: Int) {
        // rescale the current values to the new video size
        basicScreenshotMagnifierEffectModel?.apply {
            val oldDefaultSize = defaultSize
            maxSize = width.toFloat()
            defaultSize = (width / 3).toFloat()
            sizeCurrent = sizeCurrent * defaultSize / oldDefaultSize

            val oldDefaultHorizontal = defaultHorizontal
            maxHorizontal = width.toFloat()
            // The horizontal default is the centre plus one pixel, e.g. 541 for width 1080;
            // getDefaultHorizontal() later sets it to maxHorizontal / 2 when maxHorizontal matches
            // the width.
            defaultHorizontal = (width / 2 + 1).toFloat()
            horizontalCurrent = horizontalCurrent * defaultHorizontal / oldDefaultHorizontal

            val oldDefaultVertical = defaultVertical
            maxVertical = height.toFloat()
            // verticalCurrent counts up from the bottom edge, because onDraw subtracts it from the
            // frame height, so half the height is the vertical centre.
            defaultVertical = (height / 2).toFloat()
            verticalCurrent = verticalCurrent * defaultVertical / oldDefaultVertical

            val oldDefaultStrokeSize = defaultStrokeSize
            // The stroke maximum grows with both sides: a 1080 x 1920 video gives 3000 / 80 = 37.5
            // px.
            maxStrokeSize = (width + height) / 80f
            defaultStrokeSize = 0f
            strokeSizeCurrent = strokeSizeCurrent * defaultStrokeSize / oldDefaultStrokeSize

            val oldDefaultBlur = defaultBlur
            // The blur range does not depend on video size.
            maxBlur = 25f
            defaultBlur = 1f
            blurCurrent = blurCurrent * defaultBlur / oldDefaultBlur
        }

    }

    /**
     * Must run after viewAdjust is inflated; before that every lookup yields null and the seek bar
     * fields stay null.
     */
    private fun findId() {
        seekBarSize = viewAdjust?.findViewById(R.id.seekBarSize)
        seekBarIntensity = viewAdjust?.findViewById(R.id.seekBarIntensity)
        seekBarColor = viewAdjust?.findViewById(R.id.seekBarColor)
        seekBarVertical = viewAdjust?.findViewById(R.id.seekBarVertical)
        seekBarHorizontal = viewAdjust?.findViewById(R.id.seekBarHorizontal)
        seekBarStrokeSize = viewAdjust?.findViewById(R.id.seekBarSizeStroke)
        seekBarBlur = viewAdjust?.findViewById(R.id.seekBarBlur)

        txtPercentSize = viewAdjust?.findViewById(R.id.txtPercentSize)
        txtPercentIntensity = viewAdjust?.findViewById(R.id.txtPercentIntensity)
        txtPercentColor = viewAdjust?.findViewById(R.id.txtPercentColor)
        txtPercentVertical = viewAdjust?.findViewById(R.id.txtPercentVertical)
        txtPercentHorizontal = viewAdjust?.findViewById(R.id.txtPercentHorizontal)
        txtPercentSizeStroke = viewAdjust?.findViewById(R.id.txtPercentSizeStroke)
        txtPercentBlur = viewAdjust?.findViewById(R.id.txtPercentBlur)
    }


    /**
     * Resets defaultBlur to 1 while the maximum is still 25, then returns the current blur rather
     * than the default; init() turns that value into the blur bar's position.
     */
    private fun getDefaultBlur(): Float {
        basicScreenshotMagnifierEffectModel!!.apply {
            if (maxBlur == 25f) {
                defaultBlur = 1f
            }
            return blurCurrent
        }
    }

    /**
     * The comparison uses exact float equality, so the default is refreshed only when
     * maxHorizontal was stored for the same video width, e.g. 1080 gives 540. horizontalCurrent is
     * returned either way.
     */
    private fun getDefaultHorizontal(): Float {
        Video.widthHeightVideo.let {
            basicScreenshotMagnifierEffectModel!!.apply {
                when (maxHorizontal) {
                    it.width.toFloat() -> {
                        defaultHorizontal = this.maxHorizontal / 2
                    }
                }
                return horizontalCurrent
            }
        }
    }

    /**
     * maxScale is compared with the mean of width and height, e.g. (1080 + 1920) / 2 = 1500, which
     * would give defaultScale 300. The scale fields come only from the model, since
     * fillDataDefault never sets them. Returns scaleCurrent.
     */
    private fun getDefaultScale(): Float {
        Video.widthHeightVideo.let {
            basicScreenshotMagnifierEffectModel!!.apply {
                when (maxScale) {
                    (it.width.toFloat() + it.height) / 2f -> {
                        defaultScale = this.maxScale / 5
                    }
                }
                return scaleCurrent
            }
        }
    }

    /**
     * When maxSize equals the video width, defaultSize becomes a third of it; sizeCurrent is
     * returned regardless.
     */
    private fun getDefaultSize(): Float {
        Video.widthHeightVideo.let {
            basicScreenshotMagnifierEffectModel!!.apply {
                when (maxSize) {
                    it.width.toFloat() -> {
                        defaultSize = this.maxSize / 3
                    }
                }
                return sizeCurrent
            }
        }
    }

    /**
     * Sets defaultStrokeSize to 0 when maxStrokeSize still equals (width + height) / 80; returns
     * strokeSizeCurrent.
     */
    private fun getDefaultStrokeSize(): Float {
        Video.widthHeightVideo.let {
            basicScreenshotMagnifierEffectModel!!.apply {
                when (maxStrokeSize) {
                    ((it.width.toFloat() + it.height) / 80f) -> defaultStrokeSize = 0f
                }

                return strokeSizeCurrent
            }
        }
    }

    /**
     * Sets defaultVertical to half of maxVertical when maxVertical equals the video height;
     * returns verticalCurrent.
     */
    private fun getDefaultVertical(): Float {
        Video.widthHeightVideo.let { widthHeightVideo ->
            basicScreenshotMagnifierEffectModel!!.apply {
                when (maxVertical) {
                    widthHeightVideo.height.toFloat() -> defaultVertical = this.maxVertical / 2
                }

                return verticalCurrent
            }
        }
    }

    /**
     * Builds the magnifier square in bmPath coordinates with side sizeCurrent, shifted right and
     * down by the handle radius mScaleCircle / 40 so the top and left handles are not clipped.
     * With size 360 the radius is 9 and the square spans 9 to 369 on both axes.
     */
    private fun getPath(): Path {
        val pathTag = Path()

        basicScreenshotMagnifierEffectModel!!.apply {
            pathTag.addRect(
                this.mScaleCircle / 40f + 0f,
                0f + this.mScaleCircle / 40f,
                this.mScaleCircle / 40f + sizeCurrent,
                this.mScaleCircle / 40f + sizeCurrent,
                Path.Direction.CW
            )
        }

        return pathTag
    }

    /**
     * With r = mScaleCircle / 40 and right = size + r, the term right / 2 + r / 2 equals size / 2
     * + r, the square's centre line. Each handle therefore sits on a side midpoint, with radius r.
     */
    private fun getPathCircle(): Path {
        val pathCircleTag = Path()
        basicScreenshotMagnifierEffectModel!!.apply {
            val right = sizeCurrent + mScaleCircle / 40f
            val bottom = sizeCurrent + mScaleCircle / 40f
            val halfRight = right / 2f
            val halfBottom = bottom / 2f
            // one small handle circle on the middle of each side of the frame
            pathCircleTag.addCircle(mScaleCircle / 40f / 2f + halfRight, bottom, mScaleCircle / 40f, Path.Direction.CW)
            pathCircleTag.addCircle(halfRight + mScaleCircle / 40f / 2f, mScaleCircle / 40f + 0f, mScaleCircle / 40f, Path.Direction.CW)
            pathCircleTag.addCircle(mScaleCircle / 40f + 0f, mScaleCircle / 40f / 2f + halfBottom, mScaleCircle / 40f, Path.Direction.CW)
            pathCircleTag.addCircle(right, halfBottom + mScaleCircle / 40f / 2f, mScaleCircle / 40f, Path.Direction.CW)
        }

        return pathCircleTag
    }

    /**
     * Runs only when the video size differs from the last call. It creates and fills a missing
     * model and, when called from onDraw, refills the ranges for the new size. It then re-derives
     * each current value from its seek bar's percentage in the new range, so the bar position
     * overrides the proportional rescale. When init() calls it, the bars are not looked up yet, so
     * only model defaults apply.
     */
    private fun initDefault(isFromDraw: Boolean = false) {
        val width = Video.widthHeightVideo.width
        val height = Video.widthHeightVideo.height
        // A change in either width or height triggers this.
        // oldWidth starts at 0, so the first call always runs.
        if (width != oldWidth || height != oldHeight) {
            oldWidth = width
            oldHeight = height
            if (basicScreenshotMagnifierEffectModel == null) {
                basicScreenshotMagnifierEffectModel = BasicScreenshotMagnifierEffectModel()
                fillDataDefault(width, height)
            }
            // A size change seen while drawing means the frame was resized, so ranges must match
            // it before values are read back from the bars.
            if (isFromDraw) {
                fillDataDefault(width, height)
            }

            basicScreenshotMagnifierEffectModel!!.apply {
                // Reads the bar against the min and max just updated, so the same bar position
                // maps to a value scaled to the new frame.
                seekBarSize?.let { seekBarSize ->
                    sizeCurrent = AppUtil.percentageToValueInRange(
                        seekBarSize.progress,
                        this.minSize,
                        this.maxSize,
                        true
                    )
                }
                seekBarHorizontal?.let {
                    horizontalCurrent = AppUtil.percentageToValueInRange(
                        it.progress,
                        this.minHorizontal,
                        this.maxHorizontal,
                        true
                    )
                }
                seekBarVertical?.let {
                    verticalCurrent = AppUtil.percentageToValueInRange(
                        it.progress,
                        this.minVertical,
                        this.maxVertical,
                        true
                    )
                }
                seekBarStrokeSize?.let {
                    strokeSizeCurrent = AppUtil.percentageToValueInRange(
                        it.progress,
                        this.minStrokeSize,
                        this.maxStrokeSize,
                        true
                    )
                }
                seekBarBlur?.let {
                    blurCurrent = AppUtil.percentageToValueInRange(
                        it.progress,
                        this.minBlur,
                        this.maxBlur,
                        true
                    )
                }
            }
        }
    }

    /**
     * Order matters here. The model is restored and sized before the panel is inflated, and each
     * listener is attached before its progress is set. A programmatic setProgress reports fromUser
     * = false, which onProgressChanged ignores, so only the bar and its label move.
     */
    override fun init() {
        tag = "ItemScreenshotMagnifierEffect"
        itemEffectData.apply {
            setTitle(mainEditorActivity.getString(R.string.basic_screen_shot))
            typeDefineEffect = TypeBasicEffect.SCREENSHOT_MAGNIFIER.toString()
            this@ItemScreenshotMagnifierEffect.easingInterpolator = EasingInterpolator(Ease.QUAD_OUT)
            draw = true

            // A non-empty saved string means a restored item; otherwise the model stays null and
            // initDefault() creates one with size-based defaults.
            if (jsonObjectDataOfItem.length > 0) {
                MyLog.d("itemEffectData.jsonObjectDataOfItem", jsonObjectDataOfItem.toString())
                basicScreenshotMagnifierEffectModel = ManagerData.buildGson().fromJson(
                    jsonObjectDataOfItem,
                    BasicScreenshotMagnifierEffectModel::class.java
                ) as BasicScreenshotMagnifierEffectModel
            }
        }

        initDefault()
        viewAdjust = View.inflate(mainEditorActivity, R.layout.adjust_screen_shot_magnifier, null)
        findId()

        seekBarSize?.setOnSeekBarChangeListener(this)
        // Converts the current value back into a percentage of its range to place the bar and fill
        // its label; the same pattern follows for each setting.
        getDefaultSize().also {
            basicScreenshotMagnifierEffectModel!!.apply {
                AppUtil.valueToPercentageInRange(it, this.minSize, this.maxSize).also { percent ->
                    seekBarSize?.progress = percent
                    txtPercentSize?.text = percent.toString()
                }
            }
        }
        // Recomputed here because the field initialiser for defaultIndexMax ran while sCanvas was
        // still 0.
        sCanvas = Video.widthHeightVideo.width + Video.widthHeightVideo.height
        defaultIndex = 0f
        defaultIndexMax = sCanvas / 2f

        seekBarIntensity?.setOnSeekBarChangeListener(this)
        getDefaultScale().also {
            basicScreenshotMagnifierEffectModel!!.apply {
                AppUtil.valueToPercentageInRange(it, this.minScale, this.maxScale).also { percent ->
                    seekBarIntensity?.progress = percent
                    txtPercentIntensity?.text = percent.toString()
                }
            }
        }


        seekBarVertical?.setOnSeekBarChangeListener(this)

        getDefaultVertical().also {
            basicScreenshotMagnifierEffectModel!!.apply {
                AppUtil.valueToPercentageInRange(it, this.minVertical, this.maxVertical).also { percent ->
                    seekBarVertical?.progress = percent
                    txtPercentVertical?.text = percent.toString()
                }
            }
        }

        seekBarHorizontal?.setOnSeekBarChangeListener(this)
        getDefaultHorizontal().also {
            basicScreenshotMagnifierEffectModel!!.apply {
                AppUtil.valueToPercentageInRange(it, this.minHorizontal, this.maxHorizontal).also { percent ->
                    seekBarHorizontal?.progress = percent
                    txtPercentHorizontal?.text = percent.toString()
                }
            }
        }

        seekBarStrokeSize?.setOnSeekBarChangeListener(this)
        getDefaultStrokeSize().also {
            basicScreenshotMagnifierEffectModel!!.apply {
                AppUtil.valueToPercentageInRange(it, this.minStrokeSize, this.maxStrokeSize).also { percent ->
                    seekBarStrokeSize?.progress = percent
                    txtPercentSizeStroke?.text = percent.toString()
                }
            }
        }

        seekBarBlur?.setOnSeekBarChangeListener(this)

        getDefaultBlur().also {
            basicScreenshotMagnifierEffectModel!!.apply {
                AppUtil.valueToPercentageInRange(it, this.minBlur, this.maxBlur).also { percent ->
                    seekBarBlur?.progress = percent
                    txtPercentBlur?.text = percent.toString()
                }

            }
        }


        // Each colour pick removes the last effect item, stores the colour in the model, redraws
        // and restarts this effect's preview.
        seekBarColor?.setOnColorChangeListener(object : CustomSeekBar.OnColorChangeListener {
            override fun onColorChangeListener(colorParam: Int) {
                removeItemEffectLast()
                basicScreenshotMagnifierEffectModel!!.color = colorParam
                mainEditorActivity.refreshDraw()
                playPreview(this@ItemScreenshotMagnifierEffect)
            }
        })



    }

    /**
     * Serialises the whole model with Gson; init() reads the same string back from
     * jsonObjectDataOfItem.
     */
    override fun makeJsonObjectDataOfItem(): String {
        return ManagerData.buildGson().toJson(basicScreenshotMagnifierEffectModel)
    }

    /**
     * Called on an existing instance to create and register a new one. Inside apply, this is the
     * new item, while this@ItemScreenshotMagnifierEffect is the instance newItem was called on.
     */
    override fun newItem(
        mainEditorActivity: MainEditorActivity,
        controllerVideoEffects: ControllerEffects,
        managerCustomViewItemInTimeLine: ManagerCustomViewItemInTimeLine,
        itemEffectData: ItemEffectData?,
        onAddSuccess: () -> Unit
    ) {
        // create new item effect
        ItemScreenshotMagnifierEffect(mainEditorActivity, controllerVideoEffects).apply {

            // nếu là effect được back lai -> gán itemEffectData có sẵn vào
            itemEffectData?.let {
                this.itemEffectData = it
            }
            // init() must follow the itemEffectData assignment so that restored JSON is parsed
            // into the new item's model.
            init()

            // Items rebuilt from cache skip removing the previous effect and changing the preview
            // key, and below they also skip the automatic preview.
            if (!this.itemEffectData.isReloadFromCache) {
                // video effect can not be overlap
                this@ItemScreenshotMagnifierEffect.removeItemEffectLast()
                mainEditorActivity.managerEffects?.setKeyEffectPreview(this.itemEffectData.getKeyInHasMap())
            }
            /* add item effect into Controller*/
            controllerVideoEffects.addItemEffect(this)

            /* add item effect into TimeLineView */
            managerCustomViewItemInTimeLine.addItemEffect(this,
                { startSecond: Int, endSecond: Int ->
                    this.itemEffectData.apply {
                        // Called when the item's range changes on the timeline; the controller
                        // then refreshes this item's frame range.
                        setStartIndexFrame(startSecond)
                        setEndIndexFrame(endSecond)
                    }
                    /*apply start & end for itemEffect*/
                    controllerVideoEffects.updateIndexFrameForItem(this)
                },
                {
                    if (!this.itemEffectData.isReloadFromCache) {
                        this@ItemScreenshotMagnifierEffect.playPreview(this)
                    }
                    onAddSuccess.invoke()

                })




        }

    }

    /**
     * Draws one frame onto canvasDraw. The magnified square is rendered into a new bitmap sized to
     * the square plus handle margins, then placed at (horizontalCurrent, height -
     * verticalCurrent). It goes above an optional full-frame blur.
     */
    override fun onDraw(resource: Bitmap, canvasDraw: Canvas, canvasEffect: Canvas, indexFrame: Int, paint: Paint) {
        // Called on every frame. The rescale only runs when the video width or height differs from
        // the last seen size.
        initDefault(true)
        paint.apply {
            reset()
            isFilterBitmap = true
            isDither = true
            isAntiAlias = true
        }
        basicScreenshotMagnifierEffectModel!!.apply {
            // Ties the handle radius to the square: r = sizeCurrent / 40, e.g. 9 px for a 360 px
            // square.
            mScaleCircle = sizeCurrent
        }
        // Width is a third of the frame plus the square side plus two handle radii: for a
        // 1080-wide frame and size 360 that is 360 + 360 + 18 = 738.
        widthBmInput =
            ((resource.width / 3) + basicScreenshotMagnifierEffectModel!!.sizeCurrent + basicScreenshotMagnifierEffectModel!!.mScaleCircle / 40f * 2).toInt()
        heightBmInput =
            ((resource.height / 3) + basicScreenshotMagnifierEffectModel!!.sizeCurrent + basicScreenshotMagnifierEffectModel!!.mScaleCircle / 40f * 2).toInt()
        // A new bitmap starts fully transparent, so after the fill below only the square's pixels
        // are opaque.
        bmPath = Bitmap.createBitmap(widthBmInput, heightBmInput, resource.config)
        paint.reset()
        paint.isFilterBitmap = true
        paint.isDither = true
        paint.isAntiAlias = true
        path = getPath()
        pathCircle = getPathCircle()
        canvasPath = Canvas(bmPath!!)
        paint.style = Paint.Style.FILL
        // The opaque square drawn here is what SRC_IN keeps when the frame is drawn into the same
        // bitmap.
        canvasPath!!.drawPath(path!!, paint)

        // keep only the part of the frame that falls inside the magnifier rectangle
        paint.xfermode = PorterDuffXfermode(PorterDuff.Mode.SRC_IN)
        matrix = Matrix()

        basicScreenshotMagnifierEffectModel!!.apply {
            // Point x = horizontalCurrent maps to x + dx = size / 2 + r, and y = height -
            // verticalCurrent maps to y + dy = size / 2 + r, the square's centre.
            dx = -horizontalCurrent + sizeCurrent / 2f + mScaleCircle / 40f
            dy = verticalCurrent - resource.height + sizeCurrent / 2f + mScaleCircle / 40f
            // scaleCurrent is a percentage added to 1: 50 gives 1.5x, and 0 shows the region
            // unmagnified.
            scale = (scaleCurrent / 100f + 1f)
            px = sizeCurrent / 2f + mScaleCircle / 40f
            py = sizeCurrent / 2f + mScaleCircle / 40f

            // set scale theo thông số.
            matrix?.setTranslate(dx, dy)
            // postScale runs after the translation and pivots on the square's centre, so the
            // chosen point stays centred while the area around it grows.
            matrix?.postScale(scale, scale, px, py)

            // vẽ bitmap với thông số ta đã chuẩn bị
            canvasPath!!.drawBitmap(resource, matrix!!, paint)
            // Clearing the xfermode first keeps the outline from being masked by SRC_IN.
            paint.xfermode = null
            paint.style = Paint.Style.STROKE
            paint.color = (color)
            paint.strokeWidth = (strokeSizeCurrent)
            // The outline uses the model colour at strokeSizeCurrent; in Android a stroke width of
            // 0 draws a one-pixel hairline.
            canvasPath!!.drawPath(path!!, paint)
        }
        paint.style = Paint.Style.FILL
        paint.color = Color.WHITE

        // Handles are filled white first, then outlined in the model colour at 1 px.
        canvasPath!!.drawPath(pathCircle!!, paint)

        paint.style = Paint.Style.STROKE

        paint.color = basicScreenshotMagnifierEffectModel!!.color

        paint.strokeWidth = (1f)

        canvasPath!!.drawPath(pathCircle!!, paint)
        // Puts the square's centre, which sits at size / 2 + r inside bmPath, on the chosen point:
        // with h = 540, size 360 and r = 9 the left edge is at 540 - 180 - 9 = 351.
        leftBmPath =
            basicScreenshotMagnifierEffectModel!!.horizontalCurrent - basicScreenshotMagnifierEffectModel!!.sizeCurrent / 2f - basicScreenshotMagnifierEffectModel!!.mScaleCircle / 40f
        // The same offset applies for y, with verticalCurrent measured up from the bottom of the
        // frame.
        topBmPath =
            -basicScreenshotMagnifierEffectModel!!.verticalCurrent + resource.height - basicScreenshotMagnifierEffectModel!!.sizeCurrent / 2f - basicScreenshotMagnifierEffectModel!!.mScaleCircle / 40f

        // The whole frame is blurred under the magnifier only when the radius, truncated to an
        // Int, is non-zero, so values below 1 leave the frame unblurred. maxBlur is 25, which
        // keeps the radius within the range the RenderScript Toolkit blur accepts.
        if (basicScreenshotMagnifierEffectModel!!.blurCurrent.toInt() != 0) {
            bitmapBlur = Toolkit.blur(resource, basicScreenshotMagnifierEffectModel!!.blurCurrent.toInt(), null)

            canvasDraw.drawBitmap(bitmapBlur!!, 0f, 0f, AppUtil.paintDefault)
        }

        // Drawn last, so the sharp magnified square sits on top of the blurred frame.
        canvasDraw.drawBitmap(bmPath!!, leftBmPath, topBmPath, AppUtil.paintDefault)
    }

    /**
     * Only user drags update the model; progress set by init() and onReset() arrives with isUser =
     * false and is skipped. The matching bar's percentage is mapped into its range, and its label
     * shows the raw progress.
     */
    override fun onProgressChanged(seekBar: SeekBar?, progressParam: Int, isUser: Boolean) {
        if (basicScreenshotMagnifierEffectModel != null && isUser) {
            basicScreenshotMagnifierEffectModel!!.apply {
                when (seekBar) {
                    seekBarSize -> {
                        sizeCurrent = AppUtil.percentageToValueInRange(progressParam, this.minSize, this.maxSize, false)
                        txtPercentSize?.text = "$progressParam"
                    }
                    seekBarIntensity -> {
                        scaleCurrent = AppUtil.percentageToValueInRange(
                            progressParam,
                            this.minScale,
                            this.maxScale,
                            false
                        )
                        txtPercentIntensity?.text = "$progressParam"
                    }
                    seekBarVertical -> {
                        verticalCurrent = AppUtil.percentageToValueInRange(
                            progressParam,
                            this.minVertical,
                            this.maxVertical,
                            false
                        )
                        txtPercentVertical?.text = "$progressParam"
                    }
                    seekBarHorizontal -> {
                        horizontalCurrent = AppUtil.percentageToValueInRange(
                            progressParam,
                            this.minHorizontal,
                            this.maxHorizontal,
                            false
                        )
                        txtPercentHorizontal?.text = "$progressParam"
                    }
                    seekBarBlur -> {
                        blurCurrent = AppUtil.percentageToValueInRange(
                            progressParam,
                            this.minBlur,
                            this.maxBlur,
                            false
                        )
                        txtPercentBlur?.text = "$progressParam"
                    }
                    seekBarStrokeSize -> {
                        strokeSizeCurrent = AppUtil.percentageToValueInRange(
                            progressParam,
                            this.minStrokeSize,
                            this.maxStrokeSize,
                            false
                        )
                        txtPercentSizeStroke?.text = "$progressParam"
                    }
                }
            }
        }
    }


    /**
     * Puts the six range-based settings back to their defaults, moving each bar and label to the
     * default's percentage, then restarts the preview. Colour is left as is, and without a model
     * only super.onReset() runs.
     */
    override fun onReset() {
        super.onReset()

        if (basicScreenshotMagnifierEffectModel != null) {
            basicScreenshotMagnifierEffectModel!!.apply {
                AppUtil.valueToPercentageInRange(defaultSize, this.minSize, this.maxSize).also {
                    txtPercentSize?.text = it.toString()
                    seekBarSize?.progress = it
                    sizeCurrent = this.defaultSize
                }
                AppUtil.valueToPercentageInRange(defaultScale, this.minScale, this.maxScale).also {
                    txtPercentIntensity?.text = it.toString()
                    seekBarIntensity?.progress = it
                    scaleCurrent = defaultScale
                }
                AppUtil.valueToPercentageInRange(defaultHorizontal, this.minHorizontal, this.maxHorizontal).also {
                    txtPercentHorizontal?.text = it.toString()
                    seekBarHorizontal?.progress = it
                    horizontalCurrent = this.defaultHorizontal
                }
                AppUtil.valueToPercentageInRange(defaultVertical, this.minVertical, this.maxVertical).also {
                    txtPercentVertical?.text = it.toString()
                    seekBarVertical?.progress = it
                    verticalCurrent = this.defaultVertical
                }
                AppUtil.valueToPercentageInRange(defaultStrokeSize, this.minStrokeSize, this.maxStrokeSize).also {
                    txtPercentSizeStroke?.text = it.toString()
                    seekBarStrokeSize?.progress = it
                    strokeSizeCurrent = this.defaultStrokeSize
                }
                AppUtil.valueToPercentageInRange(defaultBlur, this.minBlur, this.maxBlur).also {
                    txtPercentBlur?.text = it.toString()
                    seekBarBlur?.progress = it
                    blurCurrent = this.defaultBlur
                }
            }
            playPreview(this@ItemScreenshotMagnifierEffect)
        }




    }

    /**
     * Pauses the preview when a drag starts; onStopTrackingTouch restarts it with the values set
     * during the drag.
     */
    override fun onStartTrackingTouch(seekBar: SeekBar?) {
        mainEditorActivity.pausePreview(null, this.javaClass.simpleName)
    }

    override fun onStopTrackingTouch(seekBar: SeekBar?) {
        playPreview(this@ItemScreenshotMagnifierEffect)

    }
}
