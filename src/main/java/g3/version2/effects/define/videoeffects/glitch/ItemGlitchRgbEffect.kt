/*
 * Applies an RGB glitch to video frames by running each frame through a GPU filter at a random
 * touch offset and drawing the result flipped onto the canvas. ItemGlitchRgbEffect keeps a
 * GlitchRGBModel whose X/Y random ranges are tied to half the video size and rescaled when that
 * size changes. Three seek bars edit the model, and the model is saved as JSON and read back in
 * init. init must run before onDraw or the seek bar callbacks, because it builds the GPU objects,
 * the adjustment view and the model.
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
import g3.version2.effects.ControllerEffects
import g3.version2.effects.define.videoeffects.glitch.model.GlitchRGBModel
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
import jp.co.cyberagent.android.gpuimage.glitchfliter.G3GPUImageRGB
import kotlin.random.Random

class ItemGlitchRgbEffect(mainEditorActivity: MainEditorActivity, controllerEffects: ControllerEffects) :
    BaseBitmapTmpItemEffect(mainEditorActivity, controllerEffects), SeekBar.OnSeekBarChangeListener {
    private var glitchEffectModel: GlitchRGBModel? = null
    var easingInterpolator: EasingInterpolator? = null
    var gpuImage: GPUImage? = null
    var filter: G3GPUImageRGB? = null
    private var seekBarTouchX: SeekBar? = null
    private var txtPercentTouchX: TextView? = null
    private var seekBarTouchY: SeekBar? = null
    private var txtPercentTouchY: TextView? = null
    private var seekBarSpeed: SeekBar? = null
    private var txtPercentSpeed: TextView? = null
    private var oldHalfWidth = 0
    private var oldHalfHeight = 0
    /**
     * Sets each axis's max to the half size and its default to a fifth of that, then rescales the
     * current value so its ratio to the default stays the same. For example, old defaultRandomY
     * 100, randomCurrentY 50 and halfHeight 1000 give maxRandomY 1000, defaultRandomY 200 and
     * randomCurrentY 50*200/100 = 100.
     */
    private fun fillDataDefault(halfWith: Int, halfHeight: Int) {
        glitchEffectModel?.let { glitchEffectModel ->
            val oldDefaultRandomY = glitchEffectModel.defaultRandomY
            glitchEffectModel.maxRandomY = halfHeight.toFloat()
            glitchEffectModel.defaultRandomY = glitchEffectModel.maxRandomY / 5
            glitchEffectModel.randomCurrentY =
                glitchEffectModel.randomCurrentY * glitchEffectModel.defaultRandomY / oldDefaultRandomY
        }
        glitchEffectModel?.let { glitchEffectModel ->
            val oldDefaultRandomX = glitchEffectModel.defaultRandomX
            glitchEffectModel.maxRandomX = halfWith.toFloat()
            glitchEffectModel.defaultRandomX = glitchEffectModel.maxRandomX / 5
            glitchEffectModel.randomCurrentX =
                glitchEffectModel.randomCurrentX * glitchEffectModel.defaultRandomX / oldDefaultRandomX
        }
    }

    /**
     * Does nothing unless the half size differs from the last recorded one, so rescaling and
     * resyncing with the seek bars happen once per video size. It creates the model on first use.
     * When a seek bar exists, it re-derives that axis or speed value from the bar's position, so
     * after a resize the values follow the sliders.
     */
    private fun initDefault(isFromDraw: Boolean = false) {
        val halfWith = Video.widthHeightVideo.width / 2
        val halfHeight = Video.widthHeightVideo.height / 2
        if (halfWith == oldHalfWidth && halfHeight == oldHalfHeight) {
            // Value random of width and height is not changed. No need to recalculate value default
            return
        }
        oldHalfWidth = halfWith
        oldHalfHeight = halfHeight
        if (glitchEffectModel == null) {
            // First init glitch effect
            glitchEffectModel = GlitchRGBModel()
            fillDataDefault(halfWith, halfHeight)
        }
        // On the first draw after creation, fillDataDefault runs a second time with the same
        // sizes. This changes nothing, since current*default/default keeps the value. Because init
        // already records the size, this branch is reached from onDraw only after the video size
        // changes.
        if (isFromDraw) {
            fillDataDefault(halfWith, halfHeight)
        }
        // The seek bars are still null during init's call, because they are looked up after
        // initDefault returns, so these steps apply only on later size changes.
        if (seekBarSpeed != null) {
            glitchEffectModel!!.speedCurrent = AppUtil.percentageToValueInRange(
                seekBarSpeed!!.progress,
                glitchEffectModel!!.min, glitchEffectModel!!.max, true
            )
        }
        if (seekBarTouchX != null) {
            // Progress 0 maps to a fixed 10F instead of minRandomX, which keeps the bound passed
            // to Random.nextInt in onDraw at 10.
            if (seekBarTouchX!!.progress == 0)
                glitchEffectModel!!.randomCurrentX = 10F
            else glitchEffectModel!!.randomCurrentX = AppUtil.percentageToValueInRange(
                seekBarTouchX!!.progress, glitchEffectModel!!.minRandomX, glitchEffectModel!!.maxRandomX,
                false
            )
        }
        if (seekBarTouchY != null) {
            if (seekBarTouchY!!.progress == 0)
                glitchEffectModel!!.randomCurrentY = 10F
            else glitchEffectModel!!.randomCurrentY = AppUtil.percentageToValueInRange(
                seekBarTouchY!!.progress, glitchEffectModel!!.minRandomY, glitchEffectModel!!.maxRandomY,
                false
            )
        }
    }

    /**
     * Order matters here. The draft model is parsed before initDefault, so a loaded model is kept
     * instead of being replaced by a fresh one. The seek bars are then positioned from that model.
     * Setting progress from code calls onProgressChanged with fromUser false, which that method
     * ignores, so these assignments do not write back into the model.
     */
    override fun init() {
        setTag("ItemToColorEffect")
        itemEffectData.title = mainEditorActivity.getString(R.string.basic_glitch_Rgb_Effect)
        itemEffectData.typeDefineEffect = TypeGlitchEffect.RGB.toString()
        easingInterpolator = EasingInterpolator(Ease.LINEAR)
        itemEffectData.isDraw = true
        gpuImage = GPUImage(mainEditorActivity)
        // The filter is sized from the video dimensions as they are when init runs.
        filter =
            G3GPUImageRGB(Video.widthHeightVideo.width, Video.widthHeightVideo.height)
        viewAdjust = View.inflate(mainEditorActivity, R.layout.adjust_glitch_rgb, null)
        // A non-empty JSON string means this item is being restored, and the model comes from the
        // string written by makeJsonObjectDataOfItem.
        if (itemEffectData.jsonObjectDataOfItem.isNotEmpty()) { // Init by draft load from cache
            val keyInHasMap = itemEffectData.jsonObjectDataOfItem
            glitchEffectModel =
                ManagerData.buildGson().fromJson(keyInHasMap, GlitchRGBModel::class.java) as GlitchRGBModel
        }
        initDefault()
        // Add seekBar for adjust value effect
        seekBarTouchX = viewAdjust?.findViewById(R.id.seekBarTouchX)
        seekBarTouchX?.setOnSeekBarChangeListener(this)
        val percentX = AppUtil.valueToPercentageInRange(
            glitchEffectModel!!.randomCurrentX,
            glitchEffectModel!!.minRandomX,
            glitchEffectModel!!.maxRandomX
        )
        seekBarTouchX?.progress = percentX
        txtPercentTouchX = viewAdjust?.findViewById(R.id.txtPercentTouchX)
        txtPercentTouchX?.text = percentX.toString()
        //---------------------------
        seekBarTouchY = viewAdjust?.findViewById(R.id.seekBarTouchY)
        seekBarTouchY?.setOnSeekBarChangeListener(this)
        val percentY = AppUtil.valueToPercentageInRange(
            glitchEffectModel!!.randomCurrentY,
            glitchEffectModel!!.minRandomY,
            glitchEffectModel!!.maxRandomY
        )
        seekBarTouchY?.progress = percentY
        txtPercentTouchY = viewAdjust?.findViewById(R.id.txtPercentTouchY)
        txtPercentTouchY?.text = percentY.toString()
        //---------------------------
        seekBarSpeed = viewAdjust?.findViewById(R.id.seekBarSpeed)
        txtPercentSpeed = viewAdjust?.findViewById(R.id.txtPercentSpeed)
        seekBarSpeed?.setOnSeekBarChangeListener(this)
        val percentSpeed = AppUtil.valueToPercentageInRange(
            glitchEffectModel!!.speedCurrent,
            glitchEffectModel!!.min,
            glitchEffectModel!!.max
        )
        txtPercentSpeed?.text = percentSpeed.toString()
        seekBarSpeed?.progress = percentSpeed
    }

    /**
     * The string returned here is what init later parses back into GlitchRGBModel when
     * jsonObjectDataOfItem is not empty.
     */
    override fun makeJsonObjectDataOfItem(): String {
        return ManagerData.buildGson().toJson(glitchEffectModel)
    }

    /**
     * Builds a separate instance, reusing the given data when there is any, and initializes it.
     * For a fresh addition, it removes the last effect item and makes the new item the preview
     * key. The first timeline callback copies the frame range into the item data and tells the
     * controller. The second plays a preview only for fresh items, then calls onAddSuccess.
     */
    override fun newItem(
        mainEditorActivity: MainEditorActivity,
        controllerVideoEffects: ControllerEffects,
        managerCustomViewItemInTimeLine: ManagerCustomViewItemInTimeLine,
        itemEffectData: ItemEffectData?,
        onAddSuccess: () -> Unit
    ) {
        val videoEffect = ItemGlitchRgbEffect(mainEditorActivity, controllerVideoEffects)
        if (itemEffectData != null) {
            videoEffect.itemEffectData = itemEffectData
        }
        videoEffect.init()
        if (!videoEffect.itemEffectData.isReloadFromCache) {
            removeItemEffectLast()
            mainEditorActivity.managerEffects?.apply { setKeyEffectPreview(videoEffect.itemEffectData.keyInHasMap) }
        }
        controllerVideoEffects.addItemEffect(videoEffect)
        managerCustomViewItemInTimeLine.addItemEffect(videoEffect, { startFrame, endFrame ->
            videoEffect.itemEffectData.apply {
                this.startIndexFrame = startFrame
                this.endIndexFrame = endFrame
            }
            controllerVideoEffects.updateIndexFrameForItem(videoEffect)
        }, {
            if (!videoEffect.itemEffectData.isReloadFromCache) {
                playPreview(videoEffect)
            }
            onAddSuccess()
        })
    }

    override fun onDraw(
        resource: Bitmap,
        canvasDraw: Canvas,
        canvasEffect: Canvas,
        indexFrame: Int,
        paint: Paint
    ) {
        initDefault(true)
        glitchEffectModel?.apply {
            // Cycle length is max - speedCurrent + defaultMinSpeed, so higher speed gives shorter
            // cycles. For example, max 10, speedCurrent 4 and defaultMinSpeed 1 give 7 frames.
            // With startIndexFrame 20 and indexFrame 36, currentCycle is 16/7 = 2, and the cycle
            // runs from frame 34 to 41.
            val frameLength =
                (max - speedCurrent).plus(defaultMinSpeed)
                    .toInt() // Frame length of each cycle

            // Check current frame is the frame of glitch effect
            val currentCycle = (indexFrame - itemEffectData.startIndexFrame) / frameLength
            // The start frame of cycle contain current index frame
            val fromFrameOfCurrentCycle =
                itemEffectData.startIndexFrame + currentCycle.times(frameLength)
            val endFrameOfCurrentCycle = fromFrameOfCurrentCycle + frameLength
            val valueFrameOfCycleByIndexFrame = BaseCalculatorAnimation.getValueByRangeFrame(
                indexFrame,
                fromFrameOfCurrentCycle,
                endFrameOfCurrentCycle,
                0f,
                (endFrameOfCurrentCycle - fromFrameOfCurrentCycle).toFloat(),
                easingInterpolator
            ).toInt()

            // Check current frame is contains frame of one cycle
            if (valueFrameOfCycleByIndexFrame < 0 || valueFrameOfCycleByIndexFrame > frameLength) {
                // Returning here skips drawing for this frame, so nothing is drawn onto canvasDraw
                // by this effect.
                return
            }

            // Random.nextInt requires a positive bound, so randomCurrentX and randomCurrentY must
            // truncate to at least 1. A new offset is picked on every drawn frame, which gives the
            // jitter.
            val x = Random.nextInt(randomCurrentX.toInt())
            val y = Random.nextInt(randomCurrentY.toInt())
            filter?.setTouch(x.toFloat(), y.toFloat())
            // Starts from the identity transform and flips the filtered bitmap vertically about
            // the canvas centre, leaving the horizontal axis unchanged.
            val matrix = Matrix()
            matrix.setTranslate(0f, 0f)
            matrix.postScale(
                1f,
                -1f,
                (canvasDraw.width / 2).toFloat(),
                (canvasDraw.height / 2).toFloat()
            )
            gpuImage?.setImage(resource)
            gpuImage?.setFilter(filter)
            // gpuImage is asserted non-null, so this depends on init having run before any draw.
            canvasDraw.drawBitmap(gpuImage!!.bitmapWithFilterApplied, matrix, paint)
        }
    }

    /**
     * Only user drags are applied, so progress set from code in init and onReset never reaches the
     * model. The X/Y mapping, including 10F at progress 0, matches initDefault, so a later resize
     * resyncs to the same values.
     */
    override fun onProgressChanged(seekBar: SeekBar?, progress: Int, fromUser: Boolean) {
        if (glitchEffectModel == null || !fromUser) return
        if (seekBar == seekBarTouchX) {
            if (progress == 0)
                glitchEffectModel!!.randomCurrentX = 10F
            else glitchEffectModel!!.randomCurrentX = AppUtil.percentageToValueInRange(
                progress, glitchEffectModel!!.minRandomX, glitchEffectModel!!.maxRandomX, false
            )
            txtPercentTouchX?.text = progress.toString()
        } else if (seekBar == seekBarTouchY) {
            if (progress == 0)
                glitchEffectModel!!.randomCurrentY = 10F
            else glitchEffectModel!!.randomCurrentY = AppUtil.percentageToValueInRange(
                progress, glitchEffectModel!!.minRandomY, glitchEffectModel!!.maxRandomY, false
            )
            txtPercentTouchY?.text = progress.toString()
        } else if (seekBar == seekBarSpeed) {
            glitchEffectModel!!.speedCurrent = AppUtil.percentageToValueInRange(
                progress, glitchEffectModel!!.min, glitchEffectModel!!.max, true
            )
            txtPercentSpeed?.text = progress.toString()
        }
    }

    override fun onStartTrackingTouch(seekBar: SeekBar?) {}

    /**
     * The preview plays once when the drag ends, not on every progress step.
     */
    override fun onStopTrackingTouch(seekBar: SeekBar?) {
        playPreview(this)
    }

    /**
     * Each block sets the text and seek bar first and then assigns the default to the model. The
     * explicit assignment is needed because setting progress from code is ignored by
     * onProgressChanged. Nothing happens if the model was never created.
     */
    override fun onReset() {
        super.onReset()
        if (glitchEffectModel == null) {
            return
        }
        run {
            val percent = AppUtil.valueToPercentageInRange(
                glitchEffectModel!!.defaultRandomX,
                glitchEffectModel!!.minRandomX,
                glitchEffectModel!!.maxRandomX
            )
            txtPercentTouchX?.text = percent.toString()
            seekBarTouchX?.progress = percent
            glitchEffectModel!!.randomCurrentX = glitchEffectModel!!.defaultRandomX
        }
        run {
            val percent = AppUtil.valueToPercentageInRange(
                glitchEffectModel!!.defaultRandomY,
                glitchEffectModel!!.minRandomY,
                glitchEffectModel!!.maxRandomY
            )
            txtPercentTouchY?.text = percent.toString()
            seekBarTouchY?.progress = percent
            glitchEffectModel!!.randomCurrentY = glitchEffectModel!!.defaultRandomY
        }
        run {
            val percent = AppUtil.valueToPercentageInRange(
                glitchEffectModel!!.defaultSpeed,
                glitchEffectModel!!.min,
                glitchEffectModel!!.max
            )
            txtPercentSpeed?.text = percent.toString()
            seekBarSpeed?.progress = percent
            glitchEffectModel!!.speedCurrent = glitchEffectModel!!.defaultSpeed
        }
        playPreview(this)
    }

    /**
     * Frees the GPU image and filter after the base release, so this item must not draw again
     * afterwards.
     */
    override fun release() {
        super.release()
        gpuImage?.deleteImage()
        filter?.destroy()
    }
}
