/*
 * Applies a GPUImage glitch filter to each video frame as a timeline effect item, keeping its
 * settings in a GlitchFilterModel that is saved to and restored from the item's JSON. init builds
 * the adjust view, the GPU objects and the model, and initDefault sizes the model's X and Y ranges
 * to half the video size. Seekbar callbacks write the user's touch-X and speed into the model, and
 * onDraw reads them on every frame. The model, the seekbars and the cached half-size are shared by
 * these methods, so init must run before onDraw or any seekbar callback.
 */
package g3.version2.effects.define.videoeffects.glitch

import android.graphics.Bitmap
import android.graphics.Canvas
import android.graphics.Matrix
import android.graphics.Paint
import android.view.View
import android.widget.SeekBar
import android.widget.TextView

import g3.version2.effects.BaseItemEffect
import g3.version2.effects.ControllerEffects
import g3.version2.effects.define.videoeffects.glitch.model.GlitchFilterModel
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
import jp.co.cyberagent.android.gpuimage.glitchfliter.G3GPUImageGlitchFilter

class ItemGlitchFilterEffect(mainEditorActivity: MainEditorActivity, controllerEffects: ControllerEffects) : BaseItemEffect(mainEditorActivity, controllerEffects), SeekBar.OnSeekBarChangeListener {
    private var txtPercentTouchX: TextView? = null
    private var txtPercentTouchY: TextView? = null
    private var txtPercentSpeed: TextView? = null
    private var seekBarTouchX: SeekBar? = null
    private var seekBarTouchY: SeekBar? = null
    private var seekBarSpeed: SeekBar? = null
    /**
     * Null until init restores it from JSON or initDefault creates it; most methods after init
     * dereference it with !!.
     */
    private var glitchFilterModel: GlitchFilterModel? = null

    /**
     * Half of the video size last used to size the model's ranges; initDefault compares only the
     * width against the current video to decide whether to rescale.
     */
    private var oldHalfWidth: Int = 0
    private var oldHalfHeight: Int = 0

    var filter: G3GPUImageGlitchFilter? = null
    var gpuImage: GPUImage? = null
    var easingInterpolator: EasingInterpolator? = null

    /**
     * Resets defaultRandomX to half the range only while maxRandomX still equals
     * GlitchUtils.MAX_DEFAULT, but returns the current X value, which init turns into the
     * seekbar's starting percentage.
     */
    private fun getDefaultTouchX(): Float {
        val glitchFilterModel = glitchFilterModel!!
        if (glitchFilterModel.maxRandomX == GlitchUtils.MAX_DEFAULT) {
            glitchFilterModel.defaultRandomX = glitchFilterModel.maxRandomX / 2
        }
        return glitchFilterModel.randomCurrentX
    }

    // Rescales the current random values so they keep their ratio to the new default range
    private fun fillDataDefault(halfWidth: Int, halfHeight: Int) {
        //randomX
        glitchFilterModel?.run {
            val lastDefaultRandomX = this.defaultRandomX

            this.maxRandomX = halfWidth.toFloat()
            this.defaultRandomX = this.maxRandomX / 2
            // With an old default of 100, a current value of 50 and halfWidth 540, max becomes
            // 540, default 270 and current 270 * 50 / 100 = 135, keeping current at half of
            // default.
            this.randomCurrentX = (this.defaultRandomX * this.randomCurrentX) / lastDefaultRandomX
        }

        //randomY
        glitchFilterModel?.run {
            val lastDefaultRandomY = this.defaultRandomY

            this.maxRandomY = halfHeight.toFloat()
            this.defaultRandomY = this.maxRandomY / 2
            this.randomCurrentY = (this.defaultRandomY * this.randomCurrentY) / lastDefaultRandomY
        }
    }

    /**
     * The whole body is skipped unless the video's half-width differs from the cached one, so
     * calling it from every onDraw rescales only after a size change. A height change with the
     * same width does not rescale.
     */
    private fun initDefault(isFromDraw: Boolean = false) {
        if (Video.widthHeightVideo.width / 2 != oldHalfWidth) {
            oldHalfWidth = Video.widthHeightVideo.width / 2
            oldHalfHeight = Video.widthHeightVideo.height / 2

            if (glitchFilterModel == null) {
                glitchFilterModel = GlitchFilterModel()
                fillDataDefault(oldHalfWidth, oldHalfHeight)
            }

            // When a new model was just made above, this second call leaves the values unchanged
            // because the last default already equals the new one.
            if (isFromDraw) {
                fillDataDefault(oldHalfWidth, oldHalfHeight)
            }

            //SpeedLevel
            seekBarSpeed?.run speedBar@{
                glitchFilterModel!!.run {
                    this.speedCurrent = AppUtil.percentageToValueInRange(this@speedBar.progress, this.min, this.max, true)
                }
            }

            //TouchX
            seekBarTouchX?.run touchXBar@{
                // Progress 0 maps to 1.0 rather than to minRandomX, the same rule as
                // onProgressChanged uses.
                if (this.progress == 0) {
                    glitchFilterModel!!.run {
                        this.randomCurrentX = 1.0f
                    }
                } else {
                    glitchFilterModel!!.run {
                        this.randomCurrentX = AppUtil.percentageToValueInRange(this@touchXBar.progress, this.minRandomX, this.maxRandomX, false)
                    }
                }
            }

        }
    }

