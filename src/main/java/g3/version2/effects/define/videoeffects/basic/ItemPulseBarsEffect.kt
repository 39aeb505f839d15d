/*
 * Draws a pulsing frame over video: a black band at the top and bottom and a blurred, curved black
 * shape at each side slide into the picture during one phase and back out during the next,
 * alternating for as long as the item runs. Each frame is drawn onto a mutable copy of the source
 * bitmap, and that copy is then painted onto the output canvas. A speed seek bar maps its progress
 * into mSpeed between minSpeed and maxSpeed, and a larger mSpeed gives shorter phases. mSpeed
 * lives in BasicPulseBarsEffectModel, which makeJsonObjectDataOfItem saves as JSON and init reads
 * back.
 */
package g3.version2.effects.define.videoeffects.basic

import android.annotation.SuppressLint
import android.graphics.Bitmap
import android.graphics.BlurMaskFilter
import android.graphics.Canvas
import android.graphics.Paint
import android.graphics.Path
import android.graphics.Rect
import android.util.Log
import android.view.View
import android.widget.SeekBar
import android.widget.TextView

import g3.version2.effects.BaseItemEffect
import g3.version2.effects.ControllerEffects
import g3.version2.effects.define.videoeffects.basic.model.BasicPulseBarsEffectModel
import g3.version2.other.ManagerCustomViewItemInTimeLine
import g3.version2.photos.transform.BaseCalculatorAnimation
import g3.version2.saveproject.ManagerData
import g3.version2.saveproject.itemData.ItemEffectData
import g3.videoeditor.R
import g3.videoeditor.activity.MainEditorActivity
import g3.videoeditor.ease.Ease
import g3.videoeditor.ease.EasingInterpolator
import g3.videoeditor.util.AppUtil
import g3.videoeditor.AppConfig

