/*
 * Applies an animated hotline glitch to each video frame through a GPU filter, and lets the user
 * tune its touch strength and speed with two seek bars. init restores a GlitchHotlineModel from
 * the item's saved JSON or builds defaults sized to half the video width, then binds the seek bars
 * to that model. onDraw splits the timeline into repeating cycles whose length comes from the
 * speed, and ramps the filter's touch and width inside each cycle. The seek-bar callbacks and
 * onReset write into the same model that onDraw reads and makeJsonObjectDataOfItem saves.
 */
package g3.version2.effects.define.videoeffects.glitch

import android.graphics.Bitmap
import android.graphics.Canvas
import android.graphics.Matrix
import android.graphics.Paint
import android.view.View
import android.widget.SeekBar
import android.widget.SeekBar.OnSeekBarChangeListener
import android.widget.TextView

import g3.version2.effects.BaseItemEffect
import g3.version2.effects.ControllerEffects
import g3.version2.effects.define.videoeffects.glitch.model.GlitchHotlineModel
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
import jp.co.cyberagent.android.gpuimage.glitchfliter.G3GPUImageHotlineFilter

class ItemGlitchHotlineFilter(mainEditorActivity: MainEditorActivity, controllerEffects: ControllerEffects) :
    BaseItemEffect(mainEditorActivity, controllerEffects), OnSeekBarChangeListener {
    private var gpuImage: GPUImage? = null
    private var filter: G3GPUImageHotlineFilter? = null
    private var easingInterpolator: EasingInterpolator? = null


    private var seekBarTouchX: SeekBar? = null
    private var seekBarSpeed: SeekBar? = null
    private var txtPercentTouchX: TextView? = null
    private var txtPercentSpeed: TextView? = null

    private var glitchHotlineModel: GlitchHotlineModel? = null
    /**
     * Last half video width the model was sized for; starting at 0 makes the first initDefault run
     * whenever the video width is 2 or more.
     */
    private var oldHalfWidth = 0
    override fun init() {
        setTag("ItemGlitchHotlineFilter")
        itemEffectData.setTitle(mainEditorActivity.getString(R.string.basic_glitch_Hotline_Filter))
        itemEffectData.setTypeDefineEffect(TypeGlitchEffect.HOTLINE.toString())
        easingInterpolator = EasingInterpolator(Ease.LINEAR)
        itemEffectData.setDraw(true)
        gpuImage = GPUImage(mainEditorActivity)
        filter =
            G3GPUImageHotlineFilter(Video.widthHeightVideo.width, Video.widthHeightVideo.height)
        gpuImage?.setFilter(filter)
        viewAdjust = View.inflate(mainEditorActivity, R.layout.adjust_glitch_hotline, null)


        // Saved data overrides defaults; without it the model is built inside initDefault.
        if (itemEffectData.jsonObjectDataOfItem.isNotEmpty()) {
            glitchHotlineModel =
                ManagerData.buildGson().fromJson(itemEffectData.jsonObjectDataOfItem, GlitchHotlineModel::class.java)
        }
        // The seek bars are not looked up yet, so this call only creates or resizes the model and
        // skips the progress read-back.
        initDefault()


        seekBarTouchX = viewAdjust?.findViewById(R.id.seekBarTouchX)
        seekBarTouchX?.setOnSeekBarChangeListener(this)

        seekBarSpeed = viewAdjust?.findViewById(R.id.seekBarSpeed)
        txtPercentSpeed = viewAdjust?.findViewById(R.id.txtPercentSpeed)
        seekBarSpeed?.setOnSeekBarChangeListener(this)
        // The model stays null only if half the video width is 0, since initDefault then never
        // runs its body.
        if (glitchHotlineModel != null) {
            val progressValueTouchX = AppUtil.valueToPercentageInRange(
                getDefaultTouchValue(),
                glitchHotlineModel!!.minTouchX,
                glitchHotlineModel!!.maxTouchX
            )
            seekBarTouchX?.progress = progressValueTouchX

            txtPercentTouchX = viewAdjust?.findViewById(R.id.txtPercentTouchX)
            txtPercentTouchX?.text = progressValueTouchX.toString()
            val progressValueSpeed = AppUtil.valueToPercentageInRange(
                glitchHotlineModel!!.speedCurrent,
                glitchHotlineModel!!.min,
                glitchHotlineModel!!.max
            )
            seekBarSpeed?.progress = progressValueSpeed
            txtPercentSpeed?.text = progressValueSpeed.toString()
        }


    }

    /**
     * Produces the JSON that init reads back into glitchHotlineModel when the item is restored.
     */
    override fun makeJsonObjectDataOfItem(): String {
        return ManagerData.buildGson().toJson(glitchHotlineModel).toString()

    }

    /**
     * Returns touchCurrent, not a default, so a restored item shows its saved touch. When
     * maxTouchX equals GlitchUtils.MAX_DEFAULT, it also sets defaultTouchX to half of maxTouchX.
     */
    private fun getDefaultTouchValue(): Float {
        if (glitchHotlineModel!!.maxTouchX == GlitchUtils.MAX_DEFAULT) {
            glitchHotlineModel!!.defaultTouchX = glitchHotlineModel!!.maxTouchX / 2
        }
        return glitchHotlineModel!!.touchCurrent
    }

    override fun newItem(
        mainEditorActivity: MainEditorActivity,
        controllerVideoEffects: ControllerEffects,
        managerCustomViewItemInTimeLine: ManagerCustomViewItemInTimeLine,
        itemEffectData: ItemEffectData?,
        onAddSuccess: () -> Unit
    ) {
        // Each added effect gets its own instance; saved data is attached before init so init can
        // restore from it.
        val projectGlitchFilter = ItemGlitchHotlineFilter(mainEditorActivity, controllerVideoEffects)
        if (itemEffectData != null) {
            projectGlitchFilter.itemEffectData = itemEffectData
        }
        projectGlitchFilter.init()
        // Only a fresh add, not a cache reload, replaces the last effect and becomes the preview
        // target.
        if (!projectGlitchFilter.itemEffectData.isReloadFromCache) {
            removeItemEffectLast()
            mainEditorActivity.managerEffects?.keyEffectPreview = projectGlitchFilter.itemEffectData.getKeyInHasMap()
        }
        controllerVideoEffects.addItemEffect(projectGlitchFilter)
        // The first lambda keeps the item's frame range in sync when the timeline item changes;
        // the trailing lambda runs once the item is added.
        managerCustomViewItemInTimeLine.addItemEffect(projectGlitchFilter, { startIndexFrame: Int, endIndexFrame: Int ->
            projectGlitchFilter.itemEffectData.setStartIndexFrame(startIndexFrame)
            projectGlitchFilter.itemEffectData.setEndIndexFrame(endIndexFrame)
            controllerVideoEffects.updateIndexFrameForItem(projectGlitchFilter)
        }) {
            if (!projectGlitchFilter.itemEffectData.isReloadFromCache) {
                playPreview(projectGlitchFilter)
            }
            onAddSuccess()
        }

    }

    /**
     * Runs only when the video's half width changes, so calling it on every frame costs little.
     * isFromDraw forces the touch range to be rescaled to the new width.
     */
    private fun initDefault(isFromDraw: Boolean = false) {
        val halfWidth = Video.widthHeightVideo.width / 2

        if (halfWidth != oldHalfWidth) {
            oldHalfWidth = halfWidth
            if (glitchHotlineModel == null) {
                glitchHotlineModel = GlitchHotlineModel()
                fillDataDefault(halfWidth)
            }
            if (isFromDraw) {
                // For a new model this runs a second time, which leaves touchCurrent unchanged
                // because defaultTouchX already equals halfWidth/2.
                fillDataDefault(halfWidth)
            }
            glitchHotlineModel?.let { model ->
                seekBarSpeed?.let { seekBar ->
                    model.speedCurrent = AppUtil.percentageToValueInRange(
                        seekBar.progress,
                        model.min,
                        model.max,
                        true
                    )
                }
                // A progress of 0 maps to a touch of 1f, the same value onDraw uses at the start
                // and end of each cycle.
                seekBarTouchX?.let {
                    if (it.progress == 0) {
                        model.touchCurrent = 1f
                    } else {
                        model.touchCurrent = AppUtil.percentageToValueInRange(
                            it.progress,
                            model.minTouchX,
                            model.maxTouchX,
                            false
                        )
                    }
                }
            }
        }
    }

    /**
     * Resizes the touch range to the frame and scales touchCurrent by the same ratio as the
     * default. For example, half width going from 540 to 360 moves the default from 270 to 180, so
     * a touch of 135 becomes 180*135/270 = 90.
     */
    private fun fillDataDefault(halfWidth: Int) {
        glitchHotlineModel?.let {
            val oldDefaultTouchX = it.defaultTouchX
            it.maxTouchX = halfWidth.toFloat()
            it.defaultTouchX = halfWidth / 2f
            it.touchCurrent = (it.defaultTouchX * it.touchCurrent) / oldDefaultTouchX
        }
    }

    override fun onDraw(
        resource: Bitmap,
        canvasDraw: Canvas,
        canvasEffect: Canvas,
        indexFrame: Int,
        paint: Paint
    ) {
        // Picks up any change in video size before the model is read.
        initDefault(true)
        if (glitchHotlineModel != null) {
            // Clears any state left on the paint passed in by the caller before it is used to
            // draw.
            paint.reset()
            // A higher speedCurrent gives a shorter cycle. For example, max 10, speedCurrent 6 and
            // defaultMinSpeed 2 give a cycle of 6 frames.
            val realSpeed = (glitchHotlineModel!!.max - glitchHotlineModel!!.speedCurrent) +
                    glitchHotlineModel!!.defaultMinSpeed
            val realSpeedInt = realSpeed.toInt()
            // Integer division gives the index of the cycle since the item started, so
            // realSpeedInt must be at least 1. For example, start 100, frame 115 and cycle 6 give
            // cycle 2, running from 112 to 118, with frame 115 at offset 3.
            val frameReal = (indexFrame - itemEffectData.startIndexFrame) / realSpeedInt
            val frameRealTime = itemEffectData.startIndexFrame + (frameReal * realSpeedInt)
            val frameRealEnd = frameRealTime + realSpeedInt

            // Offset of the current frame inside its cycle, from 0 up to the cycle length.
            val frameInRealFrame =
                BaseCalculatorAnimation.getValueByRangeFrame(indexFrame, frameRealTime, frameRealEnd, 0.0f, (frameRealEnd - frameRealTime).toFloat(), easingInterpolator).toInt()
            // Filter width grows from 0.04 to 4.1 over each cycle.
            val frameInRealFrameWidth = BaseCalculatorAnimation.getValue(
                frameInRealFrame,
                0,
                realSpeedInt,
                0.04f,
                4.1f,
                easingInterpolator
            )
            // Touch rises from 1f to touchCurrent over the first half of the cycle and falls back
            // to 1f over the second half.
            val touch = if (frameInRealFrame in 0..(realSpeedInt / 2)) {
                BaseCalculatorAnimation.getValueByRangeFrame(
                    frameInRealFrame,
                    0,
                    realSpeedInt / 2,
                    1f,
                    glitchHotlineModel!!.touchCurrent,
                    easingInterpolator
                )
            } else {
                BaseCalculatorAnimation.getValueByRangeFrame(
                    frameInRealFrame,
                    realSpeedInt / 2,
                    realSpeedInt,
                    glitchHotlineModel!!.touchCurrent,
                    1f,
                    easingInterpolator


                )
            }

            filter?.setTouch(touch, 0f, frameInRealFrameWidth)

            gpuImage?.setImage(resource)

            // Mirrors the filtered bitmap vertically about the canvas centre before it is drawn
            // onto canvasDraw.
            val matrix = Matrix()
            matrix.setTranslate(0.0F, 0.0F)
            matrix.postScale(1f, -1f, (canvasDraw.width / 2).toFloat(), (canvasDraw.height / 2).toFloat())

            canvasDraw.drawBitmap(gpuImage!!.bitmapWithFilterApplied, matrix, paint)
        }

    }

    fun getEasingInterpolator(): EasingInterpolator? {
        return easingInterpolator
    }

    fun setEasingInterpolator(easingInterpolator: EasingInterpolator?) {
        this.easingInterpolator = easingInterpolator
    }

    fun getGpuImage(): GPUImage? {
        return gpuImage
    }

    fun setGpuImage(gpuImage: GPUImage?) {
        this.gpuImage = gpuImage
    }

    fun getFilter(): G3GPUImageHotlineFilter? {
        return filter
    }

    fun setFilter(filter: G3GPUImageHotlineFilter?) {
        this.filter = filter
    }

    /**
     * Only user drags update the model, so progress set from code in init or onReset does not
     * write back.
     */
    override fun onProgressChanged(seekBar: SeekBar?, progress: Int, fromUser: Boolean) {
        if (fromUser) {
            when (seekBar) {
                seekBarTouchX -> {
                    if (progress == 0) {
                        glitchHotlineModel!!.touchCurrent = 1f
                    } else {
                        glitchHotlineModel!!.touchCurrent = AppUtil.percentageToValueInRange(
                            progress,
                            glitchHotlineModel!!.minTouchX,
                            glitchHotlineModel!!.maxTouchX,
                            false
                        )
                    }
                    txtPercentTouchX?.text = progress.toString()
                }

                // This passes false as the last argument, while initDefault passes true for the
                // same conversion.
                seekBarSpeed -> {
                    glitchHotlineModel!!.speedCurrent = AppUtil.percentageToValueInRange(
                        progress,
                        glitchHotlineModel!!.min,
                        glitchHotlineModel!!.max,
                        false
                    )
                    txtPercentSpeed?.text = progress.toString()
                }
            }

        }

    }

    override fun onStartTrackingTouch(seekBar: SeekBar?) {

    }

    /**
     * The preview replays once, when the drag ends, rather than on every progress step.
     */
    override fun onStopTrackingTouch(seekBar: SeekBar?) {
        playPreview(this)
    }

    /**
     * Puts the touch and speed back to the model's defaults, updates both seek bars and labels to
     * match, then replays the preview.
     */
    override fun onReset() {
        super.onReset()
        if (glitchHotlineModel != null) {
            val progressTouchX = AppUtil.valueToPercentageInRange(
                glitchHotlineModel!!.defaultTouchX,
                glitchHotlineModel!!.minTouchX,
                glitchHotlineModel!!.maxTouchX
            )

            txtPercentTouchX?.text = progressTouchX.toString()
            seekBarTouchX?.progress = progressTouchX
            glitchHotlineModel!!.touchCurrent = glitchHotlineModel!!.defaultTouchX
            val progressSpeed = AppUtil.valueToPercentageInRange(
                glitchHotlineModel!!.defaultSpeed,
                glitchHotlineModel!!.min,
                glitchHotlineModel!!.max
            )

            txtPercentSpeed?.text = progressSpeed.toString()
            seekBarSpeed?.progress = progressSpeed
            glitchHotlineModel!!.speedCurrent = glitchHotlineModel!!.defaultSpeed
            playPreview(this)

        }
    }

    /**
     * Frees the GPU image and the filter; gpuImage and filter are not recreated afterwards, so the
     * item should not be drawn again.
     */
    override fun release() {
        super.release()
        gpuImage?.deleteImage()
        filter?.destroy()
    }
}
