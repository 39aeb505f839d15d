/*
 * Drives a glitch GPU filter over each video frame for a timeline effect item. init sets the video
 * size in GPURatioUtils, lets subclasses build the model and filter, wires a GPUImage to that
 * filter, sizes the speed range from the video width and binds the speed seek bar. Each draw eases
 * the frame index into a filter time, passes the model's current speed as touch X, and draws the
 * filtered bitmap mirrored vertically. The glitch model is shared by the seek bar, reset, saving
 * and drawing.
 */
package g3.version2.effects.define.videoeffects.glitch

import android.graphics.Bitmap
import android.graphics.Canvas
import android.graphics.Matrix
import android.graphics.Paint
import android.view.View
import android.widget.SeekBar
import android.widget.TextView

import g3.version2.effects.BaseBitmapTmpItemEffect
import g3.version2.effects.BaseItemEffect
import g3.version2.effects.ControllerEffects
import g3.version2.effects.define.videoeffects.basic.model.GlitchCommonTouchEffectModel
import g3.version2.other.ManagerCustomViewItemInTimeLine
import g3.version2.photos.transform.BaseCalculatorAnimation
import g3.version2.saveproject.ManagerData
import g3.version2.saveproject.itemData.ItemEffectData
import g3.videoeditor.R
import g3.videoeditor.Video
import g3.videoeditor.activity.MainEditorActivity
import g3.videoeditor.ease.Ease
import g3.videoeditor.ease.EasingInterpolator
import g3.videoeditor.util.AppUtil

import jp.co.cyberagent.android.gpuimage.GPUImage
import jp.co.cyberagent.android.gpuimage.glitchfliter.GPUGlitchImageFilter
import jp.co.cyberagent.android.gpuimage.util.GPURatioUtils

