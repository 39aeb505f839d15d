/*
 * Adds a sine-wave glitch effect to the editor: a model with horizontal spread, vertical spread,
 * speed and direction drives a G3GPUImageSinwave filter that renders each frame. initDataModel or
 * initModel fills glitchEffectModel, from saved JSON when there is any, and initModel builds the
 * filter at the video's size. initView binds two seek bars and a direction radio group to that
 * model, and each change calls playPreview. onDraw copies the model into the filter for every
 * frame and draws the filtered bitmap, onReset puts the defaults back, and release frees the image
 * and the filter.
 */
package g3.version2.effects.define.videoeffects.glitch

import android.graphics.Bitmap
import android.graphics.Canvas
import android.graphics.Matrix
import android.graphics.Paint
import android.view.View
import android.widget.RadioButton
import android.widget.RadioGroup
import android.widget.SeekBar
import android.widget.TextView

import g3.version2.effects.BaseItemEffect
import g3.version2.effects.ControllerEffects
import g3.version2.effects.define.videoeffects.basic.model.GlitchSinewaveEffectModel
import g3.version2.saveproject.ManagerData
import g3.videoeditor.R
import g3.videoeditor.Video
import g3.videoeditor.activity.MainEditorActivity
import g3.videoeditor.util.AppUtil

import jp.co.cyberagent.android.gpuimage.glitchfliter.G3GPUImageSinwave

class ItemGlitchSinewaveEffect : BaseGlitchBitmapTmpItemEffect {

    /**
     * These view fields stay null until initView binds them, so onReset and the listeners use safe
     * calls and still work before the adjust view exists.
     */
    private var seekBarHorizontalSpread: SeekBar? = null
    private var seekBarVerticalSpread: SeekBar? = null
    private var txtPercentHorizontalSpread: TextView? = null
    private var txtPercentVerticalSpread: TextView? = null
    private var rdVertical: RadioButton? = null
    private var rdHorizontal: RadioButton? = null
    private var rdDirection: RadioGroup? = null

    constructor(
        mainEditorActivity: MainEditorActivity,
        controllerEffects: ControllerEffects
    ) : super(mainEditorActivity, controllerEffects)

    override fun fillDataDefault(heightView: Float?) {
        super.fillDataDefault(heightView)
    }

    override fun getViewRoot(): View {
        return View.inflate(mainEditorActivity, R.layout.glitch_sinewave_effect_layout, null)
    }


    /**
     * Returns the current horizontal spread, not a default. The side effect fires only when the
     * maximum is exactly 1: the default becomes 1 / 10 * 2 = 0.2. The caller then overwrites
     * defaultHorizontalSpread with the returned current value anyway.
     */
    private fun getDefaultValueSeekbarHorizontal(): Float {
        if ((glitchEffectModel as GlitchSinewaveEffectModel).maxHorizontalSpread == 1f) {
            val defaultHorizontalSpread =
                ((glitchEffectModel as GlitchSinewaveEffectModel).maxHorizontalSpread / 10) * 2f
            (glitchEffectModel as GlitchSinewaveEffectModel).defaultHorizontalSpread =
                defaultHorizontalSpread
        }
        return ((glitchEffectModel as GlitchSinewaveEffectModel).horizontalSpreadCurrent)
    }

    /**
     * Works like the horizontal version, with 100 as the trigger maximum: 100 / 10 * 2 = 20 is
     * stored as the default. The method still returns verticalSpreadCurrent.
     */
    private fun getDefaultValueSeekbarVertical(): Float {
        if ((glitchEffectModel as GlitchSinewaveEffectModel).maxVerticalSpread == 100f) {
            val defaultVerticalSpread =
                ((glitchEffectModel as GlitchSinewaveEffectModel).maxVerticalSpread / 10) * 2f
            (glitchEffectModel as GlitchSinewaveEffectModel).defaultVerticalSpread =
                defaultVerticalSpread
        }
        return ((glitchEffectModel as GlitchSinewaveEffectModel).verticalSpreadCurrent)
    }

