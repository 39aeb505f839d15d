/*
 * Renders an electric-glow outline around the cut-out body in each video frame and offers sliders
 * for speed, size, intensity and color. Slider moves write into an
 * ElectricalLightsBodyEffectModel, which is serialized to JSON for saving and parsed back in init.
 * On each frame, onDraw copies the clip's bitmap and strokes the body path twice: first a blurred
 * colored glow, then a jagged white core whose stroke width and jitter animate between the
 * minimums and the current values. The result is handed back to the clip. init must run before
 * drawing, because it restores the model, inflates the adjustment view and builds both paints.
 */
package g3.version2.effects.define.bodyeffects.body

import android.graphics.Bitmap
import android.graphics.BlurMaskFilter
import android.graphics.Canvas
import android.graphics.Color
import android.graphics.DiscretePathEffect
import android.graphics.Paint
import android.view.View
import android.widget.SeekBar
import android.widget.SeekBar.OnSeekBarChangeListener
import android.widget.TextView

import g3.version2.customview.CustomSeekBar
import g3.version2.effects.BaseBitmapTmpItemEffect
import g3.version2.effects.ControllerEffects
import g3.version2.effects.define.bodyeffects.body.model.ElectricalLightsBodyEffectModel
import g3.version2.other.ManagerCustomViewItemInTimeLine
import g3.version2.photos.transform.BaseCalculatorAnimation
import g3.version2.saveproject.ManagerData
import g3.version2.saveproject.itemData.ItemEffectData
import g3.videoeditor.R
import g3.videoeditor.activity.MainEditorActivity
import g3.videoeditor.ease.Ease
import g3.videoeditor.ease.EasingInterpolator
import g3.videoeditor.util.AppUtil

/**
 * Acts as its own OnSeekBarChangeListener for the speed, size and intensity sliders; the color
 * slider uses a separate callback.
 */