    override fun init() {
        tag = "ItemGlitchFilterEffect"

        itemEffectData.title = mainEditorActivity.getString(R.string.basic_glitch_Filter_Effect)
        itemEffectData.typeDefineEffect = TypeGlitchEffect.FILTER.toString()
        easingInterpolator = EasingInterpolator(Ease.LINEAR)

        itemEffectData.draw = true

        viewAdjust = View.inflate(mainEditorActivity, R.layout.adjust_glitch_filter, null)

        gpuImage = GPUImage(mainEditorActivity)

        // The filter is sized from the video dimensions at creation and is not resized here when
        // the video size changes later.
        filter = G3GPUImageGlitchFilter(Video.widthHeightVideo.width, Video.widthHeightVideo.height)

        if (itemEffectData.jsonObjectDataOfItem.isNotEmpty()) {
            glitchFilterModel = ManagerData.buildGson().fromJson(itemEffectData.jsonObjectDataOfItem, GlitchFilterModel::class.java) as GlitchFilterModel
        }

        // Must follow the JSON restore so a saved model is kept and only created fresh when no
        // data exists.
        initDefault()

        seekBarTouchX = viewAdjust?.findViewById(R.id.seekBarTouchX)
        // The listener is set before progress is assigned, but onProgressChanged ignores non-user
        // changes, so this assignment does not alter the model.
        seekBarTouchX?.setOnSeekBarChangeListener(this)

        val percentTouchX = AppUtil.valueToPercentageInRange(getDefaultTouchX(), glitchFilterModel!!.minRandomX, glitchFilterModel!!.maxRandomX)
        seekBarTouchX?.progress = percentTouchX
        txtPercentTouchX = viewAdjust?.findViewById(R.id.txtPercentTouchX)
        txtPercentTouchX?.text = percentTouchX.toString()

        val percentSpeed = AppUtil.valueToPercentageInRange(glitchFilterModel!!.speedCurrent, glitchFilterModel!!.min, glitchFilterModel!!.max)
        seekBarSpeed = viewAdjust?.findViewById(R.id.seekBarSpeed)
        txtPercentSpeed = viewAdjust?.findViewById(R.id.txtPercentSpeed)
        txtPercentSpeed?.text = percentSpeed.toString()
        seekBarSpeed?.run {
            this.progress = percentSpeed
        }
        seekBarSpeed?.setOnSeekBarChangeListener(this)
    }

    /**
     * Inverse of the Gson parse in init; the string is stored in the item's jsonObjectDataOfItem.
     */
    override fun makeJsonObjectDataOfItem(): String {
        return ManagerData.buildGson().toJson(glitchFilterModel)
    }

    /**
     * Builds and registers a fresh item. An item reloaded from cache skips removing the previous
     * item, switching the preview key and playing the preview.
     */
    override fun newItem(mainEditorActivity: MainEditorActivity, controllerVideoEffects: ControllerEffects, managerCustomViewItemInTimeLine: ManagerCustomViewItemInTimeLine, itemEffectData: ItemEffectData?, onAddSuccess: () -> Unit) {
        val effectItem = ItemGlitchFilterEffect(mainEditorActivity, controllerVideoEffects)

        if (itemEffectData != null) {
            effectItem.itemEffectData = itemEffectData
        }
        effectItem.init()

        if (!effectItem.itemEffectData.isReloadFromCache) {
            this.removeItemEffectLast()
            mainEditorActivity.managerEffects?.setKeyEffectPreview(effectItem.itemEffectData.keyInHasMap)
        }

        controllerVideoEffects.addItemEffect(effectItem)

        // The first callback copies a new frame range into the data and lets the controller
        // refresh; the second runs once the view is added.
        managerCustomViewItemInTimeLine.addItemEffect(effectItem, { startIndexFrame, endIndexFrame ->
            effectItem.itemEffectData.startIndexFrame = startIndexFrame
            effectItem.itemEffectData.endIndexFrame = endIndexFrame
            controllerVideoEffects.updateIndexFrameForItem(effectItem)
        }, {
            if (!effectItem.itemEffectData.isReloadFromCache) {
                this.playPreview(effectItem)
            }
            onAddSuccess.invoke()
        })
    }