    /**
     * When the speed maximum is exactly 0.5, the default speed becomes 0.5 / 2 = 0.25. The value
     * returned is always the current speed.
     */
    override fun getDefaultValueSeekbarSpeed(): Float {
        if (glitchEffectModel!!.max == 0.5f) {
            val defaultSpeed = glitchEffectModel!!.max / 2
            glitchEffectModel!!.defaultSpeed = defaultSpeed
        }
        return (glitchEffectModel!!.speedCurrent)
    }


    override fun getTagClass(): String {
        return "ItemGlitchSinewaveEffect"
    }

    /**
     * Besides giving the title, this tags itemEffectData with the SINE_WAVE type, so the type is
     * only recorded once the title is requested.
     */
    override fun getTitleFunction(): String {
        itemEffectData.typeDefineEffect = TypeGlitchEffect.SINE_WAVE.toString()
        return mainEditorActivity.getString(R.string.glitch_sinewave_effect)
    }

    override fun createNewItem(controllerVideoEffects: ControllerEffects): BaseItemEffect {
        return ItemGlitchSinewaveEffect(mainEditorActivity, controllerVideoEffects)
    }

    override fun initDataModel() {
        glitchEffectModel = GlitchSinewaveEffectModel()
    }

    override fun initDefault(isFromDraw: Boolean) {
        super.initDefault(isFromDraw)
    }

    /**
     * Non-empty saved JSON replaces the model from initDataModel, so a reopened project keeps its
     * spreads, speed and direction. Empty JSON keeps the existing model. The filter is rebuilt
     * every time, sized to Video.widthHeightVideo as it is at this moment.
     */
    override fun initModel() {
        if (itemEffectData.jsonObjectDataOfItem.length > 0) {
            val gson = ManagerData.buildGson()
            glitchEffectModel = gson.fromJson(
                itemEffectData.jsonObjectDataOfItem,
                GlitchSinewaveEffectModel::class.java
            )
        }
        filter = G3GPUImageSinwave(
            Video.widthHeightVideo.width,
            Video.widthHeightVideo.height
        )
    }

    /**
     * The order of the three calls decides which listener fires first. Each one needs viewAdjust
     * to find its views; if a view is missing, that control is skipped through the safe calls.
     */
    override fun initView() {
        super.initView()
        if (glitchEffectModel != null) {
            initSeekbarVerticalSpread()
            initSeekbarHorizontalSpread()
            initRadiobuttonDirection()
        }
    }

    /**
     * The listener is attached before setProgress. If the new progress differs from the bar's
     * current one, the listener runs at once: it turns the integer percentage back into
     * horizontalSpreadCurrent through AppUtil, between the model's min and max, and it updates the
     * label and the preview.
     */
    private fun initSeekbarHorizontalSpread() {
        if (glitchEffectModel is GlitchSinewaveEffectModel) {
            seekBarHorizontalSpread = viewAdjust?.findViewById(R.id.seekBarHorizontalSpread)
            txtPercentHorizontalSpread = viewAdjust?.findViewById(R.id.txtPercentHorizontalSpread)
            seekBarHorizontalSpread?.setOnSeekBarChangeListener(object :
                SeekBar.OnSeekBarChangeListener {
                override fun onProgressChanged(seekBar: SeekBar?, progress: Int, fromUser: Boolean) {
                    (glitchEffectModel as GlitchSinewaveEffectModel).horizontalSpreadCurrent =
                        AppUtil.percentageToValueInRange(
                            progress,
                            (glitchEffectModel as GlitchSinewaveEffectModel).minHorizontalSpread,
                            (glitchEffectModel as GlitchSinewaveEffectModel).maxHorizontalSpread,
                            true
                        )
                    txtPercentHorizontalSpread?.text = progress.toString()
                    playPreview(this@ItemGlitchSinewaveEffect)
                }

                override fun onStartTrackingTouch(seekBar: SeekBar?) {
                }

                override fun onStopTrackingTouch(seekBar: SeekBar?) {
                }
            })
            // Whatever current value the model holds now becomes the default that onReset returns
            // to.
            val defaultValue = getDefaultValueSeekbarHorizontal()
            (glitchEffectModel as GlitchSinewaveEffectModel).defaultHorizontalSpread = defaultValue
            val percentageValue = AppUtil.valueToPercentageInRange(
                defaultValue,
                (glitchEffectModel as GlitchSinewaveEffectModel).minHorizontalSpread,
                (glitchEffectModel as GlitchSinewaveEffectModel).maxHorizontalSpread
            )
            seekBarHorizontalSpread?.setProgress(percentageValue)
        }
    }

