/*
 * Draws a blink over video frames: inside the item's frame range, a blurred black shape grows down
 * from the top and another grows up from the bottom until they overlap at the midpoint, and then
 * both pull back out. init either restores or seeds a speed model and connects the speed seek bar.
 * newItem builds a fresh instance and registers it with the effect controller and the timeline.
 * onDraw recomputes four edge positions for each frame and builds the two shapes from them, while
 * the seek bar callbacks keep mSpeed and its label in step and pause or replay the preview.
 */
package g3.version2.effects.define.videoeffects.basic

import android.graphics.Bitmap
import android.graphics.BlurMaskFilter
import android.graphics.Canvas
import android.graphics.Color
import android.graphics.Paint
import android.graphics.Path
import android.util.Log
import android.widget.SeekBar
import android.widget.TextView

import g3.version2.effects.BaseItemEffect
import g3.version2.effects.ControllerEffects
import g3.version2.effects.define.videoeffects.basic.model.BasicBlinkEffectModel
import g3.version2.other.ManagerCustomViewItemInTimeLine
import g3.version2.photos.transform.BaseCalculatorAnimation
import g3.version2.saveproject.ManagerData
import g3.version2.saveproject.itemData.ItemEffectData
import g3.videoeditor.R
import g3.videoeditor.activity.MainEditorActivity
import g3.videoeditor.ease.Ease
import g3.videoeditor.ease.EasingInterpolator
import g3.videoeditor.util.AppUtil