    override fun onProgressChanged(seekBar: SeekBar?, progress: Int, fromUser: Boolean) {
        glitchFilterModel?.run {
            // Only user drags change the model, so programmatic progress updates from init and
            // onReset are ignored here. The label shows the raw percentage, not the mapped value.
            if (fromUser) {
                if (seekBar === seekBarTouchX) {
                    if (progress == 0) {
                        this.randomCurrentX = 1.0f
                    } else {
                        this.randomCurrentX = AppUtil.percentageToValueInRange(progress, this.minRandomX, this.maxRandomX, false)
                    }
                    txtPercentTouchX?.text = progress.toString()
                } else if (seekBar === seekBarSpeed) {
                    this.speedCurrent = AppUtil.percentageToValueInRange(progress, this.min, this.max, false)
                    txtPercentSpeed?.text = progress.toString()
                }

            }
        }
    }

    override fun onStartTrackingTouch(seekBar: SeekBar?) {

    }

    /**
     * Previews once the drag ends rather than on every progress step.
     */
    override fun onStopTrackingTouch(seekBar: SeekBar?) {
        playPreview(this)
    }

    override fun onDraw(resource: Bitmap, canvasDraw: Canvas, canvasEffect: Canvas, indexFrame: Int, paint: Paint) {
        initDefault(true)
        glitchFilterModel?.run {
            // Clears any state left on the shared paint by earlier draws.
            paint.reset()
            // speed
            val speed = ((this.max - this.speedCurrent) + this.defaultMinSpeed).toInt()
            // Integer division finds the current cycle. With start 30, frame 47 and period 8: step
            // = 17 / 8 = 2, so the cycle runs from frame 46 to 54.
            val step = (indexFrame - itemEffectData.startIndexFrame) / speed
            val indexByStart = itemEffectData.startIndexFrame + step * speed
            val indexEnd = indexByStart + speed
            // Position of the frame inside its cycle, from 0 to the period length through the
            // linear easing; frame 47 in the cycle above gives about 1.
            val index = BaseCalculatorAnimation.getValueByRangeFrame(indexFrame, indexByStart, indexEnd, 0.0f, (indexEnd - indexByStart).toFloat(), easingInterpolator).toInt()

            // Ramps from 0.020 at the cycle start to 2.100 at its end, then jumps back to 0.020
            // when the next cycle begins.
            val valueEaseForSpeedRandom = BaseCalculatorAnimation.getValue(index, 0, speed, 0.020f, 2.100f, easingInterpolator)

            // Only the X value is passed; Y is always 0 here, so randomCurrentY has no effect on
            // drawing.
            filter?.setTouch(this.randomCurrentX, 0.0f, valueEaseForSpeedRandom)

            gpuImage?.setImage(resource)
            gpuImage?.setFilter(filter)
            val matrix = Matrix()
            matrix.setTranslate(0f, 0f)
            // Mirrors the filtered bitmap vertically about the canvas centre before it is drawn.
            matrix.postScale(1.0f, -1.0f, (canvasDraw.width / 2).toFloat(), (canvasDraw.height / 2).toFloat())

            canvasDraw.drawBitmap(gpuImage!!.bitmapWithFilterApplied, matrix, paint)
        }


    }

    /**
     * Restores default X, Y and speed values to the model and the views, then previews; nothing
     * happens if the model was never created.
     */
    override fun onReset() {
        super.onReset()
        if (glitchFilterModel != null) {
            //TouchX
            val touchXPercent = AppUtil.valueToPercentageInRange(glitchFilterModel!!.defaultRandomX, glitchFilterModel!!.minRandomX, glitchFilterModel!!.maxRandomX)
            txtPercentTouchX?.text = touchXPercent.toString()
            seekBarTouchX?.progress = touchXPercent
            glitchFilterModel!!.randomCurrentX = glitchFilterModel!!.defaultRandomX

            //TouchY
            val touchYPercent = AppUtil.valueToPercentageInRange(glitchFilterModel!!.defaultRandomY, glitchFilterModel!!.minRandomY, glitchFilterModel!!.maxRandomY)
            txtPercentTouchY?.text = touchYPercent.toString()
            seekBarTouchY?.progress = touchYPercent
            glitchFilterModel!!.randomCurrentY = glitchFilterModel!!.defaultRandomY

            //SpeedLevel
            val valueSpeedPercent = AppUtil.valueToPercentageInRange(glitchFilterModel!!.defaultSpeed, this.glitchFilterModel!!.min, this.glitchFilterModel!!.max)
            this.seekBarSpeed?.run {
                this.progress = valueSpeedPercent
            }
            this.txtPercentSpeed?.text = valueSpeedPercent.toString()
            glitchFilterModel!!.speedCurrent = glitchFilterModel!!.defaultSpeed

            playPreview(this)
        }

    }

    /**
     * Frees the GPU image and filter created in init; the item should not draw after this.
     */
    override fun release() {
        super.release()
        gpuImage?.deleteImage()
        filter?.destroy()
    }

}