abstract class BaseGlitchBitmapTmpItemEffect(
    mainEditorActivity: MainEditorActivity, controllerEffects: ControllerEffects
) : BaseBitmapTmpItemEffect(mainEditorActivity, controllerEffects) {

    /**
     * Only the glitch model is serialized, so a saved item keeps its speed range and current
     * speed.
     */
    override fun makeJsonObjectDataOfItem(): String {
        return ManagerData.buildGson().toJson(glitchEffectModel)
    }

    /**
     * Eases the frame's position inside the item's start and end frames into a filter time between
     * 0.1 and 1.27.
     */
    open fun setTime(indexFrame: Int) {
        val time = BaseCalculatorAnimation.getValueByRangeFrame(
            indexFrame, itemEffectData.startIndexFrame, itemEffectData.endIndexFrame, 0.1f, 1.27f,
            easingInterpolator
        )
        filter?.setTime(time)
    }

    /**
     * Width the model range was last sized for; starting at 0 lets the first initDefault run for
     * any non-zero width.
     */
    private var oldWidthView: Float = 0f
    /**
     * Same easing, with a frame range and output bounds chosen by the caller.
     */
    open fun setTime(
        indexFrame: Int,
        startIndexFrame: Int,
        endIndexFrame: Int,
        valueStart: Float,
        valueEnd: Float
    ) {
        val time = BaseCalculatorAnimation.getValueByRangeFrame(
            indexFrame, startIndexFrame, endIndexFrame, valueStart, valueEnd, easingInterpolator
        )
        filter?.setTime(time)
    }

    /**
     * Looked up in findId inside viewAdjust; stays null when the model is null or the id is
     * absent.
     */
    var seekBarSpeed: SeekBar? = null
    private var txtPercentSpeed: TextView? = null

    override fun init() {
        super.init()
        // The video size is set before initModel creates the model and filter.
        GPURatioUtils.setWidth(Video.widthHeightVideo.width)
        GPURatioUtils.setHeight(Video.widthHeightVideo.height)
        tag = getTagClass()

        itemEffectData.apply {
            title = getTitleFunction()
            // The easing is stored on this item; apply only provides scope.
            this@BaseGlitchBitmapTmpItemEffect.easingInterpolator = EasingInterpolator(Ease.LINEAR)
            draw = true
        }

        // initModel must assign filter before setFilter below.
        initModel()
        gpuImage = GPUImage(mainEditorActivity!!)
        gpuImage!!.setFilter(filter)

        // Sizes the speed range before findId reads it for the seek bar.
        initDefault()
        // viewAdjust must be set before findId searches it for the speed controls.
        viewAdjust = getViewRoot()
        findId()
        initView()
    }

    protected open fun initView() {

    }

    abstract fun initDataModel()

    abstract fun initModel()
    abstract fun getTagClass(): String

    abstract fun getTitleFunction(): String

    abstract fun getViewRoot(): View?

    private fun findId() {
        if (glitchEffectModel != null) {
            seekBarSpeed = viewAdjust?.findViewById(R.id.seekBarSpeed)
            txtPercentSpeed = viewAdjust?.findViewById(R.id.txtPercentSpeed)
            // Remembers whether the last progress change came from touch, so only user drags
            // replay the preview.
            var isFromUser = false
            seekBarSpeed?.setOnSeekBarChangeListener(object : SeekBar.OnSeekBarChangeListener {
                override fun onProgressChanged(seekBar: SeekBar, progress: Int, fromUser: Boolean) {
                    var processNew = progress
                    // Progress 0 is replaced by defaultMinSpeed, truncated to Int, as the
                    // percentage.
                    if (progress == 0) {
                        processNew = glitchEffectModel!!.defaultMinSpeed.toInt()
                    }
                    // The percentage is converted into a speed inside min..max.
                    glitchEffectModel!!.speedCurrent = AppUtil.percentageToValueInRange(
                        processNew,
                        glitchEffectModel!!.min,
                        glitchEffectModel!!.max, true
                    )
                    txtPercentSpeed?.text = "${processNew}"

                    isFromUser = fromUser
                }

                override fun onStartTrackingTouch(seekBar: SeekBar) {
                }

                override fun onStopTrackingTouch(seekBar: SeekBar) {
                    if (isFromUser) {
                        playPreview(this@BaseGlitchBitmapTmpItemEffect)
                    }
                }
            })
            // Shows the current speed as a percentage of min..max.
            val valueToPercentageInRange = AppUtil.valueToPercentageInRange(
                getDefaultValueSeekbarSpeed(),
                glitchEffectModel!!.min,
                glitchEffectModel!!.max
            )
            seekBarSpeed?.progress = valueToPercentageInRange
        }
    }

    /**
     * Sets max to the given size and the default to half of it, then rescales the current speed.
     * Example: old default 500, current 250, size 1080 gives max 1080, default 540 and current 250
     * * 540 / 500 = 270.
     */
    protected open fun fillDataDefault(heightView: Float?) {
        if (heightView == null) {
            return
        }
        if (glitchEffectModel != null) {
            val oldMax = glitchEffectModel!!.defaultSpeed
            glitchEffectModel!!.max = heightView
            val defaultSpeed = heightView / 2
            glitchEffectModel!!.defaultSpeed = defaultSpeed
            // Scale the current speed to keep its ratio to the new default speed
            glitchEffectModel!!.speedCurrent =
                (glitchEffectModel!!.speedCurrent * defaultSpeed) / oldMax
        }
    }

    protected open fun getDefaultValueSeekbarSpeed(): Float {
        // While max is still GlitchUtils.MAX_DEFAULT (1000), the default speed becomes 500.
        if (glitchEffectModel!!.max == GlitchUtils.MAX_DEFAULT) {
            glitchEffectModel!!.defaultSpeed = glitchEffectModel!!.max / 2
        }
        return glitchEffectModel!!.speedCurrent
    }

    /**
     * Restores the default speed, syncs the label and the bar, and replays the preview.
     */
    override fun onReset() {
        if (glitchEffectModel != null) {
            glitchEffectModel!!.speedCurrent = glitchEffectModel!!.defaultSpeed
            val valueToPercentageInRange = AppUtil.valueToPercentageInRange(
                glitchEffectModel!!.speedCurrent,
                glitchEffectModel!!.min,
                glitchEffectModel!!.max
            )
            txtPercentSpeed?.text = "${valueToPercentageInRange}"

            seekBarSpeed?.progress = valueToPercentageInRange



            playPreview(this)
        }

    }

    override fun newItem(
        mainEditorActivity: MainEditorActivity,
        controllerVideoEffects: ControllerEffects,
        managerCustomViewItemInTimeLine: ManagerCustomViewItemInTimeLine,
        itemEffectData: ItemEffectData?,
        onAddSuccess: () -> Unit
    ) {
        // The subclass builds the concrete item, which adopts the given data when reloading.
        val newItemf = createNewItem(controllerVideoEffects)
        if (itemEffectData != null) {
            newItemf.itemEffectData = itemEffectData
        }
        newItemf.init()
        // Only a fresh item replaces the last item effect and becomes the preview key.
        if (!newItemf.itemEffectData!!.isReloadFromCache) {

            removeItemEffectLast()
            mainEditorActivity.managerEffects?.setKeyEffectPreview(newItemf.itemEffectData!!.keyInHasMap)
        }
        controllerVideoEffects.addItemEffect(newItemf)

        // The first lambda copies timeline frame changes back into the item and the controller.
        // The trailing one previews fresh items, then reports success.
        managerCustomViewItemInTimeLine.addItemEffect(newItemf, { startFrame, endFrame ->
            newItemf.itemEffectData!!.startIndexFrame = startFrame
            newItemf.itemEffectData!!.endIndexFrame = endFrame
            controllerVideoEffects.updateIndexFrameForItem(newItemf)
        }) {
            if (!newItemf.itemEffectData!!.isReloadFromCache) {
                playPreview(newItemf)
            }
            onAddSuccess.invoke()
        }
    }

    /**
     * Runs only when the video width differs from oldWidthView. If the model is null and this runs
     * from draw, fillDataDefault runs twice. The second call leaves the speed unchanged, because
     * the default is width / 2 both times.
     */
    protected open fun initDefault(isFromDraw: Boolean = false) {
        val widthView = Video.widthHeightVideo.width.toFloat()
        if (oldWidthView != widthView) {
            oldWidthView = widthView
            if (glitchEffectModel == null) {
                initDataModel()
                fillDataDefault(widthView)
            }
            if (isFromDraw) {
                fillDataDefault(widthView)
            }
        }
    }


    abstract fun createNewItem(controllerVideoEffects: ControllerEffects): BaseItemEffect

    protected var gpuImage: GPUImage? = null
    protected var filter: GPUGlitchImageFilter? = null
    protected var glitchEffectModel: GlitchCommonTouchEffectModel? = null
    var easingInterpolator: EasingInterpolator? = null
    override fun onDraw(
        resource: Bitmap,
        canvasDraw: Canvas,
        canvasEffect: Canvas,
        indexFrame: Int,
        paint: Paint
    ) {
        // Re-sizes the speed range if the video width has changed.
        initDefault(true)

        if (glitchEffectModel != null) {
            paint.reset()

            setTime(indexFrame)
            // The current speed goes to the filter as touch X before setTouch applies it.
            filter?.setTouchX(glitchEffectModel!!.speedCurrent)
            filter?.setTouch()
            gpuImage?.setImage(resource)

            // Mirror the filtered bitmap vertically around the canvas centre
            val matrix = Matrix()
            // Starts from the identity, then flips y around the canvas centre. With height 1080
            // the pivot is 540, so y = 0 maps to 1080.
            matrix.setTranslate(0f, 0f)
            matrix.postScale(
                1f,
                -1f,
                (canvasDraw.width / 2).toFloat(),
                (canvasDraw.height / 2).toFloat()
            )
            // Reads the resource bitmap rendered through the filter.
            canvasDraw.drawBitmap(gpuImage!!.bitmapWithFilterApplied, matrix, paint)
        }
    }

}
