/*
 * Runs each video frame through a pixel glitch GPU filter, driven by an alpha slider and an
 * animated speed value. initModel restores a GlitchPixelEffectModel from saved JSON when there is
 * any, and builds a G3GPUImagePixel filter sized to the video. initView binds the seekbar to
 * alphaCurrent. onDraw feeds alpha and a touch value that swings around the speed into the filter,
 * then draws the filtered frame flipped top to bottom. The many casts rely on the model created by
 * initDataModel or initModel.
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
import g3.version2.effects.define.videoeffects.basic.model.GlitchPixelEffectModel
import g3.version2.photos.transform.BaseCalculatorAnimation
import g3.version2.saveproject.ManagerData
import g3.videoeditor.R
import g3.videoeditor.Video
import g3.videoeditor.activity.MainEditorActivity
import g3.videoeditor.util.AppUtil

import jp.co.cyberagent.android.gpuimage.glitchfliter.G3GPUImagePixel

class ItemGlitchPixelEffect(mainEditorActivity: MainEditorActivity, controllerEffects: ControllerEffects)
    : BaseGlitchBitmapTmpItemEffect(mainEditorActivity, controllerEffects) {

    private var seekBarAlpha: SeekBar? = null
    private var txtPercentAlpha: TextView? = null


    // An untouched max alpha of 1 gets a default alpha of a fifth of it
    private val defaultValueSeekbarAlpha: Float
        get() {
            // This only sets defaultAlpha and returns alphaCurrent unchanged, so the new default
            // takes effect only when onReset copies it over.
            if ((glitchEffectModel as GlitchPixelEffectModel).maxAlpha == 1F) {
                (glitchEffectModel as GlitchPixelEffectModel).defaultAlpha = (glitchEffectModel as GlitchPixelEffectModel).maxAlpha / 5F
            }
            return (glitchEffectModel as GlitchPixelEffectModel).alphaCurrent
        }

    override fun getDefaultValueSeekbarSpeed(): Float {
        // While max is still GlitchUtils.MAX_DEFAULT, the default speed becomes max / 100. For
        // example, a max of 500 gives 50 * 0.1 = 5. The current speed, not the default, is
        // returned.
        if (glitchEffectModel!!.max == GlitchUtils.MAX_DEFAULT) {
            val percent = glitchEffectModel!!.max / 10
            val per = percent * 0.1f
            glitchEffectModel!!.defaultSpeed = per
        }
        return glitchEffectModel!!.speedCurrent
    }

    override fun createNewItem(controllerVideoEffects: ControllerEffects): BaseItemEffect {
        return ItemGlitchPixelEffect(mainEditorActivity, controllerVideoEffects)
    }

    public override fun initDataModel() {
        glitchEffectModel = GlitchPixelEffectModel()
    }

    override fun getTagClass(): String {
        return "ItemGlitchPixelEffect"
    }

    public override fun initModel() {
        // An empty JSON string keeps the fresh model from initDataModel. A new filter is built on
        // every call either way.
        if (itemEffectData.jsonObjectDataOfItem.length > 0) {
            val json = itemEffectData.jsonObjectDataOfItem
            glitchEffectModel =
                ManagerData.buildGson()
                    .fromJson(json, GlitchPixelEffectModel::class.java) as GlitchPixelEffectModel
        }
        filter = G3GPUImagePixel(
            Video.widthHeightVideo.width,
            Video.widthHeightVideo.height
        )

    }

    override fun getTitleFunction(): String {
        // Asking for the title also stamps the item data with the PIXEL type string.
        itemEffectData.typeDefineEffect = TypeGlitchEffect.PIXEL.toString()
        return mainEditorActivity.getString(R.string.glitch_pixel_effect)

    }


    public override fun getViewRoot(): View {
        return View.inflate(mainEditorActivity, R.layout.glitch_pixel_effect_layout, null)
    }

    override fun initView() {
        seekBarAlpha = viewAdjust?.findViewById(R.id.seekBarAlpha)
        txtPercentAlpha = viewAdjust?.findViewById(R.id.txtPercentAlpha)
        seekBarAlpha?.setOnSeekBarChangeListener(object : SeekBar.OnSeekBarChangeListener {
            // Progress is mapped into the range from minAlpha to maxAlpha. The text view shows the
            // raw progress, not the alpha value.
            override fun onProgressChanged(seekBar: SeekBar?, progress: Int, fromUser: Boolean) {
                (glitchEffectModel as GlitchPixelEffectModel).alphaCurrent = AppUtil.percentageToValueInRange(
                    progress,
                    (glitchEffectModel as GlitchPixelEffectModel).minAlpha,
                    (glitchEffectModel as GlitchPixelEffectModel).maxAlpha,
                    true
                )
                txtPercentAlpha?.setText(progress.toString())
            }

            override fun onStartTrackingTouch(seekBar: SeekBar?) {}
            // The preview replays only when the drag ends, not on every progress step.
            override fun onStopTrackingTouch(seekBar: SeekBar?) {
                playPreview(this@ItemGlitchPixelEffect as BaseItemEffect)
            }
        })
        // The listener is attached before this, so a programmatic progress change also fills the
        // text view and recomputes alphaCurrent from the rounded percentage.
        val v: Float = defaultValueSeekbarAlpha
        val percent = AppUtil.valueToPercentageInRange(
            v,
            (glitchEffectModel as GlitchPixelEffectModel).minAlpha,
            (glitchEffectModel as GlitchPixelEffectModel).maxAlpha
        )
        seekBarAlpha?.progress = percent

    }

    override fun onDraw(
        resource: Bitmap,
        canvasDraw: Canvas,
        canvasEffect: Canvas,
        indexFrame: Int,
        paint: Paint
    ) {

        initDefault(true)
        if (glitchEffectModel != null) {
            val value: Float = glitchEffectModel!!.speedCurrent
            (filter as G3GPUImagePixel).changeAlpha((glitchEffectModel as GlitchPixelEffectModel).alphaCurrent)
            // The touch value swings around the current speed in blocks of 5 frames
            val index: Int = (indexFrame - itemEffectData.startIndexFrame) / 5
            // With startIndexFrame 100 and frame 112, index is 2 and vIndex is 110, so
            // interpolation runs from frame 110 to frame 115.
            val vIndex: Int = itemEffectData.startIndexFrame + index * 5
            paint.reset()
            super.setTime(indexFrame)
            // Each 5-frame block eases from speed - 10 to speed + 10. For example, a speed of 5
            // sweeps from -5 to 15, then jumps back at the next block.
            val newValue: Float = (BaseCalculatorAnimation.getValueByRangeFrame(
                indexFrame,
                vIndex,
                vIndex + 5,
                value - 10,
                value + 10,
                easingInterpolator
            ))
            filter?.setTouchX(newValue)
            filter?.setTouch()
            gpuImage?.setImage(resource)
            val matrix = Matrix()
            matrix.setTranslate(0f, 0f)
            // Scaling y by -1 about the canvas centre flips the filtered bitmap top to bottom
            // before drawing.
            matrix.postScale(
                1f,
                -1f,
                (canvasDraw.width / 2).toFloat(),
                (canvasDraw.height / 2).toFloat()
            )
            canvasDraw.drawBitmap(gpuImage!!.bitmapWithFilterApplied, matrix, paint)
        }
    }


    override fun release() {
        // The base release runs first, then the GPU image and the filter are freed. Each is freed
        // only if it was created.
        super.release()
        if (gpuImage != null) gpuImage!!.deleteImage()
        if (filter != null) filter!!.destroy()
    }

    /**
     * Restores alpha to its default and syncs the label and seekbar. Setting progress also
     * re-derives alphaCurrent through the listener.
     */
    override fun onReset() {
        (glitchEffectModel as GlitchPixelEffectModel).alphaCurrent =
            (glitchEffectModel as GlitchPixelEffectModel).defaultAlpha
        val progressView = AppUtil.valueToPercentageInRange(
            (glitchEffectModel as GlitchPixelEffectModel).alphaCurrent,
            (glitchEffectModel as GlitchPixelEffectModel).minAlpha,
            (glitchEffectModel as GlitchPixelEffectModel).maxAlpha
        )
        txtPercentAlpha?.setText(progressView.toString())
        seekBarAlpha?.progress = progressView
        super.onReset()
    }

    override fun fillDataDefault(heightView: Float?) {
        // A null height leaves the model untouched.
        if (heightView != null) {
            if (glitchEffectModel != null) {
                val value: Float =
                    (glitchEffectModel as GlitchPixelEffectModel).defaultSpeed
                (glitchEffectModel as GlitchPixelEffectModel).max = heightView
                // The default speed becomes height / 100, and speedCurrent keeps its ratio to the
                // default. For example, an old default of 2, a current speed of 4 and a height of
                // 1000 give a default of 10 and a current speed of 4 * 10 / 2 = 20.
                val defaultValueSpeedPhrase2: Float =
                    heightView / 10 * 0.1f
                (glitchEffectModel as GlitchPixelEffectModel).defaultSpeed = defaultValueSpeedPhrase2
                (glitchEffectModel as GlitchPixelEffectModel).speedCurrent =
                    (glitchEffectModel as GlitchPixelEffectModel).speedCurrent * defaultValueSpeedPhrase2 / value
            }
        }
    }
}
