/*
 * Applies a GPU interference glitch to each video frame and offers three seek bars (touch X, touch
 * Y and speed) that edit a GlitchInterferenceModel. init loads the model from the item's saved
 * JSON, calls initDefault, then pushes the model values into the seek bars. User drags write back
 * into the model, and makeJsonObjectDataOfItem serializes it for saving. On every frame onDraw
 * first calls initDefault(true) so the X/Y ranges follow the current video size, then derives a
 * repeating intensity from the speed and draws the filtered bitmap. All these methods share the
 * model and most dereference it with !!, so init must run before any seek bar callback.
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
import g3.version2.effects.define.videoeffects.glitch.model.GlitchInterferenceModel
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
import jp.co.cyberagent.android.gpuimage.glitchfliter.G3GPUImageInterferenceFilter

/**
 * Acts as the listener for all three seek bars, and newItem creates the instances that are placed
 * on the timeline.
 */
class ItemGlitchInterferenceFilter(
        mainEditorActivity: MainEditorActivity,
        controllerEffects: ControllerEffects
) : BaseItemEffect(mainEditorActivity, controllerEffects), SeekBar.OnSeekBarChangeListener {

    private var seekBarTouchX: SeekBar? = null
    private var seekBarTouchY: SeekBar? = null
    private var seekBarSpeed: SeekBar? = null

    private var txtPercentTouchX: TextView? = null
    private var txtPercentTouchY: TextView? = null
    private var txtPercentSpeed: TextView? = null
    /**
     * Created once in init and reused on every frame: onDraw loads each frame into it with the
     * filter, and release frees both.
     */
    var gpuImage: GPUImage? = null
    var filter: G3GPUImageInterferenceFilter? = null

    /**
     * Holds the current, default, minimum and maximum values for touch X, touch Y and speed. It
     * stays null until init parses it from JSON or initDefault creates it.
     */
    private var glitchInterferenceFilter: GlitchInterferenceModel? = null
    var easingInterpolator: EasingInterpolator? = null

    /**
     * Half of the video size seen by the last initDefault run. Because it starts at 0, the first
     * call does its work for any video at least 2 pixels wide or high. Later calls return at once
     * until the video size changes.
     */
    private var oldHalfWidth: Int = 0
    private var oldHalfHeight: Int = 0

    /**
     * Resets the maximums to the video size and rescales the current offsets so they stay in
     * proportion. Example: old defaultRandomX 500, randomCurrentX 250 and new halfWidth 960 give
     * randomCurrentX 250 * 960 / 500 = 480, so a value at half the old default stays at half the
     * new one.
     */
    private fun fillDataDefault(halfWidth: Int, halfHeight: Int, widthView: Int, heightView: Int) {
        glitchInterferenceFilter?.let {
            val oldDefaultRandomX = it.defaultRandomX
            it.maxRandomX = widthView.toFloat()
            it.defaultRandomX = halfWidth.toFloat()
            it.randomCurrentX = (it.randomCurrentX * halfWidth / oldDefaultRandomX)
        }
        glitchInterferenceFilter?.let {
            val oldDefaultRandomY = it.defaultRandomY
            it.maxRandomY = heightView.toFloat()
            it.defaultRandomY = halfHeight.toFloat()
            it.randomCurrentY = (it.randomCurrentY * halfHeight / oldDefaultRandomY)
        }
    }

    /**
     * Returns randomCurrentX unchanged. Its only side effect is to reset defaultRandomX to half of
     * maxRandomX while maxRandomX still equals GlitchUtils.MAX_DEFAULT, which changes what onReset
     * later restores.
     */
    private fun getDefaultCurrentX(): Float {
        if (glitchInterferenceFilter!!.maxRandomX == GlitchUtils.MAX_DEFAULT) {
            glitchInterferenceFilter!!.defaultRandomX = glitchInterferenceFilter!!.maxRandomX / 2
        }
        return glitchInterferenceFilter!!.randomCurrentX
    }

    private fun getDefaultCurrentY(): Float {
        if (glitchInterferenceFilter!!.maxRandomY == GlitchUtils.MAX_DEFAULT) {
            glitchInterferenceFilter!!.defaultRandomY = glitchInterferenceFilter!!.maxRandomY / 2
        }
        return glitchInterferenceFilter!!.randomCurrentY
    }

    /**
     * Syncs the model to the current video size and to any seek bar positions. With isFromDraw,
     * the ranges are rescaled even for a model loaded from JSON. When called from init the seek
     * bars are still null, so only model creation and rescaling can happen there.
     */
    private fun initDefault(isFromDraw: Boolean = false) {
        val widthView = Video.widthHeightVideo.width
        val heightView = Video.widthHeightVideo.height
        val halfWidth = Video.widthHeightVideo.width / 2
        val halfHeight = Video.widthHeightVideo.height / 2

        if (halfWidth != oldHalfWidth || halfHeight != oldHalfHeight) {
            oldHalfWidth = halfWidth
            oldHalfHeight = halfHeight

            // A newly created model gets its ranges here. If isFromDraw is also set, the next line
            // rescales again, but the old default then already equals the new half size, so the
            // ratio is 1.
            if (glitchInterferenceFilter == null) {
                glitchInterferenceFilter = GlitchInterferenceModel()
                fillDataDefault(halfWidth, halfHeight, widthView, heightView)
            }

            if (isFromDraw) fillDataDefault(halfWidth, halfHeight, widthView, heightView)

            // When the size changes, seek bar positions override the model values. Progress 0 on X
            // or Y maps to 1, not to the minimum.
            glitchInterferenceFilter?.let {
                if (seekBarSpeed != null) {
                    it.speedCurrent = AppUtil.percentageToValueInRange(seekBarSpeed!!.progress,
                            glitchInterferenceFilter!!.min, glitchInterferenceFilter!!.max, true)
                }

                seekBarTouchX?.let { s ->
                    if (s.progress == 0) {
                        glitchInterferenceFilter!!.randomCurrentX = 1f
                    } else {
                        glitchInterferenceFilter!!.randomCurrentX =
                                AppUtil.percentageToValueInRange(seekBarTouchX!!.progress,
                                        glitchInterferenceFilter!!.minRandomX, glitchInterferenceFilter!!.maxRandomX, false)
                    }
                }

                seekBarTouchY?.let { s ->
                    if (s.progress == 0) {
                        glitchInterferenceFilter!!.randomCurrentY = 1f
                    } else {
                        glitchInterferenceFilter!!.randomCurrentY = AppUtil.percentageToValueInRange(seekBarTouchY!!.progress,
                                glitchInterferenceFilter!!.minRandomY, glitchInterferenceFilter!!.maxRandomY, false)
                    }
                }
            }
        }

    }

    /**
     * Order matters here. The saved model is read before initDefault, so a restored effect is not
     * replaced by a fresh model. Each listener is attached before its progress is set; this is
     * harmless because programmatic changes reach onProgressChanged with fromUser false and are
     * ignored.
     */
    override fun init() {
        tag = "ItemGlitchInterferenceFilter"
        itemEffectData.title = mainEditorActivity.getString(R.string.basic_glitch_Interference_Filter)
        itemEffectData.typeDefineEffect = TypeGlitchEffect.INTERFERENCE.toString()
        easingInterpolator = EasingInterpolator(Ease.LINEAR)
        itemEffectData.draw = true
        gpuImage = GPUImage(mainEditorActivity)
        filter = G3GPUImageInterferenceFilter(Video.widthHeightVideo.width, Video.widthHeightVideo.height)
        viewAdjust = View.inflate(mainEditorActivity, R.layout.adjust_glitch_interference_filter, null)

        if (itemEffectData.jsonObjectDataOfItem.isNotEmpty()) {
            glitchInterferenceFilter = ManagerData.buildGson().fromJson(
                    itemEffectData.jsonObjectDataOfItem, GlitchInterferenceModel::class.java) as GlitchInterferenceModel
        }

        initDefault()
        seekBarTouchX = viewAdjust?.findViewById(R.id.seekBarTouchX)
        if (seekBarTouchX != null) {
            seekBarTouchX?.setOnSeekBarChangeListener(this@ItemGlitchInterferenceFilter)
        }

        // Converts the stored X offset to a percentage, so the seek bar and its label open at the
        // saved value.
        val defaultX = getDefaultCurrentX()
        val defaultPercentX = AppUtil.valueToPercentageInRange(defaultX, glitchInterferenceFilter!!.minRandomX, glitchInterferenceFilter!!.maxRandomX)
        seekBarTouchX?.progress = defaultPercentX

        txtPercentTouchX = viewAdjust?.findViewById(R.id.txtPercentTouchX)
        txtPercentTouchX?.text = defaultPercentX.toString()

        seekBarTouchY = viewAdjust?.findViewById(R.id.seekBarTouchY)
        if (seekBarTouchY != null) {
            seekBarTouchY?.setOnSeekBarChangeListener(this@ItemGlitchInterferenceFilter)
        }
        val defaultY = getDefaultCurrentY()
        val defaultPercentY = AppUtil.valueToPercentageInRange(defaultY, glitchInterferenceFilter!!.minRandomY, glitchInterferenceFilter!!.maxRandomY)
        seekBarTouchY?.progress = defaultPercentY
        txtPercentTouchY = viewAdjust?.findViewById(R.id.txtPercentTouchY)
        txtPercentTouchY?.text = defaultPercentY.toString()

        seekBarSpeed = viewAdjust?.findViewById(R.id.seekBarSpeed)
        txtPercentSpeed = viewAdjust?.findViewById(R.id.txtPercentSpeed)
        seekBarSpeed?.setOnSeekBarChangeListener(this@ItemGlitchInterferenceFilter)
        // The speed bar opens at the saved speedCurrent, expressed as a percentage of the min..max
        // range.
        val progressSpeed = AppUtil.valueToPercentageInRange(glitchInterferenceFilter!!.speedCurrent,
                glitchInterferenceFilter!!.min, glitchInterferenceFilter!!.max)
        seekBarSpeed?.progress = progressSpeed
        txtPercentSpeed?.text = progressSpeed.toString()

    }

    /**
     * Serializes the whole model with the shared Gson instance. init parses this same string back
     * into the model.
     */
    override fun makeJsonObjectDataOfItem(): String {
        return ManagerData.buildGson().toJson(glitchInterferenceFilter)
    }

    /**
     * Builds and registers a fresh instance instead of reusing this one. Any passed itemEffectData
     * is attached before init, so init can find its saved JSON. For an item not reloaded from
     * cache, the last preview effect is removed and the new key becomes the preview key. The
     * timeline callback keeps the item's frame range in sync with the controller, and the preview
     * plays only for non-cached items.
     */
    override fun newItem(
            mainEditorActivity: MainEditorActivity,
            controllerVideoEffects: ControllerEffects,
            managerCustomViewItemInTimeLine: ManagerCustomViewItemInTimeLine,
            itemEffectData: ItemEffectData?,
            onAddSuccess: () -> Unit
    ) {
        val newItem = ItemGlitchInterferenceFilter(mainEditorActivity, controllerVideoEffects)

        itemEffectData?.let {
            newItem.itemEffectData = itemEffectData
        }
        newItem.init()

        if (!newItem.itemEffectData.isReloadFromCache) {
            removeItemEffectLast()
            mainEditorActivity.managerEffects?.keyEffectPreview = newItem.itemEffectData.keyInHasMap

        }

        controllerVideoEffects.addItemEffect(newItem)
        managerCustomViewItemInTimeLine.addItemEffect(newItem, { start, end ->
            newItem.itemEffectData.startIndexFrame = start
            newItem.itemEffectData.endIndexFrame = end
            controllerVideoEffects.updateIndexFrameForItem(newItem)
        }, {
            if (!newItem.itemEffectData.isReloadFromCache) playPreview(newItem)
            onAddSuccess()
        })
    }

    /**
     * Recomputes the glitch intensity for this frame, renders the filtered frame on the GPU and
     * draws it onto canvasDraw. canvasEffect is not used.
     */
    override fun onDraw(resource: Bitmap, canvasDraw: Canvas, canvasEffect: Canvas, indexFrame: Int, paint: Paint) {
        initDefault(true)
        if (glitchInterferenceFilter != null) {
            paint.reset()
            // Frame length of one glitch cycle, so a higher speedCurrent gives a shorter cycle.
            // Example: max 20, speedCurrent 10 and defaultMinSpeed 2 give speedIndex 12.
            val speedIndex = (glitchInterferenceFilter!!.max.minus(glitchInterferenceFilter!!.speedCurrent) + glitchInterferenceFilter!!.defaultMinSpeed).toInt()

            // Integer division picks the cycle the frame falls in. With startIndexFrame 0,
            // speedIndex 12 and indexFrame 30, currentRangeTime is 2, startTime is 24 and endTime
            // is 36.
            val currentRangeTime = (indexFrame - itemEffectData.startIndexFrame) / (speedIndex)
            val startTime = itemEffectData.startIndexFrame + ((currentRangeTime) * (speedIndex))
            val endTime = startTime + speedIndex

            // The eased position inside the cycle is truncated to an Int. getValue then maps it
            // over 0..speedIndex onto an intensity between 0.01 and 0.52, so the intensity repeats
            // every speedIndex frames.
            val currentFrameXX = BaseCalculatorAnimation.getValueByRangeFrame(indexFrame, startTime, endTime, 0f, (endTime - startTime).toFloat(), easingInterpolator)
            val indexValue = currentFrameXX.toInt()

            val value = BaseCalculatorAnimation.getValue(indexValue, 0, speedIndex, 0.01F, 0.52F, easingInterpolator)
            // X and Y are passed as stored, on the scale set by fillDataDefault, where the maximum
            // is the video width or height.
            filter?.setTouch(glitchInterferenceFilter!!.randomCurrentX, glitchInterferenceFilter!!.randomCurrentY, value)
            gpuImage?.setImage(resource)
            gpuImage?.setFilter(filter)
            val matrix1 = Matrix()
            matrix1.setTranslate(0f, 0f)
            // flip the filtered bitmap vertically around the canvas center
            matrix1.postScale(1f, -1f, (canvasDraw.width / 2).toFloat(), (canvasDraw.height / 2).toFloat())
            canvasDraw.drawBitmap(gpuImage!!.bitmapWithFilterApplied, matrix1, paint)
        }
    }

    /**
     * Only user drags change the model. The new value takes effect on the next onDraw, and the
     * preview replays when the drag ends.
     */
    override fun onProgressChanged(seekBar: SeekBar?, progress: Int, fromUser: Boolean) {
        if (fromUser) {
            when (seekBar) {
                seekBarTouchX -> {
                    // A user setting of 0 maps to minRandomX here, whereas initDefault maps
                    // progress 0 to 1.
                    if (progress == 0)
                        glitchInterferenceFilter!!.randomCurrentX = glitchInterferenceFilter!!.minRandomX
                    else
                        glitchInterferenceFilter!!.randomCurrentX =
                                AppUtil.percentageToValueInRange(progress, glitchInterferenceFilter!!.minRandomX, glitchInterferenceFilter!!.maxRandomX, false)
                    txtPercentTouchX?.text = progress.toString()
                }
                seekBarTouchY -> {
                    if (progress == 0)
                        glitchInterferenceFilter!!.randomCurrentY = glitchInterferenceFilter!!.minRandomY
                    else
                        glitchInterferenceFilter!!.randomCurrentY =
                                AppUtil.percentageToValueInRange(progress, glitchInterferenceFilter!!.minRandomY, glitchInterferenceFilter!!.maxRandomY, false)
                    txtPercentTouchY?.text = progress.toString()
                }
                seekBarSpeed -> {
                    // The speed is mapped with false as the last argument, while initDefault
                    // passes true for the same bar.
                    glitchInterferenceFilter!!.speedCurrent =
                            AppUtil.percentageToValueInRange(progress, glitchInterferenceFilter!!.min, glitchInterferenceFilter!!.max, false)
                    txtPercentSpeed?.text = progress.toString()
                }
            }
        }
    }

    /**
     * Restores X, Y and speed to their defaults in the model, seek bars and labels, then replays
     * the preview. Nothing beyond the base reset happens if no model exists.
     */
    override fun onReset() {
        super.onReset()
        if (glitchInterferenceFilter != null) {
            val defaultPercentX = AppUtil.valueToPercentageInRange(
                glitchInterferenceFilter!!.defaultRandomX,
                glitchInterferenceFilter!!.minRandomX,
                glitchInterferenceFilter!!.maxRandomX)
            txtPercentTouchX?.text = defaultPercentX.toString()
            seekBarTouchX?.progress = defaultPercentX
            glitchInterferenceFilter!!.randomCurrentX = glitchInterferenceFilter!!.defaultRandomX

            val defaultPercentY = AppUtil.valueToPercentageInRange(
                        glitchInterferenceFilter!!.defaultRandomY,
                        glitchInterferenceFilter!!.minRandomY,
                        glitchInterferenceFilter!!.maxRandomY)
            txtPercentTouchY?.text = defaultPercentY.toString()
            seekBarTouchY?.progress = defaultPercentY
            glitchInterferenceFilter!!.randomCurrentY = glitchInterferenceFilter!!.defaultRandomY

            val defaultSpeed = AppUtil.valueToPercentageInRange(glitchInterferenceFilter!!.defaultSpeed, glitchInterferenceFilter!!.min, glitchInterferenceFilter!!.max)
            txtPercentSpeed?.text = defaultSpeed.toString()
            seekBarSpeed?.progress = defaultSpeed
            glitchInterferenceFilter!!.speedCurrent = glitchInterferenceFilter!!.defaultSpeed
            playPreview(this)
        }
    }

    override fun onStartTrackingTouch(seekBar: SeekBar?) {}

    /**
     * Replays the preview once, when the user releases any of the three seek bars.
     */
    override fun onStopTrackingTouch(seekBar: SeekBar?) {
        playPreview(this@ItemGlitchInterferenceFilter)
    }

    /**
     * After the base cleanup, frees the GPU image and destroys the filter that init created.
     */
    override fun release() {
        super.release()
        gpuImage?.deleteImage()
        filter?.destroy()
    }
}