class ItemElectricalLightsBodyEffect(mainEditorActivity: MainEditorActivity, controllerEffects: ControllerEffects) :
    BaseBitmapTmpItemEffect(mainEditorActivity, controllerEffects), OnSeekBarChangeListener {
    /**
     * Replaced wholesale in init when saved JSON exists, so the sliders and paints read from it
     * only after that point.
     */
    private var modelData: ElectricalLightsBodyEffectModel = ElectricalLightsBodyEffectModel()
    /**
     * Shared by paintBlur across resets; radius 15 softens the 25-pixel glow stroke.
     */
    private val blurMaskFilter = BlurMaskFilter(15f, BlurMaskFilter.Blur.NORMAL)
    /**
     * White core stroke; its width and path effect are rewritten on every frame in onDraw.
     */
    private val paintSimple = Paint()
    private val paintBlur = Paint()
    /**
     * Set to a linear ease in init and stays null until then.
     */
    private var easingInterpolator: EasingInterpolator? = null

    private var txtPercentSpeed: TextView? = null
    private var txtPercentIntensity: TextView? = null
    private var txtPercentSize: TextView? = null

    private var seekBarSpeed: SeekBar? = null
    private var seekBarColor: CustomSeekBar? = null
    private var seekBarSize: SeekBar? = null
    private var seekBarIntensity: SeekBar? = null

    /**
     * Rebuilt on every drawn frame around a fresh bitmap copy, so it holds only the last frame's
     * canvas.
     */
    var canvasInputTmp: Canvas? = null
    var discretePathEffect: DiscretePathEffect? = null

    /**
     * Builds the colored glow stroke; reset clears the previous settings, so this reruns after any
     * color change.
     */
    private fun initPaintBlur() {
        paintBlur.reset()
        paintBlur.apply {
            strokeWidth = 25f
            alpha = 235
            maskFilter = blurMaskFilter
            isAntiAlias = true
            isDither = true
            style = Paint.Style.STROKE
            strokeJoin = Paint.Join.ROUND
            strokeCap = Paint.Cap.ROUND
            color = modelData.colorCurrent
        }
    }

    /**
     * Android's DiscretePathEffect takes segment length then deviation, so intensity sets the
     * segment length and size sets the deviation, while intensity also sets the stroke width.
     * These are the static values; onDraw overwrites both per frame.
     */
    private fun initPaintSimple() {
        paintSimple.reset()
        paintSimple.apply {
            color = Color.WHITE
            alpha = 248
            isAntiAlias = true
            isDither = true
            style = Paint.Style.STROKE
            strokeJoin = Paint.Join.ROUND
            strokeCap = Paint.Cap.ROUND
            strokeWidth = modelData.intensityCurrent
            val phase = modelData.intensityCurrent
            val advance = modelData.sizeCurrent
            discretePathEffect = DiscretePathEffect(phase, advance)
            pathEffect = discretePathEffect
        }
    }

    /**
     * Color changes bypass onProgressChanged: the model is updated, both paints are rebuilt and a
     * preview starts straight away.
     */
    private fun initSeekbarColor() {
        seekBarColor = viewAdjust?.findViewById(R.id.seekBarColor)
        seekBarColor?.let {
            seekBarColor?.setOnColorChangeListener(object :
                CustomSeekBar.OnColorChangeListener {
                override fun onColorChangeListener(color: Int) {
                    modelData.colorCurrent = color
                    resetPaint()
                    playPreview(this@ItemElectricalLightsBodyEffect)
                }
            })
        }
    }

    /**
     * The listener is attached before progress is set, so this programmatic set reaches
     * onProgressChanged with isUser false and the loaded model stays unchanged.
     */
    private fun initSeekbarIntensity() {
        seekBarIntensity = viewAdjust?.findViewById(R.id.seekBarIntensity)
        txtPercentIntensity = viewAdjust?.findViewById(R.id.txtPercentIntensity)
        seekBarIntensity?.setOnSeekBarChangeListener(this)
        val currentValue = AppUtil.valueToPercentageInRange(
            modelData.intensityCurrent,
            modelData.minIntensity,
            modelData.maxIntensity
        )
        seekBarIntensity?.progress = currentValue
        txtPercentIntensity?.text = "$currentValue"
    }

    private fun initSeekbarSize() {
        seekBarSize = viewAdjust?.findViewById(R.id.seekBarSize)
        txtPercentSize = viewAdjust?.findViewById(R.id.txtPercentSize)
        seekBarSize?.setOnSeekBarChangeListener(this)
        val currentValue = AppUtil.valueToPercentageInRange(
            modelData.sizeCurrent,
            modelData.minSize,
            modelData.maxSize
        )
        seekBarSize?.progress = currentValue
        txtPercentSize?.text = "$currentValue"
    }

    private fun initSeekbarSpeed() {
        seekBarSpeed = viewAdjust?.findViewById(R.id.seekBarSpeed)
        txtPercentSpeed = viewAdjust?.findViewById(R.id.txtPercentSpeed)
        seekBarSpeed?.setOnSeekBarChangeListener(this)
        val currentValue = AppUtil.valueToPercentageInRange(
            modelData.speedCurrent,
            modelData.minSpeed,
            modelData.maxSpeed
        )
        seekBarSpeed?.progress = currentValue
        txtPercentSpeed?.text = "$currentValue"
    }

    /**
     * The slider progress is mapped back into the min/max intensity range through AppUtil; the
     * label shows the raw progress, not the mapped value.
     */
    private fun progressChangeIntensity(progressParam: Int) {
        val newValue = AppUtil.percentageToValueInRange(
            progressParam,
            modelData.minIntensity,
            modelData.maxIntensity,
            true
        )
        modelData.intensityCurrent = newValue
        txtPercentIntensity?.text = "$progressParam"
    }

    private fun progressChangeSize(progressParam: Int) {
        val newValue =
            AppUtil.percentageToValueInRange(
                progressParam,
                modelData.minSize,
                modelData.maxSize,
                true
            )
        modelData.sizeCurrent = newValue
        txtPercentSize?.text = "$progressParam"
    }

    private fun progressChangeSpeed(progressParam: Int) {
        val newValue = AppUtil.percentageToValueInRange(
            progressParam,
            modelData.minSpeed,
            modelData.maxSpeed,
            true
        )
        modelData.speedCurrent = newValue
        txtPercentSpeed?.text = "$progressParam"
    }

    /**
     * Both paints read the current model, so call this after any model change for the next frame
     * to use it.
     */
    private fun resetPaint() {
        initPaintSimple()
        initPaintBlur()
    }

    /**
     * Restores sizeCurrent to its default and moves the size slider and label to match; the
     * programmatic progress change is ignored by onProgressChanged.
     */
    private fun resetViewBlur() {
        modelData.sizeCurrent = modelData.defaultSize
        val progress = AppUtil.valueToPercentageInRange(
            modelData.sizeCurrent,
            modelData.minSize,
            modelData.maxSize
        )
        seekBarSize?.progress = progress
        txtPercentSize?.text = "$progress"
    }

    /**
     * The slider is reset first so that its defaultColor is the value copied into the model;
     * nothing happens if the slider was not found.
     */
    private fun resetViewColor() {
        seekBarColor?.apply {
            resetToDefault()
            modelData.colorCurrent = seekBarColor!!.defaultColor
        }
    }

    private fun resetViewIntensity() {
        modelData.intensityCurrent = modelData.defaultIntensity
        val progress = AppUtil.valueToPercentageInRange(
            modelData.intensityCurrent,
            modelData.minIntensity,
            modelData.maxIntensity
        )
        seekBarIntensity?.progress = progress
        txtPercentIntensity?.text = "$progress"
    }

    /**
     * Speed only affects the cycle length computed in onDraw, not the paints.
     */
    private fun resetViewSpeed() {
        modelData.speedCurrent = modelData.defaultSpeed
        val progress = AppUtil.valueToPercentageInRange(
            modelData.speedCurrent,
            modelData.minSpeed,
            modelData.maxSpeed
        )
        seekBarSpeed?.progress = progress
        txtPercentSpeed?.text = "$progress"
    }

    /**
     * Restoring from JSON must come before onCreateView, because slider setup reads the model, and
     * the paints are built last from the same values.
     */
    override fun init() {
        tag = "ItemElectricalLightsBodyEffect"
        itemEffectData.title = mainEditorActivity.getString(R.string.body_effects_body_electrical_lights)
        itemEffectData.typeDefineEffect = TypeBodyEffect.ELECTRICAL_LIGHTS.toString()
        easingInterpolator = EasingInterpolator(Ease.LINEAR)
        itemEffectData.isDraw = true
        itemEffectData.isNeedCutBody = true

        if (itemEffectData.jsonObjectDataOfItem.isNotEmpty()) {
            modelData = ManagerData.buildGson()
                .fromJson(
                    itemEffectData.jsonObjectDataOfItem,
                    ElectricalLightsBodyEffectModel::class.java
                )
        }
        onCreateView()
        initPaintSimple()
        initPaintBlur()
    }

    /**
     * Serializes the whole model, including current values, so init can rebuild it from
     * itemEffectData.jsonObjectDataOfItem.
     */
    override fun makeJsonObjectDataOfItem(): String {
        return ManagerData.buildGson().toJson(modelData)
    }

    /**
     * Builds a new instance rather than reusing this one; this instance only supplies
     * removeItemEffectLast and playPreview.
     */
    override fun newItem(
        mainEditorActivity: MainEditorActivity,
        controllerVideoEffects: ControllerEffects,
        managerCustomViewItemInTimeLine: ManagerCustomViewItemInTimeLine,
        itemEffectData: ItemEffectData?,
        onAddSuccess: () -> Unit
    ) {
        val item =
            ItemElectricalLightsBodyEffect(mainEditorActivity, controllerVideoEffects)
        // With null data, the new item keeps the itemEffectData it was constructed with.
        if (itemEffectData != null) {
            item.itemEffectData = itemEffectData
        }
        item.init()
        // Fresh additions replace the last effect and become the preview key; items reloaded from
        // cache skip both and, below, skip the preview.
        if (!item.itemEffectData.isReloadFromCache) {
            //remove current
            removeItemEffectLast()
            mainEditorActivity.managerEffects?.setKeyEffectPreview(item.itemEffectData.keyInHasMap)
        }

        controllerVideoEffects.addItemEffect(item)
        // The first callback stores the frame range the timeline assigns and pushes it to the
        // controller; the second runs once the item is placed.
        managerCustomViewItemInTimeLine.addItemEffect(
            item,
            { onStartIndex, onEndIndex ->
                item.itemEffectData.startIndexFrame = onStartIndex
                item.itemEffectData.endIndexFrame = onEndIndex
                controllerVideoEffects.updateIndexFrameForItem(item)
            },
            {
                //update
                if (!item.itemEffectData.isReloadFromCache) {
                    this@ItemElectricalLightsBodyEffect.playPreview(item)
                }
                onAddSuccess()
            }
        )
    }


    /**
     * Inflates a new adjustment view on each call, replacing viewAdjust and rebinding all four
     * slider fields to it.
     */
    fun onCreateView() {
        viewAdjust =
            View.inflate(mainEditorActivity, R.layout.adjust_body_effects_electrical_light, null)

        initSeekbarColor()
        initSeekbarSpeed()
        initSeekbarSize()
        initSeekbarIntensity()
    }

    override fun onDraw(
        resource: Bitmap,
        canvasDraw: Canvas,
        canvasEffect: Canvas,
        indexFrame: Int,
        paint: Paint
    ) {
        super.onDraw(resource, canvasDraw, canvasEffect, indexFrame, paint)

        // A higher speed gives a shorter cycle: for example, maxSpeed 60 and speedCurrent 45 give
        // a period of 15 frames, unless defaultMinSpeed is larger, in which case it becomes the
        // period.
        val periodOfParam = (modelData.maxSpeed - modelData.speedCurrent)
            .toInt()
            .coerceAtLeast(modelData.defaultMinSpeed.toInt())
        // Position within the cycle; with a period of 15, frame 37 maps to 7.
        val indexFrameOfParam = indexFrame % periodOfParam
        // The caller's paint is cleared and set up for smooth bitmap work, then cleared again
        // after drawing.
        paint.reset()
        paint.apply {
            isAntiAlias = true
            isFilterBitmap = true
            isDither = true

        }
        val managerPhotos = mainEditorActivity.customViewMain.managerPhotos
        val controllerPhotos = managerPhotos?.controllerPhotos
        // Nothing is drawn when no clip covers this frame.
        controllerPhotos?.getItemClipByIndexFrame(indexFrame)?.let {
            // This return leaves onDraw itself, since let is inline.
            if (it.bitmapDrawCopy == null) {
                return
            }
            val pathBody = it.pathBody
            val intensity = modelData.intensityCurrent
            val size = modelData.sizeCurrent
            // Drawing goes onto a mutable copy so the clip's bitmapDrawCopy stays untouched;
            // Bitmap.copy can return null, hence the null checks below.
            val bitmap = it.bitmapDrawCopy!!.copy(it.bitmapDrawCopy!!.config, true)
            canvasInputTmp = bitmap?.let { it1 -> Canvas(it1) }

            // Even and odd frames pick opposite directions, min to current versus current to min.
            // The animated values are applied to the white stroke over each speed-derived cycle.
            var animatedIntensity = intensity
            var animatedSize = size
            // Parity is taken from the absolute frame, not the cycle position: with a period of
            // 15, frames 36 and 37 sit at positions 6 and 7 yet interpolate in opposite
            // directions.
            if (indexFrame % 2 == 0) {
                //from min to current
                animatedIntensity = BaseCalculatorAnimation.getValueByRangeFrame(
                    indexFrameOfParam,
                    0,
                    periodOfParam,
                    modelData.minIntensity,
                    intensity,
                    easingInterpolator
                )

                animatedSize = BaseCalculatorAnimation.getValueByRangeFrame(
                    indexFrameOfParam,
                    0,
                    periodOfParam,
                    modelData.minSize,
                    size,
                    easingInterpolator
                )

            } else {
                //from current to min

                animatedIntensity = BaseCalculatorAnimation.getValueByRangeFrame(
                    indexFrameOfParam,
                    0,
                    periodOfParam,
                    intensity,
                    modelData.minIntensity,
                    easingInterpolator
                )

                animatedSize = BaseCalculatorAnimation.getValueByRangeFrame(
                    indexFrameOfParam,
                    0,
                    periodOfParam,
                    size,
                    modelData.minSize,
                    easingInterpolator
                )
            }
            // Only the white stroke is animated; paintBlur keeps the width and color set in
            // initPaintBlur.
            paintSimple.strokeWidth = animatedIntensity
            // A new effect object is needed each frame because DiscretePathEffect's parameters are
            // fixed at construction.
            discretePathEffect = DiscretePathEffect(animatedIntensity, animatedSize)
            paintSimple.pathEffect = discretePathEffect

            // The glow goes down first so the white core is painted on top of it.
            canvasInputTmp?.drawPath(pathBody, paintBlur)
            // A zero intensity leaves just the colored glow.
            if (intensity != 0f) {
                canvasInputTmp?.drawPath(pathBody, paintSimple)
            }

            // The effected copy replaces the clip's drawn bitmap only when the copy succeeded.
            if (bitmap != null) {
                it.updateBitmapDrawWithEffect(bitmap)
            }

            paint.reset()

        }
    }

    /**
     * Only user drags update the model; programmatic progress sets from init and reset pass
     * through untouched. Speed changes also rebuild the paints, even though speed is read only in
     * onDraw.
     */
    override fun onProgressChanged(seekBar: SeekBar?, progressParam: Int, isUser: Boolean) {
        if (isUser) {
            when (seekBar) {
                seekBarSpeed -> {
                    progressChangeSpeed(progressParam)
                }
                seekBarIntensity -> {
                    progressChangeIntensity(progressParam)
                }
                seekBarSize -> {
                    progressChangeSize(progressParam)
                }
            }
            resetPaint()
        }
    }

    /**
     * Model values are reset before resetPaint so the rebuilt paints use the defaults, then a
     * preview shows the result.
     */
    override fun onReset() {
        super.onReset()
        resetViewSpeed()
        resetViewIntensity()
        resetViewBlur()
        resetViewColor()
        resetPaint()
        playPreview(this)
    }

    override fun onStartTrackingTouch(seekBar: SeekBar?) {

    }

    /**
     * Previews start only when a drag ends, not on every progress step.
     */
    override fun onStopTrackingTouch(seekBar: SeekBar?) {
        playPreview(this)
    }

}
