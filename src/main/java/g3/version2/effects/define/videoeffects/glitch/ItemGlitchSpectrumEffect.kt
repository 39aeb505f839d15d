/*
 * Applies a spectrum glitch to each video frame: the model's horizontalCurrent is passed to a
 * G3GPUImageSpectrum filter, the frame runs through gpuImage, and the result is drawn flipped
 * vertically. initModel restores the GlitchSpectrumEffectModel from saved JSON and builds the
 * filter at the video size. initView and onDraw both call initDefault, which rescales the
 * horizontal range to the video height, but only when that height has changed. The seek bar maps
 * its progress into minHorizontal..maxHorizontal, and onReset restores defaultHorizontal and
 * brings the seek bar and label back in line with it.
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
import g3.version2.effects.define.videoeffects.basic.model.GlitchSpectrumEffectModel
import g3.version2.saveproject.ManagerData
import g3.videoeditor.R
import g3.videoeditor.Video
import g3.videoeditor.activity.MainEditorActivity
import g3.videoeditor.util.AppUtil

import jp.co.cyberagent.android.gpuimage.glitchfliter.G3GPUImageSpectrum

class ItemGlitchSpectrumEffect(mainEditorActivity: MainEditorActivity, controllerEffects: ControllerEffects) :
    BaseGlitchBitmapTmpItemEffect(mainEditorActivity, controllerEffects) {
    /**
     * Last video height seen by initDefault. It starts at 0f, so the first call with any nonzero
     * height always goes through.
     */
    private var oldHeightView: Float = 0f
    private var seekBarHorizontal: SeekBar? = null
    private var txtPercentHorizontal: TextView? = null
    /**
     * Reading this has a side effect: when maxHorizontal still equals GlitchUtils.MAX_DEFAULT,
     * horizontalCurrent is first set to half of it. The getter returns horizontalCurrent, not a
     * maximum.
     */
    private val defaultMaxHorizontal: Float
        get() {
            if ((glitchEffectModel as GlitchSpectrumEffectModel).maxHorizontal == GlitchUtils.MAX_DEFAULT) {
                (glitchEffectModel as GlitchSpectrumEffectModel).horizontalCurrent =
                    (glitchEffectModel as GlitchSpectrumEffectModel).maxHorizontal / 2
            }
            return (glitchEffectModel as GlitchSpectrumEffectModel).horizontalCurrent
        }

    override fun getViewRoot(): View {
        return View.inflate(
            mainEditorActivity,
            R.layout.glitch_spectrum_effect_layout,
            null
        )
    }

    override fun initDataModel() {
        glitchEffectModel = GlitchSpectrumEffectModel()
    }

    override fun createNewItem(controllerVideoEffects: ControllerEffects): BaseItemEffect {
        return ItemGlitchSpectrumEffect(mainEditorActivity, controllerVideoEffects)
    }

    override fun getTagClass(): String {
        return "ItemGlitchSpectrumEffect"
    }

    /**
     * Rescales the horizontal range to the view height. The old defaultHorizontal, which is half
     * the old maximum, acts as the old scale. For example, old default 300 and height 1080 give
     * max 1080 and default 540, and a current value of 150 becomes 150*540/300 = 270.
     */
    override fun fillDataDefault(heightView: Float?) {
        super.fillDataDefault(heightView)
        if (heightView == null) return
        val heightFloat = heightView
        val glitchSpectrumModel = glitchEffectModel as GlitchSpectrumEffectModel?
        if (null == glitchSpectrumModel) return

        // SPECTRUM
        val oldMaxHorizontal: Float = glitchSpectrumModel.defaultHorizontal
        glitchSpectrumModel.maxHorizontal = heightFloat
        val tmpValue: Float = heightFloat / 2
        glitchSpectrumModel.defaultHorizontal = tmpValue
        glitchSpectrumModel.horizontalCurrent = glitchSpectrumModel.horizontalCurrent * tmpValue / oldMaxHorizontal
    }

    /**
     * On a new model reached from onDraw, fillDataDefault runs twice: once after initDataModel and
     * once for isFromDraw. After that, any attached seek bars overwrite speedCurrent and
     * horizontalCurrent with values derived from their progress.
     */
    override fun initDefault(isFromDraw: Boolean) {
        val heightView: Float = Video.widthHeightVideo.height.toFloat()
        // Only recompute when the video height has changed
        if (heightView == oldHeightView) return
        oldHeightView = heightView
        if (glitchEffectModel == null) {
            initDataModel()
            fillDataDefault(heightView)
        }
        if (isFromDraw) {
            fillDataDefault(heightView)
        }
        if (seekBarSpeed != null) {
            glitchEffectModel!!.speedCurrent = AppUtil.percentageToValueInRange(
                seekBarSpeed!!.progress,
                glitchEffectModel!!.min,
                glitchEffectModel!!.max,
                true
            )
        }

        //SPECTRUM
        if (seekBarHorizontal != null) {
            (glitchEffectModel as GlitchSpectrumEffectModel).horizontalCurrent =
                AppUtil.percentageToValueInRange(
                    seekBarHorizontal!!.progress,
                    (glitchEffectModel as GlitchSpectrumEffectModel).minHorizontal,
                    (glitchEffectModel as GlitchSpectrumEffectModel).maxHorizontal,
                    true
                )
        }
    }

    /**
     * Needs viewAdjust, so it runs after super.initView. It returns early unless the model is the
     * spectrum type.
     */
    private fun initSeekbarHorizontal() {
        if (glitchEffectModel !is GlitchSpectrumEffectModel) return
        seekBarHorizontal = viewAdjust?.findViewById(R.id.seekBarHorizontal)
        txtPercentHorizontal = viewAdjust?.findViewById(R.id.txtPercentHorizontal)
        if (seekBarHorizontal != null) {
            seekBarHorizontal!!.setOnSeekBarChangeListener(object : SeekBar.OnSeekBarChangeListener {
                override fun onProgressChanged(seekBar: SeekBar?, progress: Int, fromUser: Boolean) {
                    (glitchEffectModel as GlitchSpectrumEffectModel).horizontalCurrent =
                        AppUtil.percentageToValueInRange(
                            progress,
                            (glitchEffectModel as GlitchSpectrumEffectModel).minHorizontal,
                            (glitchEffectModel as GlitchSpectrumEffectModel).maxHorizontal,
                            true
                        )
                    txtPercentHorizontal?.setText(progress.toString())
                }

                override fun onStartTrackingTouch(seekBar: SeekBar?) {
                }

                // The preview replays only when the drag ends, not on every progress step.
                override fun onStopTrackingTouch(seekBar: SeekBar?) {
                    playPreview(this@ItemGlitchSpectrumEffect)
                }
            })
        }
        // Setting progress after the listener is attached fires onProgressChanged when the value
        // differs. That writes the percent-mapped value back into horizontalCurrent, so rounding
        // to an integer percent can shift it slightly.
        val value: Float = defaultMaxHorizontal
        val valueNew: Int = AppUtil.valueToPercentageInRange(
            value,
            (glitchEffectModel as GlitchSpectrumEffectModel).minHorizontal,
            (glitchEffectModel as GlitchSpectrumEffectModel).maxHorizontal
        )
        seekBarHorizontal?.progress = valueNew
    }

    override fun initView() {
        super.initView()
        // initDefault runs before the seek bar is looked up, so the first call leaves
        // horizontalCurrent alone unless a seek bar from an earlier setup is still held.
        initDefault(false)
        initSeekbarHorizontal()
    }

    override fun initModel() {
        val jsonData = itemEffectData.jsonObjectDataOfItem
        // With empty JSON the existing model is kept, and it may still be null until initDefault
        // creates one.
        if (jsonData.isNotEmpty()) {
            glitchEffectModel = ManagerData.buildGson().fromJson(
                jsonData, GlitchSpectrumEffectModel::class.java
            ) as GlitchSpectrumEffectModel
        }
        // The filter is sized to the video dimensions at this moment.
        filter = G3GPUImageSpectrum(
            Video.widthHeightVideo.width,
            Video.widthHeightVideo.height
        )
    }

    override fun onDraw(
        resource: Bitmap,
        canvasDraw: Canvas, canvasEffect: Canvas, indexFrame: Int, paint: Paint
    ) {
        initDefault(true)

        //SPECTRUM
        if (glitchEffectModel != null) {
            // Clears any state left on the shared paint by earlier draws.
            paint.reset()
            setTime(indexFrame)
            // The filter receives horizontalCurrent as its touch value.
            filter?.setTouchX((glitchEffectModel as GlitchSpectrumEffectModel).horizontalCurrent)
            filter?.setTouch()
            gpuImage?.setImage(resource)
            val flipBitmapMatrix = Matrix()
            // The translate is zero, so the matrix is only the scale below. A y scale of -1 about
            // the canvas center flips the image vertically: with height 1080 the pivot is 540, so
            // row 0 lands at 1080. The integer halving means an odd height such as 1081 also
            // pivots at 540.
            flipBitmapMatrix.setTranslate(0f, 0f)
            flipBitmapMatrix.postScale(
                1f, -1f, (canvasDraw.width / 2).toFloat(),
                (canvasDraw.height / 2).toFloat()
            )
            canvasDraw.drawBitmap(
                gpuImage!!.bitmapWithFilterApplied,
                flipBitmapMatrix, paint
            )
        }
    }

    override fun getTitleFunction(): String {
        // Besides returning the title, this records SPECTRUM as the effect type on itemEffectData.
        itemEffectData.typeDefineEffect = TypeGlitchEffect.SPECTRUM.toString()
        return mainEditorActivity.getString(R.string.glitch_spectrum_effect)
    }

    override fun onReset() {
        if (glitchEffectModel != null) {
            (glitchEffectModel as GlitchSpectrumEffectModel).horizontalCurrent =
                (glitchEffectModel as GlitchSpectrumEffectModel).defaultHorizontal
            // Setting the seek bar progress below fires its listener, which recomputes
            // horizontalCurrent from the integer percent. The value can end up slightly off
            // defaultHorizontal.
            val tmpPercent: Int = AppUtil.valueToPercentageInRange(
                (glitchEffectModel as GlitchSpectrumEffectModel).horizontalCurrent,
                (glitchEffectModel as GlitchSpectrumEffectModel).minHorizontal,
                (glitchEffectModel as GlitchSpectrumEffectModel).maxHorizontal
            )
            txtPercentHorizontal?.text = tmpPercent.toString()
            seekBarHorizontal?.progress = tmpPercent
        }
        // The base reset runs after the spectrum values are restored.
        super.onReset()
    }

    override fun release() {
        // The base release runs first, then the GPU image and the filter are freed. Calls on
        // gpuImage or filter after this point act on released objects.
        super.release()
        gpuImage?.deleteImage()
        filter?.destroy()
    }
}
