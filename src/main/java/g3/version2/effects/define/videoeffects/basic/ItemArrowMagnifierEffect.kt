/*
 * Draws a magnifier lens shaped like a circle with one pointed corner over each video frame,
 * optionally over a blurred copy of the whole frame, and lets the user tune its size, zoom,
 * position, outline and blur. init loads the saved model from JSON or builds one sized to the
 * video, inflates the adjust panel and sets each slider from the model. Slider callbacks write
 * back into that same model, and onDraw reads it on every frame. makeJsonObjectDataOfItem
 * serializes the model so the next init can restore it, and the size-dependent ranges are rebuilt
 * whenever the video dimensions change.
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
import android.widget.TextView

import com.google.android.renderscript.Toolkit

import g3.version2.customview.CustomSeekBar
import g3.version2.effects.BaseItemEffect
import g3.version2.effects.ControllerEffects
import g3.version2.effects.define.videoeffects.basic.model.BasicArrowMagnifierEffectModel
import g3.version2.other.ManagerCustomViewItemInTimeLine
import g3.version2.saveproject.ManagerData
import g3.version2.saveproject.itemData.ItemEffectData
import g3.videoeditor.R
import g3.videoeditor.Video
import g3.videoeditor.activity.MainEditorActivity
import g3.videoeditor.ease.Ease
import g3.videoeditor.ease.EasingInterpolator
import g3.videoeditor.util.AppUtil

/**
 * Acts as the change listener for the six plain sliders; the colour slider reports through its own
 * lambda set in init.
 */
