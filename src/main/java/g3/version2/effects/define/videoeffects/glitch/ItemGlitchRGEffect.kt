/*
 * Implements the RG glitch video effect, whose horizontal offset range follows the video height.
 * initModel restores a GlitchRGEffectModel from the item's saved JSON when there is any, and
 * builds a G3GPUImageRG filter at the current video size. initView wires a horizontal seekbar that
 * writes horizontalCurrent through AppUtil's range mapping. Each onDraw first calls
 * initDefault(true), which rescales the model only when the video height has changed. It then
 * feeds speed and a random horizontal offset into the filter and draws the filtered bitmap flipped
 * vertically.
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
import g3.version2.effects.define.videoeffects.basic.model.GlitchRGEffectModel
import g3.version2.saveproject.ManagerData
import g3.videoeditor.R
import g3.videoeditor.Video
import g3.videoeditor.activity.MainEditorActivity
import g3.videoeditor.util.AppUtil

import jp.co.cyberagent.android.gpuimage.glitchfliter.G3GPUImageRG

import kotlin.random.Random

class ItemGlitchRGEffect(pMainEditorActivity: MainEditorActivity, pController: ControllerEffects) :
    BaseGlitchBitmapTmpItemEffect(pMainEditorActivity, pController) {

    private var seekBarHorizontal: SeekBar? = null
    private var txtPercentHorizontal: TextView? = null
    /**
     * Last video height that initDefault acted on; starting at 0 makes the first call with a real
     * height run the rescale.
     */
    private var oldHeightView: Float = 0f

    override fun createNewItem(controllerVideoEffects: ControllerEffects): BaseItemEffect {
        return ItemGlitchRGEffect(mainEditorActivity, controllerVideoEffects)
    }

    /**
     * Ties the horizontal range to the video height and keeps the current offset in the same ratio
     * to the default. Example: old default 100, current 50, new height 400 gives max 400, default
     * 200 and current 200*50/100 = 100.
     */
    override fun fillDataDefault(heightView: Float?) {
        super.fillDataDefault(heightView)
        if (heightView != null && glitchEffectModel != null) {
            val dataModel = glitchEffectModel as GlitchRGEffectModel
            val oldDefHor = dataModel.defaultHorizontal
            // rescale the current offset to the new video height
            dataModel.apply {
                maxHorizontal = heightView
                defaultHorizontal = heightView / 2
                horizontalCurrent = defaultHorizontal * horizontalCurrent / oldDefHor
            }
        }
    }

    override fun initDataModel() {
        glitchEffectModel = GlitchRGEffectModel()
    }

    override fun initModel() {
        // Saved JSON is parsed only when present; otherwise the model already set is kept.
        if (itemEffectData.jsonObjectDataOfItem.length > 0) {
            glitchEffectModel = ManagerData.buildGson().fromJson(
                itemEffectData.jsonObjectDataOfItem,
                GlitchRGEffectModel::class.java
            ) as GlitchRGEffectModel
        }
        filter = G3GPUImageRG(Video.widthHeightVideo.width , Video.widthHeightVideo.height)
    }

    override fun getViewRoot(): View {
        return View.inflate(mainEditorActivity, R.layout.glitch_rg_effect_layout, null)
    }

    override fun initView() {
        super.initView()
        initDefault()
        initSeekbarHorizontal()
    }

    /**
     * A maxHorizontal still equal to GlitchUtils.MAX_DEFAULT means no height-based range has been
     * applied yet, so the current offset is reset to half of that max before it is returned.
     */
    private fun getDefaultSeekbarHorizotal(): Float {
        if ((glitchEffectModel as GlitchRGEffectModel).maxHorizontal == GlitchUtils.MAX_DEFAULT) {
            (glitchEffectModel as GlitchRGEffectModel).apply {
                horizontalCurrent = maxHorizontal / 2
            }
        }
        return (glitchEffectModel as GlitchRGEffectModel).horizontalCurrent
    }

    private fun initSeekbarHorizontal() {
        if (glitchEffectModel !is GlitchRGEffectModel) {
            return
        }
        seekBarHorizontal = viewAdjust?.findViewById(R.id.seekBarHorizontal)
        txtPercentHorizontal = viewAdjust?.findViewById(R.id.txtPercentHorizontal)

        seekBarHorizontal?.setOnSeekBarChangeListener(object : SeekBar.OnSeekBarChangeListener {
            override fun onProgressChanged(seekBar: SeekBar, progress: Int, fromUser: Boolean) {
                var progressValue = progress
                // Progress 0 is replaced by defaultMinHorizontal, and the label shows that
                // substituted value rather than 0.
                if (progressValue == 0) {
                    progressValue = (glitchEffectModel as GlitchRGEffectModel).defaultMinHorizontal.toInt()
                }
                (glitchEffectModel as GlitchRGEffectModel).horizontalCurrent =
                    AppUtil.percentageToValueInRange(
                        progressValue,
                        (glitchEffectModel as GlitchRGEffectModel).minHorizontal,
                        (glitchEffectModel as GlitchRGEffectModel).maxHorizontal,
                        true
                    )
                txtPercentHorizontal?.text = "" + progressValue
            }

            override fun onStartTrackingTouch(seekBar: SeekBar) {}

            // The preview replays only when the thumb is released, not on every change while
            // dragging.
            override fun onStopTrackingTouch(seekBar: SeekBar) {
                playPreview(this@ItemGlitchRGEffect)
            }
        })
        // Positions the slider from the model so it reflects saved state. A change in progress
        // makes the listener above write horizontalCurrent back, rounded through the integer
        // progress.
        val value = AppUtil.valueToPercentageInRange(
            getDefaultSeekbarHorizotal(),
            (glitchEffectModel as GlitchRGEffectModel).minHorizontal,
            (glitchEffectModel as GlitchRGEffectModel).maxHorizontal
        )

        seekBarHorizontal?.progress = value
    }

    override fun getTitleFunction(): String {
        itemEffectData.apply {
            // Reading the title also records the RG type on itemEffectData, so the type is set
            // whenever the title is requested.
            typeDefineEffect = TypeGlitchEffect.RG.toString()
        }
        return mainEditorActivity.getString(R.string.glitch_rg_effect)
    }

    override fun getTagClass(): String {
        return "ItemGlitchRGEffect"
    }

    /**
     * Does nothing unless the video height differs from the last one seen. A missing model is
     * created and sized. Calls from drawing rescale the defaults, and any existing seekbars then
     * overwrite speedCurrent and horizontalCurrent, so the model follows the UI.
     */
    override fun initDefault(isFromDraw: Boolean) {
        val heightVideo = Video.widthHeightVideo.height.toFloat()

        if (heightVideo != oldHeightView) {
            oldHeightView = heightVideo

            if (glitchEffectModel == null) {
                initDataModel()
                fillDataDefault(heightVideo)
            }
            if (isFromDraw) {
                fillDataDefault(heightVideo)
            }

            seekBarSpeed?.let { seekbar ->
                glitchEffectModel!!.apply {
                    speedCurrent = AppUtil.percentageToValueInRange(
                        seekbar.progress,
                        min,
                        max,
                        true
                    )
                }

            }
            seekBarHorizontal?.let { seekbar ->
                (glitchEffectModel as GlitchRGEffectModel).apply {
                    horizontalCurrent = AppUtil.percentageToValueInRange(
                        seekbar.progress,
                        minHorizontal,
                        maxHorizontal,
                        true
                    )
                }

            }

        }
    }

    /**
     * Restores the default offset and syncs label and slider before the base reset runs.
     */
    override fun onReset() {
        if (glitchEffectModel != null) {
            (glitchEffectModel as GlitchRGEffectModel).apply {
                horizontalCurrent = defaultHorizontal
                val value = AppUtil.valueToPercentageInRange(
                    horizontalCurrent,
                    minHorizontal,
                    maxHorizontal
                )
                txtPercentHorizontal?.text = "" + value
                seekBarHorizontal?.progress = value
            }
        }
        super.onReset()
    }

    override fun onDraw(
        resource: Bitmap,
        canvasDraw: Canvas,
        canvasEffect: Canvas,
        indexFrame: Int,
        paint: Paint
    ) {
        // Called every frame, but it returns at once unless the video height has changed.
        initDefault(true)

        glitchEffectModel?.apply {
            paint.reset()
            super.setTime(indexFrame)
            // Speed is passed to the filter as the touch Y value.
            filter?.setTouchY(speedCurrent)
            // A new X is drawn each frame, so the offset jitters. nextInt needs a positive bound,
            // so horizontalCurrent must be at least 0.1. Example: 12.7 truncates to 12, giving a
            // bound of 120 and values 0..119.
            val touchX =
                Random.nextInt((glitchEffectModel as GlitchRGEffectModel).horizontalCurrent.toInt() * 10)
            filter?.setTouchX(touchX.toFloat())
            filter?.setTouch()
            gpuImage?.setImage(resource)
            // flip vertically around the canvas centre
            val m = Matrix()
            // A zero translate leaves the identity, so the flip is the only transform applied.
            m.setTranslate(0f, 0f)
            m.postScale(1f, -1f, (canvasDraw.width / 2).toFloat(), (canvasDraw.height / 2).toFloat())
            canvasDraw.drawBitmap(gpuImage!!.bitmapWithFilterApplied, m, paint)
        }
    }

    override fun release() {
        // Base cleanup runs first, then the GPU image and filter are freed.
        super.release()
        gpuImage?.deleteImage()
        filter?.destroy()
    }
}