class ItemPulseBarsEffect(
    mainEditorActivity: MainEditorActivity,
    controllerEffects: ControllerEffects
) : BaseItemEffect(
    mainEditorActivity, controllerEffects
), SeekBar.OnSeekBarChangeListener {
    private lateinit var easingInterpolator: EasingInterpolator
    private var seekBarSpeed: SeekBar? = null
    private var txtPercentSpeed: TextView? = null
    private var basicPulseBarsEffectModel = BasicPulseBarsEffectModel()
    /**
     * These starting values are replaced in init by 100, 500 and 500 before any drawing or seek
     * bar use.
     */
    private var minSpeed = 0f
    private var maxSpeed = 100f
    private var defaultSpeedPercent = 30
    private var percentCurrentSpeed = 30
    /**
     * Never reassigned, so every band rectangle starts at the left edge, x = 0.
     */
    private var leftRectTopBottom: Int = 0
    /**
     * top, width and height are scratch values that onDraw rewrites before each shape, so they
     * carry nothing from one frame to the next; leftPathRight works the same way.
     */
    private var top: Int = 0
    private var width: Int = 0
    private var height: Float = 0f

    @SuppressLint("ResourceType")
    private fun findId() {
        // Both lookups need viewAdjust to be inflated first; if they run earlier, the fields stay
        // null and the later safe calls do nothing.
        seekBarSpeed = viewAdjust?.findViewById(R.id.seekBarSpeed)
        txtPercentSpeed = viewAdjust?.findViewById(R.id.txtPercentSpeed)
    }

    /**
     * Shared paint for the two side shapes. Its 50-pixel normal blur softens their edges, and with
     * the default black colour they draw as dark shadows.
     */
    private var paintRect: Paint = getPaintRect()
    private var leftPathRight: Int = 0
    /**
     * Closed shape hugging the left edge. It starts a tenth of the width off-canvas, runs down
     * that side, then crosses the bottom to x = variableWidth. From there it curves back up to
     * (variableWidth, 0), with one control point pulled to the off-canvas edge at mid-height, so
     * the inner border bows toward the left edge in the middle. A negative variableWidth keeps the
     * shape off-canvas.
     */
    private fun getPathLeft(canvas: Canvas, variableWidth: Float): Path {
        val path = Path()
        path.moveTo(-canvas.width / 10f, 0f)
        path.lineTo(-canvas.width / 10f, canvas.height.toFloat())
        path.lineTo(variableWidth, canvas.height.toFloat())
        path.cubicTo(
            variableWidth, canvas.height.toFloat(), -canvas.width / 10f, canvas.height / 2f, variableWidth, 0f
        )
        path.close()
        return path
    }

    /**
     * Mirror of getPathLeft for the right edge. The outer side sits a tenth of the width past the
     * right border, and variableWidth is the x of the inner border, which bows toward the right
     * edge at mid-height.
     */
    private fun getPathRight(canvas: Canvas, variableWidth: Float): Path {
        val path = Path()
        path.moveTo(canvas.width + canvas.width / 10f, 0f)
        path.lineTo(canvas.width + canvas.width / 10f, canvas.height.toFloat())
        path.lineTo(variableWidth, canvas.height.toFloat())
        path.cubicTo(
            variableWidth,
            canvas.height.toFloat(),
            canvas.width + canvas.width / 10f,
            canvas.height / 2f,
            variableWidth,
            0f
        )
        path.close()
        return path
    }

    fun getPaintRect(): Paint {
        val paint = Paint()
        paint.maskFilter = BlurMaskFilter(50f, BlurMaskFilter.Blur.NORMAL)
        return paint
    }

    @SuppressLint("SetTextI18n")
    override fun init() {
        setTag("ItemMiniZoomEffect")
        itemEffectData.setTitle(mainEditorActivity.getString(R.string.basic_pulse))
        itemEffectData.setTypeDefineEffect(TypeBasicEffect.PULSE_BARS.toString())
        easingInterpolator = EasingInterpolator(Ease.LINEAR)
        itemEffectData.setDraw(true)

        // Stored JSON, when present, replaces the default model so that a reloaded item keeps its
        // speed.
        if (itemEffectData.jsonObjectDataOfItem.isNotEmpty()) {
            Log.d("itemEffectData.jsonObjectDataOfItem", itemEffectData.jsonObjectDataOfItem.toString())
            basicPulseBarsEffectModel = ManagerData.buildGson()
                .fromJson(itemEffectData.jsonObjectDataOfItem, BasicPulseBarsEffectModel::class.java)
        }
        // The view must be inflated before findId, which looks up the seek bar and label inside
        // it.
        viewAdjust = View.inflate(mainEditorActivity, R.layout.adjust_pulse_bars, null)
        findId()
        // The speed range is 100 to 500. defaultSpeedPercent 500 is shown on the seek bar and
        // label divided by 10, as 50.
        minSpeed = 100f
        maxSpeed = 500f
        defaultSpeedPercent = 500

        percentCurrentSpeed = defaultSpeedPercent

        // The listener is attached before progress is assigned below. Any assignment that changes
        // the value therefore also runs onProgressChanged, which rewrites mSpeed from the progress
        // and calls removeItemEffectLast.
        seekBarSpeed?.setOnSeekBarChangeListener(this)

        // With saved data, the seek bar position is derived from the stored mSpeed. Otherwise
        // mSpeed is derived from the default percentage, and the seek bar shows that percentage
        // divided by 10.
        if (itemEffectData.jsonObjectDataOfItem.isNotEmpty()) {
            val currentPercent = AppUtil.valueToPercentageInRange(
                basicPulseBarsEffectModel.mSpeed,
                minSpeed,
                maxSpeed
            )
            seekBarSpeed?.progress = currentPercent
            txtPercentSpeed?.text = currentPercent.toString()
        } else {
            basicPulseBarsEffectModel.mSpeed = AppUtil.percentageToValueInRange(
                percentCurrentSpeed, minSpeed, maxSpeed, false
            )
            seekBarSpeed?.progress = percentCurrentSpeed / 10
            txtPercentSpeed?.text = (percentCurrentSpeed / 10).toString()
        }
    }

    /**
     * Uses the same Gson setup that init reads with, so mSpeed survives a save and reload.
     */
    override fun makeJsonObjectDataOfItem(): String {
        val json = ManagerData.buildGson().toJson(basicPulseBarsEffectModel)
        return json
    }

    /**
     * Builds a fresh instance rather than reusing this one, adopting the given item data when
     * present so that init can restore its stored model. Items not reloaded from cache first call
     * removeItemEffectLast and become the preview key; reloaded ones skip that step and also skip
     * the preview after adding. The timeline callback keeps the item's start and end frames, and
     * the controller, in step whenever the timeline reports new bounds.
     */
    override fun newItem(
        mainEditorActivity: MainEditorActivity,
        controllerVideoEffects: ControllerEffects,
        managerCustomViewItemInTimeLine: ManagerCustomViewItemInTimeLine,
        itemEffectData: ItemEffectData?,
        onAddSuccess: () -> Unit
    ): Unit {
        val newMiniZoomEffect = ItemPulseBarsEffect(mainEditorActivity, controllerVideoEffects)
        itemEffectData?.let {
            newMiniZoomEffect.itemEffectData = it
        }
        newMiniZoomEffect.init()

        if (!newMiniZoomEffect.itemEffectData.isReloadFromCache()) {
            removeItemEffectLast()
            mainEditorActivity.managerEffects?.setKeyEffectPreview(newMiniZoomEffect.itemEffectData.keyInHasMap)
        }

        controllerVideoEffects.addItemEffect(newMiniZoomEffect)
        managerCustomViewItemInTimeLine.addItemEffect(newMiniZoomEffect, onCallBackForIndexFrameStartAndEndChange = { startIndex, endIndex ->
            newMiniZoomEffect.itemEffectData.startIndexFrame = startIndex
            newMiniZoomEffect.itemEffectData.endIndexFrame = endIndex
            controllerVideoEffects.updateIndexFrameForItem(newMiniZoomEffect)
        }, onAddSuccess = {
            if (!newMiniZoomEffect.itemEffectData.isReloadFromCache()) {
                playPreview(newMiniZoomEffect)
            }
            onAddSuccess()
        })
    }

    override fun onDraw(
        resource: Bitmap, canvasDraw: Canvas, canvasEffect: Canvas, indexFrame: Int, paint: Paint
    ) {
        // The caller's paint is reset and reused. With no colour set, it draws the top and bottom
        // bands in the default opaque black.
        paint.reset()
        paint.isFilterBitmap = true
        paint.isDither = true
        paint.isAntiAlias = true

        // Shapes go on a mutable copy so that this method leaves the source bitmap unchanged.
        val bitmap = resource.copy(resource.config, true)
        val canvas = Canvas(bitmap)
        val oneTx = AppConfig.FPS_FRAME

        // Length of one pulse phase in frames, 30 * (maxSpeed - mSpeed) / 1000. With maxSpeed 500
        // and mSpeed 200 this gives 30 * 300 / 1000 = 9 frames. The phase is kept at least one
        // frame long, so the division below stays finite when mSpeed equals maxSpeed.
        val h = (oneTx.toFloat() * (maxSpeed - basicPulseBarsEffectModel.mSpeed) / 1000).coerceAtLeast(1f)
        // index counts whole phases since the item's first frame, and start and end bound the
        // current phase. With startIndexFrame 0, h 9 and indexFrame 20, index is 2, start 18 and
        // end 27, an even phase. At indexFrame 28, index is 3, an odd phase.
        val index = ((indexFrame - itemEffectData.startIndexFrame) / h).toInt()
        val start = (itemEffectData.startIndexFrame + index * h).toInt()

        val end = (start + h).toInt()

        val rect = Rect()
        // Even phases move every shape inward: the bands grow into the frame and the side shapes
        // widen. Odd phases run the same ranges backward, so the shapes pulse in and out.
        if (index % 2 == 0) {
            top = 0
            width = canvasDraw.width
            // The top band's height eases from -10 to a tenth of the canvas height over the phase.
            height = BaseCalculatorAnimation.getValueByRangeFrame(
                indexFrame, start, end, -10f, canvasDraw.height / 10f, easingInterpolator
            )
            rect[leftRectTopBottom, top, leftRectTopBottom + width] = (top + height).toInt()
            canvas.drawRect(rect, paint)

            // The bottom band keeps a fixed size of a tenth of the height, and its top slides from
            // 10 px below the frame up to a tenth above the bottom edge.
            top = BaseCalculatorAnimation.getValueByRangeFrame(
                indexFrame,
                start,
                end,
                canvasDraw.height + 10f,
                canvasDraw.height - canvasDraw.height / 10f,
                easingInterpolator
            ).toInt()
            width = canvasDraw.width
            height = canvasDraw.height / 10f
            rect[leftRectTopBottom, top, leftRectTopBottom + width] = (top + height).toInt()
            canvas.drawRect(rect, paint)

            // The left shape's inner border moves from a tenth of the width outside the left edge
            // to an eighth of the width inside it.
            width = BaseCalculatorAnimation.getValueByRangeFrame(
                indexFrame,
                start,
                end,
                -canvasDraw.width / 10f,
                canvasDraw.width / 8f,
                easingInterpolator
            ).toInt()



            canvas.drawPath(getPathLeft(canvasDraw, width.toFloat()), paintRect)

            // The right shape's inner border moves from beyond the right edge to an eighth of the
            // width inside it.
            leftPathRight = BaseCalculatorAnimation.getValueByRangeFrame(
                indexFrame,
                start,
                end,
                canvasDraw.width + canvasDraw.height / 10f,
                canvasDraw.width - canvasDraw.width / 8f,
                easingInterpolator
            ).toInt()

            canvas.drawPath(getPathRight(canvasDraw, leftPathRight.toFloat()), paintRect)
        } else {
            // Uses the same ranges as the even branch with the endpoints swapped, so each shape
            // ends the phase where the even phase started it.
            top = 0
            width = canvasDraw.width
            height = BaseCalculatorAnimation.getValueByRangeFrame(
                indexFrame, start, end, canvasDraw.height / 10f, -10f, easingInterpolator
            )

            rect[leftRectTopBottom, top, leftRectTopBottom + width] = (top + height).toInt()
            canvas.drawRect(rect, paint)

            top = BaseCalculatorAnimation.getValueByRangeFrame(
                indexFrame,
                start,
                end,
                canvasDraw.height - canvasDraw.height / 10f,
                canvasDraw.height + 10f,
                easingInterpolator
            ).toInt()
            width = canvasDraw.width
            height = canvasDraw.height / 10f
            rect[leftRectTopBottom, top, leftRectTopBottom + width] = (top + height).toInt()
            canvas.drawRect(rect, paint)

            width = BaseCalculatorAnimation.getValueByRangeFrame(
                indexFrame,
                start,
                end,
                canvasDraw.width / 8f,
                -canvasDraw.width / 10f,
                easingInterpolator
            ).toInt()
            canvas.drawPath(getPathLeft(canvasDraw, width.toFloat()), paintRect)

            leftPathRight = BaseCalculatorAnimation.getValueByRangeFrame(
                indexFrame,
                start,
                end,
                canvasDraw.width - canvasDraw.width / 8f,
                canvasDraw.width + canvasDraw.height / 10f,
                easingInterpolator
            ).toInt()

            canvas.drawPath(getPathRight(canvasDraw, leftPathRight.toFloat()), paintRect)
        }
        paint.reset()
        // The copy holds the original frame plus the shapes, so drawing it at the origin leaves
        // canvasDraw with both.
        canvasDraw.drawBitmap(bitmap, 0f, 0f, paint)
    }

    /**
     * The label is updated and progress is mapped into mSpeed within minSpeed..maxSpeed.
     * removeItemEffectLast runs on every change, for any seek bar and whether or not the user
     * moved it.
     */
    override fun onProgressChanged(seekBar: SeekBar?, progress: Int, fromUser: Boolean) {
        if (seekBar == seekBarSpeed) {
            txtPercentSpeed?.text = progress.toString()

            basicPulseBarsEffectModel.mSpeed = AppUtil.percentageToValueInRange(
                progress, minSpeed, maxSpeed, false
            )
        }

        removeItemEffectLast()
    }

    /**
     * Returns the seek bar to the default shown value, 50 for the default 500. If this changes the
     * progress, onProgressChanged rewrites mSpeed before the preview restarts.
     */
    override fun onReset() {
        super.onReset()
        seekBarSpeed?.progress = percentCurrentSpeed / 10
        playPreview(this)
    }

    /**
     * The preview pauses while the seek bar is dragged and restarts in onStopTrackingTouch once it
     * is released.
     */
    override fun onStartTrackingTouch(seekBar: SeekBar?) {
        mainEditorActivity.pausePreview(message = this::class.java.simpleName)
    }

    override fun onStopTrackingTouch(seekBar: SeekBar?) {
        playPreview(this)
    }
}