class ItemArrowMagnifierEffect(
    mainEditorActivity: MainEditorActivity,
    controllerEffects: ControllerEffects
) :
    BaseItemEffect(mainEditorActivity, controllerEffects),
    SeekBar.OnSeekBarChangeListener {

    private var matrix: Matrix? = null
    private var path: Path? = null
    /**
     * Video size the defaults were last computed for; starting at 0 makes the first initDefault
     * call fill them for any non-zero video size.
     */
    private var oldWidth = 0
    private var oldHeight = 0
    /**
     * Whole-frame blur made in onDraw, replaced on each draw whose blur value is non-zero.
     */
    private var bitmapBlur: Bitmap? = null
    private var canvasPath: Canvas? = null
    /**
     * Offscreen lens bitmap recreated on every draw; canvasPath draws into it.
     */
    private var bmPath: Bitmap? = null
    private var seekBarVertical: SeekBar? = null
    private var seekBarHorizontal: SeekBar? = null
    private var seekBarSize: SeekBar? = null
    private var seekBarIntensity: SeekBar? = null
    private var seekBarColor: CustomSeekBar? = null
    private var seekBarBlur: SeekBar? = null
    private var seekBarStrokeSize: SeekBar? = null
    private var txtPercentSize: TextView? = null
    private var txtPercentIntensity: TextView? = null
    private var txtPercentColor: TextView? = null
    private var txtPercentVertical: TextView? = null
    private var txtPercentHorizontal: TextView? = null
    private var txtPercentBlur: TextView? = null
    private var txtPercentSizeStroke: TextView? = null

    /**
     * Shared state for the sliders, serialization and drawing; null until init parses saved JSON
     * or initDefault creates one.
     */
    private var basicArrowMagnifierEffectModel: BasicArrowMagnifierEffectModel? = null

    /**
     * Must run after viewAdjust is inflated; before that every widget field stays null, and the ?.
     * calls elsewhere skip them.
     */
    private fun findId() {
        viewAdjust?.apply {
            seekBarSize = findViewById(R.id.seekBarSize)
            seekBarIntensity = findViewById(R.id.seekBarIntensity)
            seekBarColor = findViewById(R.id.seekBarColor)
            seekBarVertical = findViewById(R.id.seekBarVertical)
            seekBarHorizontal = findViewById(R.id.seekBarHorizontal)
            seekBarStrokeSize = findViewById(R.id.seekBarSizeStroke)
            seekBarBlur = findViewById(R.id.seekBarBlur)

            txtPercentSize = findViewById(R.id.txtPercentSize)
            txtPercentIntensity = findViewById(R.id.txtPercentIntensity)
            txtPercentColor = findViewById(R.id.txtPercentColor)
            txtPercentVertical = findViewById(R.id.txtPercentVertical)
            txtPercentHorizontal = findViewById(R.id.txtPercentHorizontal)
            txtPercentSizeStroke = findViewById(R.id.txtPercentSizeStroke)
            txtPercentBlur = findViewById(R.id.txtPercentBlur)
        }
    }

    private var easingInterpolator: EasingInterpolator? = null

    /**
     * Matrix offsets and zoom factor, recomputed in every onDraw.
     */
    private var dx = 0f
    private var dy = 0f
    private var scale = 0f

    private var px = 0f
    private var py = 0f
    /**
     * Top-left position of the lens bitmap on the output canvas.
     */
    private var leftBmPath = 0f
    private var topBmPath = 0f
    override fun init() {
        tag = "ItemArrowMagnifierEffect"
        itemEffectData.title = mainEditorActivity.getString(R.string.basic_arrow_magnifier)
        itemEffectData.typeDefineEffect = TypeBasicEffect.ARROW_MAGNIFIER.toString()
        easingInterpolator = EasingInterpolator(Ease.QUAD_OUT)
        itemEffectData.draw = true
        // Saved data takes priority; with no JSON the model stays null here and initDefault
        // creates it on its first call.
        if (itemEffectData.jsonObjectDataOfItem.isNotEmpty()) {
            Log.d("itemEffectData.jsonObjectDataOfItem",itemEffectData.jsonObjectDataOfItem)
            basicArrowMagnifierEffectModel = ManagerData.buildGson().fromJson(
                itemEffectData.jsonObjectDataOfItem,
                BasicArrowMagnifierEffectModel::class.java
            )
        }
        // Runs before the layout is inflated, so the seek-bar branch inside initDefault is skipped
        // here and only the model defaults are filled.
        initDefault()
        viewAdjust = View.inflate(
            mainEditorActivity,
            R.layout.adjust_arrow_magnifier, null
        )
        findId()
        seekBarSize?.setOnSeekBarChangeListener(this)
        // Each slider shows the current value as a percentage of its min..max range; setting
        // progress here is not a user change, so onProgressChanged leaves the model alone.
        AppUtil.valueToPercentageInRange(getDefaultSize(),
            basicArrowMagnifierEffectModel!!.minSize, basicArrowMagnifierEffectModel!!.maxSize)
                .apply {
                    seekBarSize?.progress = this
                    txtPercentSize?.text = this.toString()
                }
        seekBarIntensity?.setOnSeekBarChangeListener(this)
        AppUtil.valueToPercentageInRange(getDefaultScale(),
            basicArrowMagnifierEffectModel!!.minScale, basicArrowMagnifierEffectModel!!.maxScale)
                .apply {
                    seekBarIntensity?.progress = this
                    txtPercentIntensity?.text = this.toString()
                }
        seekBarVertical?.setOnSeekBarChangeListener(this)
        AppUtil.valueToPercentageInRange(getDefaultVertical(),
            basicArrowMagnifierEffectModel!!.minVertical, basicArrowMagnifierEffectModel!!.maxVertical)
                .apply {
                    seekBarVertical?.progress = this
                    txtPercentVertical?.text = this.toString()
                }
        seekBarHorizontal?.setOnSeekBarChangeListener(this)
        AppUtil.valueToPercentageInRange(getDefaultHorizontal(),
            basicArrowMagnifierEffectModel!!.minHorizontal, basicArrowMagnifierEffectModel!!.maxHorizontal)
                .apply {
                    seekBarHorizontal?.progress = this
                    txtPercentHorizontal?.text = this.toString()
                }
        seekBarStrokeSize?.setOnSeekBarChangeListener(this)
        AppUtil.valueToPercentageInRange(getDefaultStrokeSize(),
            basicArrowMagnifierEffectModel!!.minStrokeSize, basicArrowMagnifierEffectModel!!.maxStrokeSize)
                .apply {
                    seekBarStrokeSize?.progress = this
                    txtPercentSizeStroke?.text = this.toString()
                }
        seekBarBlur?.setOnSeekBarChangeListener(this)
        AppUtil.valueToPercentageInRange(getDefaultBlur(),
            basicArrowMagnifierEffectModel!!.minBlur, basicArrowMagnifierEffectModel!!.maxBlur)
                .apply {
                    seekBarBlur?.progress = this
                    txtPercentBlur?.text = this.toString()
                }
        // Colour changes apply at once: the previous preview item is removed, the model colour is
        // set, the editor redraws and the preview restarts.
        seekBarColor?.setOnColorChangeListener {
            removeItemEffectLast()
            basicArrowMagnifierEffectModel!!.apply {
                color = it
            }
            mainEditorActivity.refreshDraw()
            playPreview(this@ItemArrowMagnifierEffect)
        }
    }

    /**
     * Round trip with init: the model serialized here is what init later parses back from
     * jsonObjectDataOfItem.
     */
    override fun makeJsonObjectDataOfItem(): String {
        return ManagerData.buildGson().toJson(basicArrowMagnifierEffectModel)
    }

    /**
     * Builds a fresh instance instead of reusing this one; data passed in replaces the new item's
     * own data before init, so its saved model is restored.
     */
    override fun newItem(
        mainEditorActivity: MainEditorActivity,
        controllerVideoEffects: ControllerEffects,
        managerCustomViewItemInTimeLine: ManagerCustomViewItemInTimeLine,
        itemEffectData: ItemEffectData?,
        onAddSuccess: () -> Unit
    ) {
        val itemDrawEffectAddTextWatermark = ItemArrowMagnifierEffect(
            mainEditorActivity, controllerVideoEffects
        )
        if (itemEffectData != null) {
            itemDrawEffectAddTextWatermark.itemEffectData = itemEffectData
        }
        itemDrawEffectAddTextWatermark.init()
        // Items restored from cache neither become the preview target here nor autoplay in the
        // completion callback below.
        if (!itemDrawEffectAddTextWatermark.itemEffectData.isReloadFromCache) {
            removeItemEffectLast()
            mainEditorActivity.managerEffects?.apply {
                keyEffectPreview = itemDrawEffectAddTextWatermark.itemEffectData.keyInHasMap
            }
        }
        controllerVideoEffects.addItemEffect(itemDrawEffectAddTextWatermark)
        // The first callback keeps the item's frame range in step with its timeline view and tells
        // the controller; the second runs once the view has been added.
        managerCustomViewItemInTimeLine.addItemEffect(
            itemDrawEffectAddTextWatermark,
            { s, t ->
                itemDrawEffectAddTextWatermark.itemEffectData.apply {
                    startIndexFrame = s
                    endIndexFrame = t
                }
                controllerVideoEffects.updateIndexFrameForItem(itemDrawEffectAddTextWatermark)
            },
            {
                if (!itemDrawEffectAddTextWatermark.itemEffectData.isReloadFromCache) playPreview(
                    itemDrawEffectAddTextWatermark
                )
                onAddSuccess()
            }
        )
    }

    /**
     * Rebuilds ranges and defaults from the video size and scales each current value by
     * newDefault/oldDefault, so it keeps its relative place. Example: width 1080 gives defaultSize
     * 360; switching to width 720 gives 240, and a sizeCurrent of 300 becomes 300*240/360 = 200.
     */
    private fun fillDataDefault(width: Int, height: Int) {
        basicArrowMagnifierEffectModel?.apply {
            val oldSize = defaultSize
            maxSize = width.toFloat()
            defaultSize = (width / 3).toFloat()
            sizeCurrent = (sizeCurrent * defaultSize) / oldSize

            val oldHorizontal = defaultHorizontal
            maxHorizontal = width.toFloat()
            // Integer halving then plus one: width 1080 gives 541.
            defaultHorizontal = (width / 2 + 1).toFloat()
            horizontalCurrent = (horizontalCurrent * defaultHorizontal) / oldHorizontal

            val oldVertical = defaultVertical
            maxVertical = height.toFloat()
            defaultVertical = (height / 2).toFloat()
            verticalCurrent = (verticalCurrent * defaultVertical) / oldVertical

            val oldStrokeSize = defaultStrokeSize
            // Stroke maximum grows with both sides: 1080x1920 gives 3000/80 = 37.5.
            maxStrokeSize = (width + height) / 80f
            defaultStrokeSize = 0f
            strokeSizeCurrent = (strokeSizeCurrent * defaultStrokeSize) / oldStrokeSize

            val oldBlurCurrent = defaultBlur
            // 25 is the top of the radius range Toolkit.blur accepts, which onDraw passes this
            // value to.
            maxBlur = 25f
            defaultBlur = 1f
            blurCurrent = (blurCurrent * defaultBlur) / oldBlurCurrent
        }

    }

    /**
     * isFromDraw is true only from onDraw; there a size change rescales the existing model, while
     * from init a model is filled only when it was just created.
     */
    private fun initDefault(isFromDraw: Boolean = false) {
        val widthVideo = Video.widthHeightVideo.width
        val heightVideo = Video.widthHeightVideo.height
        // Defaults are recomputed only when the video width or height changes. oldWidth and
        // oldHeight record the size they were last computed for, so later draws at the same size
        // do nothing here.
        if (widthVideo != oldWidth || heightVideo != oldHeight) {
            oldWidth = widthVideo
            oldHeight = heightVideo
            if (basicArrowMagnifierEffectModel == null) {
                basicArrowMagnifierEffectModel = BasicArrowMagnifierEffectModel()
                fillDataDefault(widthVideo, heightVideo)
            }

            // When the model was just created on a draw call, fillDataDefault runs a second time;
            // its new and old defaults match, so the size, position and blur currents keep their
            // values.
            if (isFromDraw) {
                fillDataDefault(widthVideo, heightVideo)
            }
            // Once sliders exist, current values are re-derived from each slider's progress
            // against the new min and max, so they follow the slider rather than the rescaled
            // values above.
            basicArrowMagnifierEffectModel?.apply {
                if (seekBarSize != null) {
                    sizeCurrent =
                        AppUtil.percentageToValueInRange(
                            seekBarSize!!.progress, minSize, maxSize,
                            true
                        )
                }

                if (seekBarHorizontal != null) {
                    horizontalCurrent =
                        AppUtil.percentageToValueInRange(
                            seekBarHorizontal!!.progress, minHorizontal, maxHorizontal,
                            true
                        )
                }

                if (seekBarVertical != null) {
                    verticalCurrent =
                        AppUtil.percentageToValueInRange(
                            seekBarVertical!!.progress, minVertical, maxVertical,
                            true
                        )
                }

                if (seekBarStrokeSize != null) {
                    strokeSizeCurrent =
                        AppUtil.percentageToValueInRange(
                            seekBarStrokeSize!!.progress, minStrokeSize, maxStrokeSize,
                            true
                        )
                }

                if (seekBarBlur != null) {
                    blurCurrent =
                        AppUtil.percentageToValueInRange(
                            seekBarBlur!!.progress, minBlur, maxBlur,
                            true
                        )
                }
            }
        }
    }

    private var defaultModel = BasicArrowMagnifierEffectModel()

    /**
     * Despite the name, each getDefault method returns the current value; apply only refreshes the
     * default when the max still matches the video-derived value, e.g. maxSize 1080 on a 1080-wide
     * video sets defaultSize to 360.
     */
    private fun getDefaultSize(): Float {
        return basicArrowMagnifierEffectModel!!.apply {
            if (maxSize == Video.widthHeightVideo.width.toFloat()) defaultSize = (maxSize / 3)
        }.sizeCurrent
    }

    /**
     * fillDataDefault never sets the scale range, so this default changes only when maxScale
     * equals the mean of width and height; 1080x1920 needs maxScale 1500, giving defaultScale 300.
     */
    private fun getDefaultScale(): Float {
        return basicArrowMagnifierEffectModel!!.apply {
            if (maxScale == ((Video.widthHeightVideo.width.toFloat() + Video.widthHeightVideo.height) / 2f)) {
                defaultScale = (maxScale / 5)
            }
        }.scaleCurrent
    }

    private fun getDefaultVertical(): Float {
        return basicArrowMagnifierEffectModel!!.apply {
            if (maxVertical == Video.widthHeightVideo.height.toFloat()) defaultVertical = (maxVertical / 2)
        }.verticalCurrent
    }

    private fun getDefaultHorizontal(): Float {
        return basicArrowMagnifierEffectModel!!.apply {
            if (maxHorizontal == Video.widthHeightVideo.width.toFloat()) defaultHorizontal =
                (maxHorizontal / 2)
        }.horizontalCurrent
    }

    private fun getDefaultStrokeSize(): Float {
        return basicArrowMagnifierEffectModel!!.apply {
            if (maxStrokeSize == ((Video.widthHeightVideo.width.toFloat() + Video.widthHeightVideo.height) / 80f)) {
                defaultStrokeSize = 0f
            }
        }.strokeSizeCurrent
    }

    private fun getDefaultBlur(): Float {
        return basicArrowMagnifierEffectModel!!.apply {
            if (maxBlur == 25f) {
                defaultBlur = 1f
            }
        }.blurCurrent
    }

    /**
     * Per frame: refresh size-dependent defaults, fill the lens shape, paint the zoomed frame into
     * it with SRC_IN, stroke the outline, then draw the optional blur and the lens onto
     * canvasDraw.
     */
    override fun onDraw(
        resource: Bitmap,
        canvasDraw: Canvas,
        canvasEffect: Canvas,
        indexFrame: Int,
        paint: Paint
    ) {
        initDefault(true)
        paint.reset()
        paint.isFilterBitmap = true
        paint.isDither = true
        paint.isAntiAlias = true
        // Lens bitmap is a third of the frame plus the lens size, 20 px of padding and one stroke
        // width; 1080x1920 with size 360 and stroke 0 gives 740x1020.
        basicArrowMagnifierEffectModel!!.let { basicArrowMagnifierEffectModel ->
            bmPath = Bitmap.createBitmap(
                (resource.width / 3 + basicArrowMagnifierEffectModel.sizeCurrent + 10 + 10 + basicArrowMagnifierEffectModel.strokeSizeCurrent).toInt(),
                (resource.height / 3 + basicArrowMagnifierEffectModel.sizeCurrent + 10 + 10 + basicArrowMagnifierEffectModel.strokeSizeCurrent).toInt(),
                resource.config
            )
            // This reset also clears the filter, dither and anti-alias flags set above, so they
            // are set again for the path and frame on the lens bitmap.
            paint.reset()
            paint.isFilterBitmap = true
            paint.isDither = true
            paint.isAntiAlias = true
            canvasPath = Canvas(bmPath!!)
            // The shape is filled first so SRC_IN below keeps frame pixels only where the lens is
            // opaque.
            paint.style = Paint.Style.FILL
            path = getPath()
            canvasPath!!.drawPath(path!!, paint)
            paint.xfermode = PorterDuffXfermode(PorterDuff.Mode.SRC_IN)
            matrix = Matrix()
            // Shift the frame under the lens, then zoom it around the lens centre
            dx = (resource.width / 3f + (basicArrowMagnifierEffectModel.sizeCurrent - resource.width / 3f) - basicArrowMagnifierEffectModel.horizontalCurrent + 10 + basicArrowMagnifierEffectModel.strokeSizeCurrent
                    )
            // The width/3 terms in dx cancel, leaving sizeCurrent - horizontalCurrent + 10 +
            // strokeSizeCurrent; dy is verticalCurrent minus the frame height plus 10.
            dy = (-resource.height + basicArrowMagnifierEffectModel.verticalCurrent + 10)
            // scaleCurrent is a percentage of extra zoom: 50 gives 1.5x, and 0 gives no zoom.
            scale = (basicArrowMagnifierEffectModel.scaleCurrent / 100 + 1f)
            // The pivot is the centre of the lens circle inside bmPath: 10 of padding plus the
            // stroke plus half the size.
            px = (basicArrowMagnifierEffectModel.sizeCurrent / 2f + 10 + basicArrowMagnifierEffectModel.strokeSizeCurrent)
            py = (basicArrowMagnifierEffectModel.sizeCurrent / 2f + 10 + basicArrowMagnifierEffectModel.strokeSizeCurrent)


            // setTranslate then postScale shifts the frame first and scales the shifted result
            // about (px, py); with the order swapped the offsets would be scaled too.
            matrix!!.setTranslate(dx, dy)
            matrix!!.postScale(scale, scale, px, py)

            Log.d("TAG1", "dx $dx || dy $dy || scale $scale")
            canvasPath!!.drawBitmap(
                resource, matrix!!, paint
            )
            // The xfermode is cleared before stroking; under SRC_IN the outline would only appear
            // where lens pixels already exist.
            paint.xfermode = null
            paint.style = Paint.Style.STROKE
            paint.color = basicArrowMagnifierEffectModel.color
            paint.strokeWidth = basicArrowMagnifierEffectModel.strokeSizeCurrent
            canvasPath!!.drawPath(path!!, paint)

            // Puts the circle centre at horizontalCurrent across and at frame height minus
            // verticalCurrent down, so vertical counts up from the bottom. Example: horizontal
            // 541, size 360, stroke 0 gives left 351, and 351+10+180 = 541.
            leftBmPath = basicArrowMagnifierEffectModel.horizontalCurrent - basicArrowMagnifierEffectModel.sizeCurrent / 2f - 10 - basicArrowMagnifierEffectModel.strokeSizeCurrent
            topBmPath =
                (resource.height - basicArrowMagnifierEffectModel.verticalCurrent - basicArrowMagnifierEffectModel.sizeCurrent / 2f - 10 - basicArrowMagnifierEffectModel.strokeSizeCurrent)


            // The blur covers the whole frame under the lens; toInt truncates, so 0.5 becomes 0
            // and coerceAtLeast lifts it to radius 1. The null restriction blurs the full bitmap.
            if (basicArrowMagnifierEffectModel.blurCurrent != 0f) {
                bitmapBlur = Toolkit.blur(
                    resource, basicArrowMagnifierEffectModel.blurCurrent.toInt().coerceAtLeast(1),
                    null
                )
                canvasDraw.drawBitmap(bitmapBlur!!, 0f, 0f, AppUtil.paintDefault)
            }
            // The lens is drawn last so it sits above the blurred frame.
            canvasDraw.drawBitmap(
                bmPath!!, leftBmPath, topBmPath, AppUtil.paintDefault
            )
        }
    }

    /**
     * Builds a circle with one pointed corner: the arc starts at -240 degrees and sweeps 330
     * degrees counter-clockwise, leaving a 30-degree gap at the lower left that lineTo closes
     * through the square's bottom-left corner. The square is inset by 10 plus the stroke width so
     * the outline stays inside bmPath.
     */
    private fun getPath(): Path {
        val path = Path()
        basicArrowMagnifierEffectModel!!.apply {
            // A zero size yields an empty shape at the origin, so no frame pixels show through.
            if (sizeCurrent == 0f) {
                path.addArc(RectF(0f, 0f, sizeCurrent, sizeCurrent), -240f, -330f)
                path.lineTo(0f, sizeCurrent)
                path.close()
            } else {
                path.addArc(
                    RectF(
                        10f + strokeSizeCurrent, 10f + strokeSizeCurrent,
                        10f + sizeCurrent + strokeSizeCurrent,
                        10f + sizeCurrent + strokeSizeCurrent
                    ),
                    -240f, -330f
                )
                path.lineTo(
                    10f + strokeSizeCurrent,
                    10f + sizeCurrent + strokeSizeCurrent
                )
                path.close()
            }
        }
        return path
    }

    /**
     * Only user drags change the model; progress set in init or onReset is ignored here. Labels
     * show the raw progress, and the redraw waits for onStopTrackingTouch.
     */
    override fun onProgressChanged(seekBar: SeekBar?, progress: Int, isUser: Boolean) {
        basicArrowMagnifierEffectModel?.also {
            if (isUser) {
                when (seekBar) {
                    seekBarSize -> {
                        it.sizeCurrent =
                            AppUtil.percentageToValueInRange(progress, it.minSize, it.maxSize, false)
                        txtPercentSize?.text = "$progress"
                    }
                    seekBarIntensity -> {
                        it.scaleCurrent =
                            AppUtil.percentageToValueInRange(progress, it.minScale, it.maxScale, false)
                        txtPercentIntensity?.text = "$progress"
                    }
                    seekBarVertical -> {
                        it.verticalCurrent =
                            AppUtil.percentageToValueInRange(progress, it.minVertical, it.maxVertical, false)
                        txtPercentVertical?.text = "$progress"
                    }
                    seekBarHorizontal -> {
                        it.horizontalCurrent =
                            AppUtil.percentageToValueInRange(progress, it.minHorizontal, it.maxHorizontal, false)
                        txtPercentHorizontal?.text = "$progress"
                    }
                    seekBarBlur -> {
                        it.blurCurrent = AppUtil.percentageToValueInRange(progress,it.minBlur, it.maxBlur,false)
                        txtPercentBlur?.text = "$progress"
                    }
                    seekBarStrokeSize -> {
                        it.strokeSizeCurrent =
                            AppUtil.percentageToValueInRange(
                                progress,
                                it.minStrokeSize, it.maxStrokeSize, false
                            )
                        txtPercentSizeStroke?.text = "$progress"
                    }
                }
            }
        }
    }

    /**
     * Puts every slider, its label and the model back to the stored defaults, colour excepted,
     * then replays the preview once. Each current value is assigned directly, because setting
     * progress here does not reach onProgressChanged as a user change.
     */
    override fun onReset() {
        super.onReset()
        basicArrowMagnifierEffectModel?.also {
            val valueDefaultSize =
                AppUtil.valueToPercentageInRange(
                    it.defaultSize, it.minSize,
                    it.maxSize
                )

            txtPercentSize?.text = "$valueDefaultSize"
            seekBarSize?.progress = valueDefaultSize
            it.sizeCurrent = it.defaultSize


            val valueDefaultScale =
                AppUtil.valueToPercentageInRange(
                    it.defaultScale, it.minScale,
                    it.maxScale
                )
            txtPercentIntensity?.text = "$valueDefaultScale"
            seekBarIntensity?.progress = valueDefaultScale
            it.scaleCurrent = it.defaultScale


            val valueDefaultHorizontal =
                AppUtil.valueToPercentageInRange(
                    it.defaultHorizontal, it.minHorizontal,
                    it.maxHorizontal
                )
            txtPercentHorizontal?.text = "$valueDefaultHorizontal"
            seekBarHorizontal?.progress = valueDefaultHorizontal
            it.horizontalCurrent = it.defaultHorizontal

            val valueDefaultVertical =
                AppUtil.valueToPercentageInRange(
                    it.defaultVertical, it.minVertical,
                    it.maxVertical
                )
            txtPercentVertical?.text = "$valueDefaultVertical"
            seekBarVertical?.progress = valueDefaultVertical
            it.verticalCurrent = it.defaultVertical

            val valueDefaultStrokeSize =
                AppUtil.valueToPercentageInRange(
                    it.defaultStrokeSize,
                    it.minStrokeSize, it.maxStrokeSize
                )
            txtPercentSizeStroke?.text = "$valueDefaultStrokeSize"
            seekBarStrokeSize?.progress = valueDefaultStrokeSize
            it.strokeSizeCurrent = it.defaultStrokeSize

            val valueDefaultBlur = AppUtil.valueToPercentageInRange(it.defaultBlur,it.minBlur, it.maxBlur)
            txtPercentBlur?.text = "$valueDefaultBlur"
            seekBarBlur?.progress = valueDefaultBlur
            it.blurCurrent = it.defaultBlur
            playPreview(this@ItemArrowMagnifierEffect)
        }
    }


    /**
     * The preview pauses while a slider is dragged and resumes on release, so the new values are
     * shown when the drag ends.
     */
    override fun onStartTrackingTouch(seekBar: SeekBar?) {
        mainEditorActivity.pausePreview(
            null, javaClass.simpleName
        )
    }

    override fun onStopTrackingTouch(seekBar: SeekBar?) {
        playPreview(this)
    }

}
