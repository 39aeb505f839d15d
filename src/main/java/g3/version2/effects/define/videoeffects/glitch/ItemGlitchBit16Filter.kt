/*
 * Applies a 16-bit glitch GPU filter to each video frame inside the effect's frame range, and lets
 * the user tune it with three sliders. A GlitchBit16Model holds the slider ranges, defaults and
 * current values. init restores it from the item's JSON, makeJsonObjectDataOfItem saves it, and
 * the slider listener and onReset change it. Each onDraw first resyncs the model with the video
 * width, then turns the frame index into a repeating cycle that gets shorter as speed rises.
 * Within that cycle it animates the filter's horizontal touch offset between 10 and the current X
 * value twice, then draws the filtered bitmap flipped vertically. init must run before drawing,
 * because it creates the GPUImage, the filter and the model.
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
import g3.version2.effects.define.videoeffects.glitch.model.GlitchBit16Model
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
import jp.co.cyberagent.android.gpuimage.glitchfliter.G3GPUImageBit16Filter

class ItemGlitchBit16Filter(
    mainEditorActivity: MainEditorActivity,
    controllerEffects: ControllerEffects
) : BaseBitmapTmpItemEffect(mainEditorActivity, controllerEffects), SeekBar.OnSeekBarChangeListener {
    /**
     * Slider views and their percent labels stay null until init finds them in viewAdjust;
     * initDefault skips syncing any slider that is still null.
     */
    private var seekBarTouchX: SeekBar? = null
    private var txtPercentTouchX: TextView? = null
    private var seekBarTouchY: SeekBar? = null
    private var txtPercentTouchY: TextView? = null
    private var seekBarSpeed: SeekBar? = null
    private var txtPercentSpeed: TextView? = null

    /**
     * Null only until init restores or creates it; most uses dereference it with !!, so it must
     * exist before any slider fires or any draw runs.
     */
    private var glitchBit16Model: GlitchBit16Model? = null
    var gpuImage: GPUImage? = null
    var filter: G3GPUImageBit16Filter? = null

    /**
     * Linear easing passed to every getValueByRangeFrame call in onDraw.
     */
    var easingInterpolator: EasingInterpolator? = null
    /**
     * Last half video width seen by initDefault. Starting at 0 makes the first call do its work
     * for any nonzero width; later calls act only when the width changes.
     */
    private var oldHalfWidth: Int = 0
    override fun init() {
        tag = "ItemGlitchBit16Filter"
        itemEffectData.title = mainEditorActivity.getString(R.string.basic_glitch_Bit16_Filter)
        itemEffectData.typeDefineEffect = TypeGlitchEffect.BIT16.toString()
        easingInterpolator = EasingInterpolator(Ease.LINEAR)
        itemEffectData.draw = true
        gpuImage = GPUImage(mainEditorActivity)
        filter = G3GPUImageBit16Filter(Video.widthHeightVideo.width, Video.widthHeightVideo.height)
        viewAdjust = View.inflate(mainEditorActivity, R.layout.adjust_glitch_bit_16_filter, null)
        // An empty JSON string means a new item, and initDefault below creates the model instead.
        if (itemEffectData.jsonObjectDataOfItem.isNotEmpty()) {
            glitchBit16Model = ManagerData.buildGson().fromJson(
                itemEffectData.jsonObjectDataOfItem,
                GlitchBit16Model::class.java
            ) as GlitchBit16Model
        }
        // Runs before the sliders are looked up, so here it can only create or rescale the model;
        // its slider-to-model syncing takes effect only in later calls from onDraw.
        initDefault()



        seekBarTouchX = viewAdjust?.findViewById(R.id.seekBarTouchX)
        seekBarTouchX?.setOnSeekBarChangeListener(this)
        if (glitchBit16Model != null) {
            var defaultRandomX = getDefaultRandomX()
            // Converts the saved X value to a percentage within minRandomX..maxRandomX, so the
            // slider reopens where it was left.
            var percentX = AppUtil.valueToPercentageInRange(
                defaultRandomX,
                glitchBit16Model!!.minRandomX,
                glitchBit16Model!!.maxRandomX)

            seekBarTouchX?.progress = percentX
            txtPercentTouchX = viewAdjust?.findViewById(R.id.txtPercentTouchX)
            txtPercentTouchX?.text = percentX.toString()
            seekBarTouchY = viewAdjust?.findViewById(R.id.seekBarTouchY)
            seekBarTouchY?.setOnSeekBarChangeListener(this)

            var defaultRandomY = getDefaultRandomY()
            var percentY = AppUtil.valueToPercentageInRange(
                defaultRandomY,
                glitchBit16Model!!.minRandomY,
                glitchBit16Model!!.maxRandomY)
            seekBarTouchY?.progress = percentY
            txtPercentTouchY = viewAdjust?.findViewById(R.id.txtPercentTouchY)
            txtPercentTouchY?.text = percentY.toString()

            seekBarSpeed = viewAdjust?.findViewById(R.id.seekBarSpeed)
            txtPercentSpeed = viewAdjust?.findViewById(R.id.txtPercentSpeed)

            // getDefaultSpeed returns the saved speed and may also rewrite defaultSpeed, which
            // onReset uses.
            val defaultSpeed = getDefaultSpeed()
            val percentSpeed = AppUtil.valueToPercentageInRange(
                defaultSpeed,
                glitchBit16Model!!.min,
                glitchBit16Model!!.max
            )
            txtPercentSpeed?.text = percentSpeed.toString()
            seekBarSpeed?.progress = percentSpeed
            // After the slider shows the saved speed, speedCurrent keeps that same value, so the
            // draw path uses the speed the slider shows.
            glitchBit16Model!!.speedCurrent = defaultSpeed
            // Programmatic progress changes arrive with fromUser false, so setting progress here
            // never writes back into the model.
            seekBarSpeed?.setOnSeekBarChangeListener(this)
        }

    }

    /**
     * Returns the saved current speed. As a side effect, when max is 60 it sets defaultSpeed to a
     * sixth of max, which is 10, the value onReset returns to.
     */
    private fun getDefaultSpeed(): Float {
        if (glitchBit16Model!!.max == 60f) {
            glitchBit16Model!!.defaultSpeed = (glitchBit16Model!!.max / 6)
        }
        return glitchBit16Model!!.speedCurrent
    }


    private fun getDefaultRandomY(): Float {
        return glitchBit16Model!!.randomCurrentY
    }


    /**
     * Returns the current X. While maxRandomX still equals GlitchUtils.MAX_DEFAULT, it sets
     * defaultRandomX to a quarter of it, which becomes the reset target for the X slider.
     */
    private fun getDefaultRandomX(): Float {
        if (glitchBit16Model!!.maxRandomX == GlitchUtils.MAX_DEFAULT) {
            glitchBit16Model!!.defaultRandomX = (glitchBit16Model!!.maxRandomX / 4)
        }
        return glitchBit16Model!!.randomCurrentX
    }


    /**
     * Does nothing unless the half width differs from the last call. A missing model is created
     * and filled for this width, and calls from onDraw refill it as well, rescaling X. After that,
     * every slider that exists writes its position back into speedCurrent, randomCurrentX and
     * randomCurrentY, so the model matches what the sliders show after a size change.
     */
    private fun initDefault(isFromDraw: Boolean = false) {
        val halfWidth = Video.widthHeightVideo.width / 2

        if (halfWidth != oldHalfWidth) {
            oldHalfWidth = halfWidth
            if (glitchBit16Model == null) {
                glitchBit16Model = GlitchBit16Model()
                fillDataDefault(halfWidth)
            }
            if (isFromDraw)
                fillDataDefault(halfWidth)

            // change speed by view on layoutVideo!
            if (seekBarSpeed != null) {
                glitchBit16Model!!.speedCurrent = AppUtil.percentageToValueInRange(
                    seekBarSpeed!!.progress,
                    glitchBit16Model!!.min,
                    glitchBit16Model!!.max,
                    true
                )
            }
            // change touch X
            if (seekBarTouchX != null) {
                // Progress 0 pins X to exactly minRandomX instead of the mapped value;
                // onProgressChanged does the same.
                if (seekBarTouchX!!.progress == 0) {
                    glitchBit16Model!!.randomCurrentX = glitchBit16Model!!.minRandomX
                } else
                    glitchBit16Model!!.randomCurrentX = AppUtil.percentageToValueInRange(
                        seekBarTouchX!!.progress,
                        glitchBit16Model!!.minRandomX,
                        glitchBit16Model!!.maxRandomX,
                        false
                    )
            }

            // change touch Y
            if (seekBarTouchY != null) {
                glitchBit16Model!!.randomCurrentY = AppUtil.percentageToValueInRange(
                    seekBarTouchY!!.progress,
                    glitchBit16Model!!.minRandomY,
                    glitchBit16Model!!.maxRandomY,
                    false
                )
            }
        }
    }

    /**
     * Ties the X range to the new width: maxRandomX becomes half the width, defaultRandomX a
     * quarter of that, and randomCurrentX keeps its ratio to the default. For example, width 1080
     * gives a max of 540 and a default of 135, so a current value of 100 against an old default of
     * 50 becomes 270.
     */
    private fun fillDataDefault(halfWidth: Int) {
        if (glitchBit16Model != null) {
            var oldDefaultRandomX = glitchBit16Model!!.defaultRandomX
            glitchBit16Model!!.maxRandomX = halfWidth.toFloat()
            glitchBit16Model!!.defaultRandomX = halfWidth / 4f
            glitchBit16Model!!.randomCurrentX =
                (glitchBit16Model!!.randomCurrentX * glitchBit16Model!!.defaultRandomX) / oldDefaultRandomX
        }
    }

    /**
     * Builds a fresh instance rather than reusing this one, gives it the passed saved data when
     * present, then registers it with the effect controller and the timeline.
     */
    override fun newItem(
        mainEditorActivity: MainEditorActivity,
        controllerVideoEffects: ControllerEffects,
        managerCustomViewItemInTimeLine: ManagerCustomViewItemInTimeLine,
        itemEffectData: ItemEffectData?,
        onAddSuccess: () -> Unit
    ) {
        val item = ItemGlitchBit16Filter(mainEditorActivity, controllerVideoEffects)
        if (itemEffectData != null) {
            item.itemEffectData = itemEffectData
        }
        item.init()
        // Only for an item that is not rebuilt from cache: the last effect item is removed, and
        // this item's key becomes the preview key.
        if (!item.itemEffectData.isReloadFromCache) {
            removeItemEffectLast()
            mainEditorActivity.managerEffects?.keyEffectPreview = item.itemEffectData.keyInHasMap
        }
        controllerVideoEffects.addItemEffect(item)
        // The first lambda stores the frame range the timeline assigns and hands it to the
        // controller. The trailing lambda previews new items only, then calls onAddSuccess.
        managerCustomViewItemInTimeLine.addItemEffect(item, { startIndex, endIndex ->
            item.itemEffectData.startIndexFrame = startIndex
            item.itemEffectData.endIndexFrame = endIndex
            controllerVideoEffects.updateIndexFrameForItem(item)
        }) {
            if (!item.itemEffectData.isReloadFromCache) {
                playPreview(item)
            }
            onAddSuccess()
        }
    }

    /**
     * Serializes the whole model, ranges and defaults included, into the JSON that init reads
     * back.
     */
    override fun makeJsonObjectDataOfItem(): String {
        return ManagerData.buildGson().toJson(glitchBit16Model)
    }

    override fun onDraw(
        resource: Bitmap,
        canvasDraw: Canvas,
        canvasEffect: Canvas,
        indexFrame: Int,
        paint: Paint
    ) {
        // Rescales the model only when the video width has changed since the last call.
        initDefault(true)
        if (glitchBit16Model != null) {
            paint.reset()
            // Cycle length in frames, so a higher speedCurrent gives a shorter cycle. It must stay
            // above zero, because it is an integer divisor just below.
            val item =
                ((glitchBit16Model!!.max - glitchBit16Model!!.speedCurrent) + glitchBit16Model!!.defaultMinSpeed).toInt()

            // Counts whole cycles completed since the item's start frame, and startC..endC is the
            // cycle holding indexFrame. For example, with item 40, start 100 and frame 185:
            // valueSC is 2 and the window is 180..220.
            val valueSC = (indexFrame - itemEffectData.startIndexFrame) / item
            val startC = itemEffectData.startIndexFrame + valueSC * item
            val endC = startC + item
            // Position of the frame inside its cycle, mapped from startC..endC onto 0..item.
            val currentIndex =
                BaseCalculatorAnimation.getValueByRangeFrame(
                    indexFrame,
                    startC, endC,
                    0f,
                    (endC - startC).toFloat(),
                    easingInterpolator
                ).toInt()
            // Splits the cycle into quarters: the offset rises from 10 to randomCurrentX, falls
            // back, rises again and falls again, giving two peaks per cycle. A shared boundary
            // goes to the earlier branch. With item 40, the peaks fall at positions 10 and 30.
            val offsetFloat = when {
                currentIndex in 0..(item / 4) -> {
                    BaseCalculatorAnimation.getValueByRangeFrame(
                        currentIndex,
                        0,
                        item / 4,
                        10f,
                        glitchBit16Model!!.randomCurrentX,
                        easingInterpolator
                    )
                }
                (item / 4) <= currentIndex && currentIndex <= (item / 2) -> {
                    BaseCalculatorAnimation.getValueByRangeFrame(
                        currentIndex,
                        item / 4,
                        (item / 2),
                        glitchBit16Model!!.randomCurrentX,
                        10f,
                        easingInterpolator
                    )
                }
                (item / 2) <= currentIndex && currentIndex <= (item * 0.75).toInt() -> {
                    BaseCalculatorAnimation.getValueByRangeFrame(
                        currentIndex,
                        (item/2),
                        (item * 0.75).toInt(),
                        10f,
                        glitchBit16Model!!.randomCurrentX,
                        easingInterpolator
                    )
                }
                else -> {
                    BaseCalculatorAnimation.getValueByRangeFrame(
                        currentIndex,
                        (item * 0.75).toInt(),
                        item,
                        glitchBit16Model!!.randomCurrentX,
                        10f,
                        easingInterpolator
                    )
                }
            }
            // The animated offset becomes the filter's first touch value; the second is held at 1.
            filter?.setTouch(offsetFloat, 1f)
            // The frame bitmap and the filter are set again on every draw before the filtered
            // result is read.
            gpuImage?.setImage(resource)

            gpuImage?.setFilter(filter)
            var matrix = Matrix()
            matrix.setTranslate(0f, 0f)
            // Mirrors the filtered bitmap top to bottom around the canvas centre; the zero
            // translate leaves its position unchanged.
            matrix.postScale(1f, -1f, (canvasDraw.width / 2).toFloat(), (canvasDraw.height / 2).toFloat())
            canvasDraw.drawBitmap(gpuImage!!.bitmapWithFilterApplied, matrix, paint)
        }
    }

    /**
     * Frees the GPUImage's image and the filter after the base release runs.
     */
    override fun release() {
        super.release()
        gpuImage?.deleteImage()
        filter?.destroy()
    }

    /**
     * Only drags by the user change the model; progress set by init and onReset is ignored here.
     * Speed maps with the flag true, while X and Y pass false. Each label shows the raw progress,
     * not the mapped value.
     */
    override fun onProgressChanged(seekBar: SeekBar?, progress: Int, fromUser: Boolean) {
        if (fromUser) {
            if (seekBar == seekBarTouchX) {
                // change touch X
                if (progress == 0) {
                    glitchBit16Model!!.randomCurrentX = glitchBit16Model!!.minRandomX
                } else
                    glitchBit16Model!!.randomCurrentX = AppUtil.percentageToValueInRange(
                        progress,
                        glitchBit16Model!!.minRandomX,
                        glitchBit16Model!!.maxRandomX,
                        false
                    )
                txtPercentTouchX?.text = "${progress}"
            } else if (seekBar == seekBarTouchY) {

                // change touch Y
                glitchBit16Model!!.randomCurrentY = AppUtil.percentageToValueInRange(
                    progress,
                    glitchBit16Model!!.minRandomY,
                    glitchBit16Model!!.maxRandomY,
                    false
                )
                txtPercentTouchY?.text = "${progress}"

            } else if (seekBar == seekBarSpeed) {
                // change speed by view on layoutVideo!
                glitchBit16Model!!.speedCurrent = AppUtil.percentageToValueInRange(
                    progress,
                    glitchBit16Model!!.min,
                    glitchBit16Model!!.max,
                    true
                )
                txtPercentSpeed?.text = "${progress}"
            }
        }
    }

    override fun onStartTrackingTouch(seekBar: SeekBar?) {

    }

    /**
     * Previews the effect once per drag, when the finger lifts, rather than on every progress
     * step.
     */
    override fun onStopTrackingTouch(seekBar: SeekBar?) {
        playPreview(this)
    }

    /**
     * Puts the sliders, labels and current values back to the model's defaults. The model is
     * written directly, because setting progress here is not a user change, so onProgressChanged
     * ignores it.
     */
    override fun onReset() {
        super.onReset()
        if (glitchBit16Model != null) {
            var percentX = AppUtil.valueToPercentageInRange(
                glitchBit16Model!!.defaultRandomX,
                glitchBit16Model!!.minRandomX,
                glitchBit16Model!!.maxRandomX
            )
            txtPercentTouchX?.text = percentX.toString()
            seekBarTouchX?.progress = percentX
            glitchBit16Model!!.randomCurrentX = glitchBit16Model!!.defaultRandomX


            var percentY = AppUtil.valueToPercentageInRange(
                glitchBit16Model!!.defaultRandomY,
                glitchBit16Model!!.minRandomY,
                glitchBit16Model!!.maxRandomY
            )
            txtPercentTouchY?.text = percentY.toString()
            seekBarTouchY?.progress = percentY
            glitchBit16Model!!.randomCurrentY = glitchBit16Model!!.defaultRandomY

            // defaultSpeed may have been set to max / 6 by getDefaultSpeed during init.
            val speed = AppUtil.valueToPercentageInRange(
                glitchBit16Model!!.defaultSpeed,
                glitchBit16Model!!.min,
                glitchBit16Model!!.max
            )

            txtPercentSpeed?.text = speed.toString()
            seekBarSpeed?.progress = speed
            glitchBit16Model!!.speedCurrent = glitchBit16Model!!.defaultSpeed


            // Shows the restored look at once, since no drag ends to trigger a preview.
            playPreview(this)
        }
    }

}