class ItemBlinkEffect(
    mainEditorActivity: MainEditorActivity,
    controllerEffects: ControllerEffects
) :
    BaseItemEffect(mainEditorActivity, controllerEffects),
    SeekBar.OnSeekBarChangeListener {
    /**
     * Both stay null until findId looks them up in viewAdjust, and they stay null if that lookup
     * fails, which is why every use goes through ?.
     */
    private var seekBarSpeed: SeekBar? = null
    private var txtPercentSpeed: TextView? = null
    /**
     * Holds mSpeed. init replaces it with the parsed copy when saved JSON exists, and
     * makeJsonObjectDataOfItem serialises it back.
     */
    private var basicBlinkEffectModel = BasicBlinkEffectModel()
    /**
     * These are starting values only: init changes the range to 0..1000 and the default to 400,
     * and the seek bar shows a tenth of that default, which is 40.
     */
    private var maxSpeed = 100F
    private var minSpeed = 0f
    private var defaultSpeedPercent = 30
    private var percentCurrentSpeed = 30
    private var paint = Paint()
    private var paintRect = getPaintRect()
    private lateinit var easingInterpolator: EasingInterpolator
    /**
     * Edge positions from the latest drawn frame. heightTop and heightBottom pull the middle of
     * each curved edge, and heightPath and heightPathBottom set where that edge meets the sides.
     * Outside the item's range these fields keep stale values, but nothing is drawn from them.
     */
    private var heightTop = 0f
    private var heightBottom = 0f
    private var heightPath = 0f
    private var heightPathBottom = 0f

    private fun findId() {
        seekBarSpeed = viewAdjust?.findViewById(R.id.seekBarSpeed)
        txtPercentSpeed = viewAdjust?.findViewById(R.id.txtPercentSpeed)
    }

    /**
     * Builds the lower shape. It starts on a base line h/11 below the canvas that runs from w/10
     * left of the canvas to w/10 right of it. It goes up the right side to variableHeightPath,
     * then follows a cubic curve back to the left at that height, with its second control point at
     * variableHeight. The overhang keeps the blurred fill edges off-screen. The upper edge dips
     * when variableHeight is below variableHeightPath and is flat when the two are equal.
     */
    private fun getPathBottom(canvas: Canvas, variableHeight: Float, variableHeightPath: Float): Path {
        val path = Path()
        path.moveTo(
            -canvas.width / 10f,
            (canvas.height + canvas.height / 11f)
        )
        path.lineTo(
            (canvas.width + canvas.width / 10f),
            (canvas.height + canvas.height / 11f)
        )
        path.lineTo(
            (canvas.width + canvas.width / 10f),
            (variableHeightPath)
        )

        path.cubicTo(
            (canvas.width + canvas.width / 10f), variableHeightPath,
            ((canvas.width / 10f / 2f) + canvas.width / 2f),
            variableHeight,
            -canvas.width / 10f,
            variableHeightPath
        )
        path.close()
        return path
    }

    /**
     * Mirrors getPathBottom, anchored h/11 above the canvas so that the curve forms the shape's
     * lower edge. With variableHeight above variableHeightPath the edge bows upward, as it does
     * when the effect starts.
     */
    private fun getPathTop(canvas: Canvas, variableHeight: Float, variableHeightPath: Float): Path {
        val path = Path()
        path.moveTo(
            -canvas.width / 10f,
            (-canvas.height / 11f)
        )
        path.lineTo((canvas.width + canvas.width / 10f), (-canvas.height / 11f))
        path.lineTo((canvas.width + canvas.width / 10f), variableHeightPath)

        path.cubicTo(
            (canvas.width + canvas.width / 10f), variableHeightPath,
            ((canvas.width / 10f / 2f) + canvas.width / 2f),
            variableHeight,
            -canvas.width / 10f,
            variableHeightPath
        )
        path.close()
        return path
    }

    /**
     * Returns a solid black, anti-aliased fill with a normal blur mask of radius 20, so the shape
     * edges fade instead of cutting hard.
     */
    fun getPaintRect(): Paint {
        val paint = Paint()

        paint.isFilterBitmap = true
        paint.isDither = true
        paint.isAntiAlias = true
        paint.color = Color.BLACK
        paint.style = Paint.Style.FILL
        val mask = BlurMaskFilter(
            20f,
            BlurMaskFilter.Blur.NORMAL
        )
        paint.maskFilter = mask
        return paint
    }

    /**
     * Must run before onDraw, because it sets easingInterpolator, a lateinit that onDraw reads.
     */
    override fun init() {
        tag = "ItemBlinkEffect"
        itemEffectData.title = mainEditorActivity.getString(R.string.basic_blink)
        itemEffectData.typeDefineEffect = TypeBasicEffect.BLINK.toString()
        easingInterpolator = EasingInterpolator(Ease.LINEAR)
        itemEffectData.draw = true
        // Non-empty JSON means the item is being restored, so the saved model replaces the default
        // one.
        if (itemEffectData.jsonObjectDataOfItem.isNotEmpty()) {
            Log.d("itemEffectData.jsonObjectDataOfItem", itemEffectData.jsonObjectDataOfItem.toString())
            val stringData = itemEffectData.jsonObjectDataOfItem
            basicBlinkEffectModel = ManagerData.buildGson().fromJson(stringData, BasicBlinkEffectModel::class.java)
        }
        findId()
        minSpeed = 0f
        maxSpeed = 1000f
        defaultSpeedPercent = 400
        percentCurrentSpeed = defaultSpeedPercent

        // The listener is attached before the progress is set below. Setting the bar can therefore
        // already call onProgressChanged, which rewrites mSpeed from the bar and calls
        // removeItemEffectLast.
        seekBarSpeed?.setOnSeekBarChangeListener(this)

        // A restored item shows the bar position derived from its saved speed. A new item starts
        // at 400 / 10 = 40 and writes the converted value into the model, so the speed is saved
        // even if the bar is never moved.
        if (itemEffectData.jsonObjectDataOfItem.isNotEmpty()) {
            val currentSpeedPercent =
                AppUtil.valueToPercentageInRange(basicBlinkEffectModel.mSpeed, minSpeed, maxSpeed)
            seekBarSpeed?.progress = currentSpeedPercent
            txtPercentSpeed?.text = currentSpeedPercent.toString()
        } else {
            basicBlinkEffectModel.mSpeed =
                AppUtil.percentageToValueInRange(percentCurrentSpeed / 10, minSpeed, maxSpeed, false)
            seekBarSpeed?.progress = percentCurrentSpeed / 10
            txtPercentSpeed?.text = (percentCurrentSpeed / 10).toString()
        }
        paint.maskFilter = BlurMaskFilter(100f, BlurMaskFilter.Blur.NORMAL)
    }

    /**
     * Serialises the current model, including mSpeed, into the string that init parses back.
     */
    override fun makeJsonObjectDataOfItem(): String {
        return ManagerData.buildGson().toJson(basicBlinkEffectModel)
    }

    /**
     * Works on a new instance rather than this one, and copies the given data into it before init
     * so that init sees any saved JSON.
     */
    override fun newItem(
        mainEditorActivity: MainEditorActivity,
        controllerVideoEffects: ControllerEffects,
        managerCustomViewItemInTimeLine: ManagerCustomViewItemInTimeLine,
        itemEffectData: ItemEffectData?,
        onAddSuccess: () -> Unit
    ) {
        val itemBlinkEffect =
            ItemBlinkEffect(mainEditorActivity, controllerVideoEffects)
        if (itemEffectData != null) {
            itemBlinkEffect.itemEffectData = itemEffectData
        }
        itemBlinkEffect.init()
        // A fresh item replaces the last effect item and becomes the preview key. An item reloaded
        // from cache skips this step and also skips the preview once it is added.
        if (!itemBlinkEffect.itemEffectData.isReloadFromCache) {
            // remove item last
            removeItemEffectLast()
            mainEditorActivity.managerEffects?.keyEffectPreview = itemBlinkEffect.itemEffectData.keyInHasMap
        }
        controllerVideoEffects.addItemEffect(
            itemBlinkEffect
        )
        // The first callback copies frame-range edits from the timeline into the item's data and
        // tells the controller. The second runs once the item is placed.
        managerCustomViewItemInTimeLine.addItemEffect(
            itemBlinkEffect
            ,{ startIndexFrame, endIndexFrame ->
                itemBlinkEffect.itemEffectData.startIndexFrame = startIndexFrame
                itemBlinkEffect.itemEffectData.endIndexFrame = endIndexFrame
                controllerVideoEffects.updateIndexFrameForItem(itemBlinkEffect)
            },{
                if (!itemBlinkEffect.itemEffectData.isReloadFromCache) {
                    playPreview(itemBlinkEffect)
                }
                onAddSuccess.invoke()
            }
        )
    }

    /**
     * Splits the item's range at its midpoint: first-half frames close the shapes, second-half
     * frames open them, and frames outside the range draw nothing. For example, with start 10 and
     * end 21, t = 11, middle = 5.5 and middleIndex = 15.5, which truncates to 15. Frames 10 to 15
     * take the closing branch and 16 to 21 the opening one; frame 15 meets the first condition, so
     * the else-if never runs for it.
     */
    override fun onDraw(resource: Bitmap, canvasDraw: Canvas, canvasEffect: Canvas, indexFrame: Int, paint: Paint) {
        try {
            // Resets the caller's paint; the shapes themselves are drawn with paintRect.
            paint.reset()
            val timer = System.currentTimeMillis()
            val t = itemEffectData.endIndexFrame - itemEffectData.startIndexFrame
            val middle = t * 0.5 // 50% = middle
            val middleIndex = itemEffectData.startIndexFrame + middle

            if (itemEffectData.startIndexFrame <= indexFrame && indexFrame <= itemEffectData.endIndexFrame) {
                if (itemEffectData.startIndexFrame <= indexFrame && indexFrame <= middleIndex.toInt()) {
                    // For a 1200 px tall canvas, the ranges passed here run as follows: top middle
                    // from -600 to 700, top sides from 0 to 700, bottom middle from 1800 to 500
                    // and bottom sides from 1200 to 500. At the midpoint the top shape reaches y =
                    // 700 and the bottom one starts at y = 500. They overlap by h/6 = 200 px and
                    // cover the whole frame.
                    heightTop = BaseCalculatorAnimation.getValueByRangeFrame(
                        indexFrame,
                        itemEffectData.startIndexFrame,
                        (middleIndex).toInt(),
                        -canvasDraw.height / 2f,
                        (canvasDraw.height / 2f) + canvasDraw.height / 12f,
                        easingInterpolator
                    )

                    heightBottom = BaseCalculatorAnimation.getValueByRangeFrame(
                        indexFrame,
                        itemEffectData.startIndexFrame,
                        (middleIndex).toInt(),
                        (canvasDraw.height + canvasDraw.height / 2f),
                        (canvasDraw.height / 2f) - canvasDraw.height / 12f,
                        easingInterpolator
                    )

                    heightPath = BaseCalculatorAnimation.getValueByRangeFrame(
                        indexFrame,
                        itemEffectData.startIndexFrame,
                        (middleIndex).toInt(),
                        0f,
                        (canvasDraw.height / 2f) + canvasDraw.height / 12f,
                        easingInterpolator
                    )
                    heightPathBottom = BaseCalculatorAnimation.getValueByRangeFrame(
                        indexFrame,
                        itemEffectData.startIndexFrame,
                        (middleIndex).toInt(),
                        (canvasDraw.height.toFloat()),
                        (canvasDraw.height / 2f) - canvasDraw.height / 12f,
                        easingInterpolator
                    )

                } else if ((middleIndex).toInt() <= indexFrame && indexFrame <= itemEffectData.endIndexFrame) {
                    // Uses the same four ranges with their ends swapped, running from middleIndex
                    // to endIndexFrame, so the shapes retrace their closing motion back off the
                    // canvas.
                    heightTop = BaseCalculatorAnimation.getValueByRangeFrame(
                        indexFrame,
                        (middleIndex).toInt(),
                        itemEffectData.endIndexFrame,
                        (canvasDraw.height / 2f) + canvasDraw.height / 12f,
                        -canvasDraw.height / 2f,
                        easingInterpolator
                    )
                    heightBottom = BaseCalculatorAnimation.getValueByRangeFrame(
                        indexFrame,
                        (middleIndex).toInt(),
                        itemEffectData.endIndexFrame,
                        (canvasDraw.height / 2f) - canvasDraw.height / 12f,
                        (canvasDraw.height + canvasDraw.height / 2f),
                        easingInterpolator
                    )

                    heightPath = BaseCalculatorAnimation.getValueByRangeFrame(
                        indexFrame,
                        (middleIndex).toInt(),
                        itemEffectData.endIndexFrame,
                        (canvasDraw.height / 2f) + canvasDraw.height / 12f,
                        0f,
                        easingInterpolator
                    )

                    heightPathBottom = BaseCalculatorAnimation.getValueByRangeFrame(
                        indexFrame,
                        (middleIndex).toInt(),
                        itemEffectData.endIndexFrame,
                        (canvasDraw.height / 2f) - canvasDraw.height / 12f,
                        (canvasDraw.height.toFloat()),
                        easingInterpolator
                    )
                }
                // Both paths are rebuilt every frame from the fields just set and filled with the
                // same blurred black paint.
                val pathTop = getPathTop(canvasDraw, heightTop, heightPath)
                val pathBottom = getPathBottom(canvasDraw, heightBottom, heightPathBottom)
                canvasDraw.drawPath(pathTop, paintRect)
                canvasDraw.drawPath(pathBottom, paintRect)
            }
            // Logs how long this frame's work took, measured from timer.
            Log.d("TAG", " time = ${System.currentTimeMillis() - timer}")
        } catch (e: Exception) {
            // Any exception raised while drawing is logged and swallowed, so it never reaches the
            // caller.
            Log.d("Log", e.toString())
        }
    }

    /**
     * Only seekBarSpeed updates the label and mSpeed, but removeItemEffectLast runs for any bar.
     * That includes progress set from code in init and onReset.
     */
    override fun onProgressChanged(seekBar: SeekBar?, progressParam: Int, isUser: Boolean) {
        when (seekBar) {
            seekBarSpeed -> {
                txtPercentSpeed?.text = progressParam.toString()
                basicBlinkEffectModel.mSpeed = AppUtil.percentageToValueInRange(progressParam, minSpeed, maxSpeed, false)
            }
        }
        removeItemEffectLast()
    }

    override fun onReset() {
        super.onReset()
        // Moves the bar back to the default of 40, which rewrites mSpeed through the listener when
        // the position changes, and then replays the preview.
        seekBarSpeed?.progress = (percentCurrentSpeed / 10)
        playPreview(this)
    }

    override fun onStartTrackingTouch(seekBar: SeekBar?) {
        // Pauses the preview while the bar is dragged, passing this class's simple name.
        val className = this@ItemBlinkEffect.javaClass.simpleName
        mainEditorActivity.pausePreview(null, className)
    }

    override fun onStopTrackingTouch(seekBar: SeekBar?) {
        // Replays the preview once dragging ends, so the new speed is shown.
        playPreview(this)
    }
}