    /**
     * Same flow as the horizontal bar, but for minVerticalSpread to maxVerticalSpread and
     * verticalSpreadCurrent.
     */
    private fun initSeekbarVerticalSpread() {
        if (glitchEffectModel is GlitchSinewaveEffectModel) {
            seekBarVerticalSpread = viewAdjust?.findViewById(R.id.seekBarVerticalSpread)
            txtPercentVerticalSpread = viewAdjust?.findViewById(R.id.txtPercentVerticalSpread)
            seekBarVerticalSpread?.setOnSeekBarChangeListener(object :
                SeekBar.OnSeekBarChangeListener {
                override fun onProgressChanged(seekBar: SeekBar?, progress: Int, fromUser: Boolean) {
                    (glitchEffectModel as GlitchSinewaveEffectModel).verticalSpreadCurrent =
                        AppUtil.percentageToValueInRange(
                            progress,
                            (glitchEffectModel as GlitchSinewaveEffectModel).minVerticalSpread,
                            (glitchEffectModel as GlitchSinewaveEffectModel).maxVerticalSpread,
                            true
                        )
                    txtPercentVerticalSpread?.text = progress.toString()
                    playPreview(this@ItemGlitchSinewaveEffect)
                }

                override fun onStartTrackingTouch(seekBar: SeekBar?) {
                }

                override fun onStopTrackingTouch(seekBar: SeekBar?) {
                }
            })
            val defaultValue = getDefaultValueSeekbarVertical()
            (glitchEffectModel as GlitchSinewaveEffectModel).defaultVerticalSpread = defaultValue
            val percentageValue = AppUtil.valueToPercentageInRange(
                defaultValue,
                (glitchEffectModel as GlitchSinewaveEffectModel).minVerticalSpread,
                (glitchEffectModel as GlitchSinewaveEffectModel).maxVerticalSpread
            )
            seekBarVerticalSpread?.setProgress(percentageValue)
        }
    }

    /**
     * The direction comes only from rdVertical.isChecked, so any checked id other than rdVertical
     * counts as horizontal. Each change is written to both the filter and the model before the
     * preview plays.
     */
    private fun initRadiobuttonDirection() {
        rdDirection = viewAdjust?.findViewById(R.id.switchVerticalHorizontal)
        rdVertical = viewAdjust?.findViewById(R.id.rdVertical)
        rdHorizontal = viewAdjust?.findViewById(R.id.rdHorizontal)
        rdDirection?.let { radioGroup ->
            radioGroup.setOnCheckedChangeListener { group, checkedId ->
                if (glitchEffectModel is GlitchSinewaveEffectModel) {
                    if (rdVertical != null) {
                        if (rdVertical!!.isChecked) {
                            (filter as G3GPUImageSinwave).setDirection(true)
                            (glitchEffectModel as GlitchSinewaveEffectModel).isVertical = true
                        } else {
                            (filter as G3GPUImageSinwave).setDirection(false)
                            (glitchEffectModel as GlitchSinewaveEffectModel).isVertical = false
                        }
                        playPreview(this)
                    }
                }
            }
        }
        // check is called after the listener is set, so when the restored direction changes the
        // checked button, the listener pushes it into the filter right away.
        if ((glitchEffectModel as GlitchSinewaveEffectModel).isVertical) {
            rdDirection?.check(R.id.rdVertical)
        } else {
            rdDirection?.check(R.id.rdHorizontal)
        }
    }

