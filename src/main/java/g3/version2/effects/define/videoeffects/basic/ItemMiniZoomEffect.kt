/*
 * Draws a video frame with a repeating zoom pulse and lets the user tune its speed and depth with
 * two seek bars. init restores or creates the BasicMiniZoomEffectModel, inflates the adjust panel
 * and seeds the bars. onProgressChanged writes bar changes back into that model, and onDraw reads
 * mSpeed and mRange from it on each frame. makeJsonObjectDataOfItem serialises the model so a
 * later init can restore it. newItem builds a fresh instance, runs init on it and registers it
 * with the controller and the timeline, so init must run before any draw or save.
 */
package g3.version2.effects.define.videoeffects.basic

import android.graphics.Bitmap
import android.graphics.Canvas
import android.graphics.Matrix
import android.graphics.Paint
import android.util.Log
import android.view.View
import android.widget.SeekBar
import android.widget.TextView

import g3.version2.effects.BaseItemEffect
import g3.version2.effects.ControllerEffects
import g3.version2.effects.define.videoeffects.basic.model.BasicMiniZoomEffectModel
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

/**
 * Acts as its own listener for both seek bars and tells them apart by identity in
 * onProgressChanged.
 */
class ItemMiniZoomEffect(mainEditorActivity: MainEditorActivity, controllerEffects: ControllerEffects)
    : BaseItemEffect(mainEditorActivity, controllerEffects), SeekBar.OnSeekBarChangeListener {

    private var seekBarRange: SeekBar? = null
    private var seekBarSpeed: SeekBar? = null

    private var txtPercentSpeed: TextView? = null
    private var txtPercentRange: TextView? = null


    /**
     * Holds the live speed and range. When saved JSON exists, init replaces it with the parsed
     * copy, so any reference taken before init would point at the discarded default.
     */
    private var basicMiniZoomEffectModel: BasicMiniZoomEffectModel = BasicMiniZoomEffectModel()


    /**
     * Must run after viewAdjust is inflated; before that every lookup yields null and the later
     * null-safe calls on the bars and labels do nothing.
     */
    private fun findId() {
        seekBarSpeed = viewAdjust?.findViewById(R.id.seekBarSpeed)
        seekBarRange = viewAdjust?.findViewById(R.id.seekBarRange)

        txtPercentSpeed = viewAdjust?.findViewById(R.id.txtPercentSpeed)
        txtPercentRange = viewAdjust?.findViewById(R.id.txtPercentRange)
    }

    /**
     * These starting bounds are overwritten in init, where speed becomes 100..500, so only the
     * values set there affect drawing.
     */
    private var minSpeed = 0f
    private var maxSpeed = 100f
    private var defaultSpeedPercent = 30
    private var percentCurrentSpeed = 30


    private var minRange = 0f
    private var maxRange = 100f
    private var defaultRangePercent = 0

    /**
     * Captures defaultRangePercent at construction, which is 0; init later sets both fields to 25.
     */
    private var percentCurrentRange = defaultRangePercent

    override fun init() {
        setTag(ItemMiniZoomEffect::class.java.simpleName)
        itemEffectData.setTitle(mainEditorActivity.getString(R.string.basic_mini_zoom))
        itemEffectData.setTypeDefineEffect(TypeBasicEffect.MINI_ZOOM.toString())

        easingInterpolator = EasingInterpolator(Ease.LINEAR)
        itemEffectData.setDraw(true)


        // The saved model is parsed before the panel is built, so it is in place when the bars are
        // seeded below.
        if (itemEffectData.jsonObjectDataOfItem.isNotEmpty()){
            Log.d("itemEffectData.jsonObjectDataOfItem",itemEffectData.jsonObjectDataOfItem.toString())
            basicMiniZoomEffectModel=ManagerData.buildGson().fromJson(itemEffectData.jsonObjectDataOfItem,BasicMiniZoomEffectModel::class.java)
        }

        viewAdjust = View.inflate(mainEditorActivity, R.layout.adjust_mini_zoom, null)

        findId()




        minSpeed = 100F
        maxSpeed = 500F
        defaultSpeedPercent = 500
        percentCurrentSpeed = defaultSpeedPercent

        // The listener is attached before the progress values are assigned below. Those
        // assignments therefore also reach onProgressChanged whenever they change a bar's value,
        // and that recomputes the model from the bar.
        seekBarSpeed?.setOnSeekBarChangeListener(this)



        minRange = 0F
        maxRange = 100F
        defaultRangePercent = 25
        percentCurrentRange = defaultRangePercent

        seekBarRange?.setOnSeekBarChangeListener(this)

        // Restored items take the bar positions from the saved model, while new items take the
        // model from the defaults.
        if (itemEffectData.jsonObjectDataOfItem.isNotEmpty()) {
            val speedPercentCalculator = AppUtil.valueToPercentageInRange(
                basicMiniZoomEffectModel.mSpeed,
                minSpeed,
                maxSpeed)
            val rangePercentCalculator = AppUtil.valueToPercentageInRange(
                basicMiniZoomEffectModel.mRange,
                minRange,
                maxRange)
            seekBarSpeed?.progress = speedPercentCalculator
            seekBarRange?.progress = rangePercentCalculator
            txtPercentSpeed?.text = speedPercentCalculator.toString()
            txtPercentRange?.text = rangePercentCalculator.toString()
        } else {
            basicMiniZoomEffectModel.mSpeed =AppUtil.percentageToValueInRange(percentCurrentSpeed, minSpeed, maxSpeed,false)
            basicMiniZoomEffectModel.mRange =AppUtil.percentageToValueInRange(percentCurrentRange, minRange, maxRange,false)
            // The speed bar shows a tenth of the default, so the default 500 appears as 50, while
            // the range bar shows 25 unchanged.
            seekBarSpeed?.progress = percentCurrentSpeed / 10
            seekBarRange?.progress = percentCurrentRange
            txtPercentSpeed?.text = (percentCurrentSpeed /10).toString()
            txtPercentRange?.text = percentCurrentRange.toString()
        }

    }

    /**
     * Uses the same Gson builder that init reads with, so the model round-trips through
     * itemEffectData.jsonObjectDataOfItem.
     */
    override fun makeJsonObjectDataOfItem(): String {
        val json= ManagerData.buildGson().toJson(basicMiniZoomEffectModel)
        return json
    }

    override fun newItem(
        mainEditorActivity: MainEditorActivity,
        controllerVideoEffects: ControllerEffects,
        managerCustomViewItemInTimeLine: ManagerCustomViewItemInTimeLine,
        itemEffectData:ItemEffectData?,
        onAddSuccess: () -> Unit
    ) {
        // A new instance is built rather than reusing this one. When itemEffectData is given, it
        // replaces the fresh instance's data before init, so init can read its saved JSON.
        val itemMiniZoomEffect = ItemMiniZoomEffect(mainEditorActivity,controllerVideoEffects)
        itemEffectData?.let {
            itemMiniZoomEffect.itemEffectData = itemEffectData
        }
        itemMiniZoomEffect.init()
        // Items reloaded from cache skip removing the last item, setting the preview key and
        // starting preview playback.
        if (!itemMiniZoomEffect.itemEffectData.isReloadFromCache){
            removeItemEffectLast()
            mainEditorActivity.managerEffects?.setKeyEffectPreview(itemMiniZoomEffect.itemEffectData.keyInHasMap)
        }
        controllerVideoEffects.addItemEffect(itemMiniZoomEffect)
        // When the item's bounds change on the timeline, the new frame range is stored and the
        // controller is asked to update the item's frame indexes.
        managerCustomViewItemInTimeLine.addItemEffect(itemMiniZoomEffect, onCallBackForIndexFrameStartAndEndChange = {startFrame,endFrame->
            itemMiniZoomEffect.itemEffectData.setStartIndexFrame(startFrame)
            itemMiniZoomEffect.itemEffectData.setEndIndexFrame(endFrame)
            controllerVideoEffects.updateIndexFrameForItem(itemMiniZoomEffect)
        }, onAddSuccess = {
            if (!itemMiniZoomEffect.itemEffectData.isReloadFromCache){
                playPreview(itemMiniZoomEffect)
            }
            onAddSuccess()
        })

    }


    private lateinit var easingInterpolator: EasingInterpolator

    private var scale=0F
    /**
     * Each call resets the shared paint and scales a copy of the frame about the canvas centre.
     * The amount depends only on indexFrame, the item's start frame and the model, so frames can
     * be drawn in any order.
     */
    override fun onDraw(resource: Bitmap, canvasDraw: Canvas, canvasEffect: Canvas, indexFrame: Int, paint: Paint) {
        paint.reset()
        paint.isFilterBitmap = true
        paint.isDither = true
        paint.isAntiAlias = true
        val matrix = Matrix()
        val scaleXYMax=1.2f
        val scaleXYMin=1f
        val pivotX = canvasDraw.width / 2F
        val pivotY = canvasDraw.height / 2F
        val bitmap = resource.copy(resource.config, true)
        val FPS = AppConfig.FPS_FRAME
        // The cycle length in milliseconds falls as speed rises: with speed 100..500, speed 400
        // gives 100 ms, which at 30 fps is 3 frames per half-cycle. At speed 500 it is 0, so a
        // half-cycle is never shorter than one frame.
        val timeScaleUp = (maxSpeed - basicMiniZoomEffectModel.mSpeed )
        // totalFrameScale may be fractional, and frameNumber counts whole half-cycles since the
        // item's start. With 3 frames per half-cycle, an indexFrame 7 past the start gives
        // frameNumber 2, startFrame at start+6 and endFrame at start+9, an even zoom-in segment.
        val totalFrameScale = (timeScaleUp * FPS / 1000).coerceAtLeast(1f)
        val frameNumber = (((indexFrame - itemEffectData.startIndexFrame) / totalFrameScale).toInt())
        val startFrame=(itemEffectData.startIndexFrame + frameNumber * totalFrameScale).toInt()
        val endFrame=(startFrame + totalFrameScale).toInt()

        // The peak scale is 1.2 plus a hundredth of the range: range 25 gives 1.45, range 0 gives
        // 1.2 and range 100 gives 2.2.
        val scaleCurrent=basicMiniZoomEffectModel.mRange/100f+scaleXYMax
        Log.d("LOC_DP_HN","timeScaleUp = $timeScaleUp, totalFrameScale = $totalFrameScale, frameNumber = $frameNumber, " +
                "startFrame = $startFrame, endFrame = $endFrame")
        // Even segments zoom in, odd segments zoom back out
        scale = if (frameNumber%2==0) {
            BaseCalculatorAnimation.getValueByRangeFrame(
                indexFrame,
                startFrame, endFrame, scaleXYMin,scaleCurrent , easingInterpolatorParam = easingInterpolator)
        }else{
            BaseCalculatorAnimation.getValueByRangeFrame(
                indexFrame,
                startFrame, endFrame, scaleCurrent,scaleXYMin, easingInterpolatorParam = easingInterpolator)
        }

        // Scaling about the centre keeps the pulse symmetric; at scale 1 the frame is drawn at its
        // own size.
        matrix.setScale(scale, scale, pivotX, pivotY)
        canvasDraw.drawBitmap(bitmap, matrix, paint)
    }


    /**
     * Each bar's progress is mapped through percentageToValueInRange with the bounds set in init
     * before it is stored in the model, while the label shows the raw progress.
     */
    override fun onProgressChanged(seekBar: SeekBar?, progress: Int, fromUser: Boolean) {
        if (seekBar == seekBarSpeed) {
            txtPercentSpeed?.text = progress.toString()
            basicMiniZoomEffectModel.mSpeed = AppUtil.percentageToValueInRange(progress, minSpeed, maxSpeed,false)
        } else if (seekBar == seekBarRange) {
            txtPercentRange?.text = progress.toString()
            basicMiniZoomEffectModel.mRange = AppUtil.percentageToValueInRange(progress, minRange, maxRange,false)
        }

    }


    /**
     * Assigning progress here fires onProgressChanged when the value changes, which rewrites the
     * model from the defaults before the preview restarts.
     */
    override fun onReset() {
        super.onReset()
        seekBarSpeed?.progress = percentCurrentSpeed /10
        seekBarRange?.progress = percentCurrentRange
        playPreview(this)
    }

    /**
     * Pauses the preview for the length of a drag; onStopTrackingTouch restarts it after the final
     * value has reached the model.
     */
    override fun onStartTrackingTouch(seekBar: SeekBar?) {
        val simpleName = javaClass.simpleName
        mainEditorActivity.pausePreview(null, simpleName)
    }

    override fun onStopTrackingTouch(seekBar: SeekBar?) {
        playPreview(this)
    }

}
