/*
 * Drives the waves glitch, a GPU waves filter whose vertical touch value comes from a slider and
 * whose horizontal touch value is random on each frame; the filtered frame is drawn upside down.
 * initModel restores the model from saved JSON and creates the filter at the video size. initView
 * then binds the slider: its listener writes verticalCurrent, and releasing it starts a preview.
 * fillDataDefault rescales the model to the view height, onDraw renders each frame, onReset
 * returns to the default, and release frees the GPU image and the filter. glitchEffectModel is
 * cast to GlitchWavesEffectModel throughout, so any other model type, or null outside the checked
 * branches, throws.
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
import g3.version2.effects.define.videoeffects.basic.model.GlitchWavesEffectModel
import g3.version2.saveproject.ManagerData
import g3.videoeditor.R
import g3.videoeditor.Video
import g3.videoeditor.activity.MainEditorActivity
import g3.videoeditor.util.AppUtil

import jp.co.cyberagent.android.gpuimage.glitchfliter.G3GPUImageWaves

import kotlin.random.Random

class ItemGlitchWavesEffect(mainEditorActivity: MainEditorActivity, controllerEffects: ControllerEffects) :
    BaseGlitchBitmapTmpItemEffect(mainEditorActivity, controllerEffects) {
    /**
     * Bound in initSeekbarVertical and left null if the model is not a GlitchWavesEffectModel or
     * the layout lacks the view; the ?. calls in onReset then do nothing.
     */
    private var seekBarVertical :SeekBar?=null
    private var txtPercentVertical :TextView?=null
    /**
     * The listener is attached before the initial progress is set. That assignment therefore also
     * goes through onProgressChanged whenever it moves the slider, which re-derives
     * verticalCurrent from the integer percentage and fills the label.
     */
    private fun initSeekbarVertical(){
        if(glitchEffectModel is GlitchWavesEffectModel){
            seekBarVertical = (viewAdjust?.findViewById(R.id.seekBarVertical))

            txtPercentVertical = (viewAdjust?.findViewById(R.id.txtPercentVertical))
            seekBarVertical?.setOnSeekBarChangeListener(object :
                SeekBar.OnSeekBarChangeListener {
                override fun onProgressChanged(seekBar: SeekBar?, progress: Int, fromUser: Boolean) {
                    (glitchEffectModel as GlitchWavesEffectModel).verticalCurrent = AppUtil.percentageToValueInRange(
                        progress,
                        (glitchEffectModel as GlitchWavesEffectModel).minVertical,
                        (glitchEffectModel as GlitchWavesEffectModel).maxVertical,
                        true
                    )
                    txtPercentVertical?.text = progress.toString()
                }

                override fun onStartTrackingTouch(seekBar: SeekBar?) {
                }

                override fun onStopTrackingTouch(seekBar: SeekBar?) {
                    // The preview plays only when the finger lifts, not on every progress step.
                    playPreview(this@ItemGlitchWavesEffect)
                }

            })
            // The value that sets the initial slider position is verticalCurrent, not
            // defaultVertical.
            val defaultValueSeekbarSpeed = getDefaultValueSeekbarSpeed()
            // This is the inverse of the mapping in onProgressChanged, turning verticalCurrent
            // back into a slider position between minVertical and maxVertical.
            val valueToPercentageInRange = AppUtil.valueToPercentageInRange(
                defaultValueSeekbarSpeed,
                (glitchEffectModel as GlitchWavesEffectModel).minVertical,
                (glitchEffectModel as GlitchWavesEffectModel).maxVertical
            )
            seekBarVertical?.progress = valueToPercentageInRange
        }
    }

    override fun createNewItem(controllerVideoEffects: ControllerEffects): BaseItemEffect {
        return ItemGlitchWavesEffect(mainEditorActivity, controllerVideoEffects)
    }

    /**
     * Ties the vertical range to the view height: maxVertical becomes the height and
     * defaultVertical one twentieth of it, while verticalCurrent keeps its ratio to the default.
     * For example, an old default of 25, a current value of 50 and a height of 1000 give a default
     * of 50 and a current value of 100. Nothing changes when heightView or the model is null.
     */
    override fun fillDataDefault(heightView: Float?) {
        if (heightView!= null) {
            if (glitchEffectModel != null) {
                // Read before it is overwritten, because the old default is the divisor that
                // rescales verticalCurrent.
                val defaultVertical = (glitchEffectModel as GlitchWavesEffectModel).defaultVertical

                (glitchEffectModel as GlitchWavesEffectModel).maxVertical = heightView
                val f = heightView / 10 * 0.5f
                (glitchEffectModel as GlitchWavesEffectModel).defaultVertical = f
                (glitchEffectModel as GlitchWavesEffectModel).verticalCurrent =
                    (glitchEffectModel as GlitchWavesEffectModel).verticalCurrent * f / defaultVertical
            }
        }
    }

    /**
     * Returns verticalCurrent. As a side effect, when maxVertical equals GlitchUtils.MAX_DEFAULT,
     * defaultVertical is set to a twentieth of it.
     */
    override  fun getDefaultValueSeekbarSpeed(): Float {
        if ((glitchEffectModel as GlitchWavesEffectModel).maxVertical == GlitchUtils.MAX_DEFAULT
        ) {
            val f = (glitchEffectModel as GlitchWavesEffectModel).maxVertical / 10f * 0.5f
            (glitchEffectModel as GlitchWavesEffectModel).defaultVertical = f
        }
        return (glitchEffectModel as GlitchWavesEffectModel).verticalCurrent
    }

    override  fun getTagClass(): String {
        return "ItemGlitchWavesEffect"
    }

    override fun getTitleFunction(): String {
        // Side effect: records the WAVES type on the item data every time the title is requested.
        itemEffectData.typeDefineEffect = TypeGlitchEffect.WAVES.toString()
        return mainEditorActivity.getString(R.string.glitch_waves_effect)
    }

    override fun getViewRoot(): View {
        return View.inflate(mainEditorActivity,R.layout.glitch_waves_effect_layout,null)
    }


    override fun initDataModel() {
        glitchEffectModel = GlitchWavesEffectModel()
    }

    /**
     * Saved JSON, when non-empty, replaces the model made by initDataModel. The filter is created
     * anew on each call, sized to the current video width and height.
     */
    override fun initModel() {
        if (itemEffectData.jsonObjectDataOfItem.length > 0) {
            val jsonObjectDataOfItem = itemEffectData.jsonObjectDataOfItem
            glitchEffectModel =
                ManagerData.buildGson().fromJson(
                    jsonObjectDataOfItem,
                    GlitchWavesEffectModel::class.java
                ) as GlitchWavesEffectModel
        }

        filter = G3GPUImageWaves(
            Video.widthHeightVideo.width,
            Video.widthHeightVideo.height
        )

    }

    override fun initView() {
        super.initView()
        initSeekbarVertical()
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
            (filter as G3GPUImageWaves).setTouchY(
                (glitchEffectModel as GlitchWavesEffectModel).verticalCurrent
            )
            paint.reset()
            super.setTime(indexFrame)
            // A new value in 0..999 is drawn for every frame, so the horizontal touch position
            // changes between frames while the vertical one stays at the slider value.
            val i: Int = Random.nextInt(1000)
            (filter as G3GPUImageWaves).setTouchX(i.toFloat())
            if ((filter) != null) {
                filter?.setTouch()
            }
            if ((gpuImage) != null) {
                gpuImage?.setImage(resource)
            }
            // Mirror vertically around the canvas centre
            val m = Matrix()
            m.setTranslate(0f, 0f)
            val px = (canvasDraw.width / 2).toFloat()
            val py = (canvasDraw.height / 2).toFloat()
            // Scaling y by -1 about py maps y to 2·py − y; on a canvas 1080 high, row 0 lands at
            // 1080 and row 1080 at 0.
            m.postScale(1f, -1f, px, py)
            // Draws the filter output for the bitmap set above, not resource itself.
            canvasDraw.drawBitmap(this.gpuImage!!.bitmapWithFilterApplied, m, paint)
        }
    }

    /**
     * Puts verticalCurrent back to defaultVertical and moves the label and slider to match before
     * the base reset. With a null model nothing runs, including super.onReset.
     */
    override fun onReset() {
        if (glitchEffectModel != null) {
            (glitchEffectModel as GlitchWavesEffectModel).verticalCurrent =
                (glitchEffectModel as GlitchWavesEffectModel).defaultVertical
            val valueToPercentageInRange = AppUtil.valueToPercentageInRange(
                (glitchEffectModel as GlitchWavesEffectModel).verticalCurrent,
                (glitchEffectModel as GlitchWavesEffectModel).minVertical,
                (glitchEffectModel as GlitchWavesEffectModel).maxVertical
            )
            txtPercentVertical?.text = valueToPercentageInRange.toString()
            // Setting progress fires onProgressChanged when the value changes, which recomputes
            // verticalCurrent from the integer percentage.
            seekBarVertical?.progress = valueToPercentageInRange

            super.onReset()
        }
    }

    override fun release() {
        // The base release runs first; then the GPU image and the filter created in initModel are
        // freed.
        super.release()
        gpuImage?.deleteImage()
        filter?.destroy()
    }

}