    /**
     * initDefault(true) runs on every frame before the model is read. All filter settings are
     * applied before the image is set and the filtered bitmap is read, so each frame renders with
     * its own spread, time and speed.
     */
    override fun onDraw(
        resource: Bitmap,
        canvasDraw: Canvas,
        canvasEffect: Canvas,
        indexFrame: Int,
        paint: Paint
    ) {

        initDefault(true)
        if (glitchEffectModel != null) {
            // This clears any state an earlier draw left on the shared paint.
            paint.reset()
            (filter as G3GPUImageSinwave).changeVerticalSpread((glitchEffectModel as GlitchSinewaveEffectModel).verticalSpreadCurrent)
            (filter as G3GPUImageSinwave).changeHorizontalSpread((glitchEffectModel as GlitchSinewaveEffectModel).horizontalSpreadCurrent)
            // The frame index goes to the base class's time handling, which presumably drives the
            // wave's phase for this frame.
            super.setTime(indexFrame)
            (filter as G3GPUImageSinwave).changeSpeed(glitchEffectModel!!.speedCurrent)
            filter?.setTouch()
            if (gpuImage != null) {
                gpuImage!!.setImage(resource)
            }
            // Scaling by (1, -1) about the canvas centre mirrors the image top to bottom. With a
            // 1080-high canvas the pivot is 540, so row 0 lands at 1080 and row 1080 lands at 0.
            // The translate of (0, 0) leaves the matrix unchanged.
            val matrix = Matrix()
            matrix.setTranslate(0f, 0f)
            matrix.postScale(1f, -1f, (canvasDraw.width / 2).toFloat(), (canvasDraw.height / 2).toFloat())
            canvasDraw.drawBitmap(
                gpuImage!!.bitmapWithFilterApplied,
                matrix,
                paint
            )
        }
    }

    /**
     * Each spread is set back to its stored default and turned into a percentage for the label and
     * the bar. Setting the bar's progress can fire its listener again, which recomputes the value
     * from that percentage and plays the preview.
     */
    override fun onReset() {
        if (glitchEffectModel != null) {
            //reset vertical seekbar
            (glitchEffectModel as GlitchSinewaveEffectModel).verticalSpreadCurrent =
                (glitchEffectModel as GlitchSinewaveEffectModel).defaultVerticalSpread
            val seekBarVerticalValueCurrent =
                (glitchEffectModel as GlitchSinewaveEffectModel).verticalSpreadCurrent
            val percentValueFromSeekbarVertical =
                AppUtil.valueToPercentageInRange(seekBarVerticalValueCurrent,
                    (glitchEffectModel as GlitchSinewaveEffectModel).minVerticalSpread,
                    (glitchEffectModel as GlitchSinewaveEffectModel).maxVerticalSpread)
            txtPercentVerticalSpread?.text = percentValueFromSeekbarVertical.toString()
            seekBarVerticalSpread?.let { seekBar ->
                seekBar.progress = percentValueFromSeekbarVertical
            }
            //reset horizontal seekbar
            (glitchEffectModel as GlitchSinewaveEffectModel).horizontalSpreadCurrent =
                (glitchEffectModel as GlitchSinewaveEffectModel).defaultHorizontalSpread
            val seekBarHorizontalValueCurrent =
                (glitchEffectModel as GlitchSinewaveEffectModel).horizontalSpreadCurrent
            val percentValueFromSeekbarHorizontal =
                AppUtil.valueToPercentageInRange(seekBarHorizontalValueCurrent,
                    (glitchEffectModel as GlitchSinewaveEffectModel).minHorizontalSpread,
                    (glitchEffectModel as GlitchSinewaveEffectModel).maxHorizontalSpread)
            txtPercentHorizontalSpread?.text = percentValueFromSeekbarHorizontal.toString()
            seekBarHorizontalSpread?.let { seekBar ->
                seekBar.progress = percentValueFromSeekbarHorizontal
            }
            //reset radiobutton
            (glitchEffectModel as GlitchSinewaveEffectModel).isVertical = true
            rdVertical?.isChecked = true
            rdHorizontal?.isChecked = false

        }
        // The base reset runs last, after this class's fields already hold their defaults.
        super.onReset()
    }


    /**
     * The base release runs first. After it, the GPU image is deleted and the filter destroyed, so
     * this item must not be drawn again.
     */
    override fun release() {
        super.release()
        gpuImage?.let {
            it.deleteImage()
        }
        filter?.destroy()
    }
}
