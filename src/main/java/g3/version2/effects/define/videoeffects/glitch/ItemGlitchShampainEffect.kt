/*
 * Runs video frames through the Shampain glitch filter for one effect item, feeding the model's
 * current speed to the filter as its touch X. initDataModel or initModel supplies the
 * GlitchShampainEffectModel, and initModel also builds the filter at the video's width and height.
 * fillDataDefault derives max and the default speed from a view height and rescales the current
 * speed to match. onDraw filters each frame and paints the result, and release frees the image and
 * filter after the base class cleanup.
 */
package g3.version2.effects.define.videoeffects.glitch

import android.graphics.Bitmap
import android.graphics.Canvas
import android.graphics.Paint
import android.view.View

import g3.version2.effects.BaseItemEffect
import g3.version2.effects.ControllerEffects
import g3.version2.effects.define.videoeffects.basic.model.GlitchShampainEffectModel
import g3.version2.saveproject.ManagerData
import g3.videoeditor.R
import g3.videoeditor.Video
import g3.videoeditor.activity.MainEditorActivity

import jp.co.cyberagent.android.gpuimage.glitchfliter.G3GPUImageShampain

class ItemGlitchShampainEffect(mainEditorActivity: MainEditorActivity,
                            controllerEffects: ControllerEffects)
    : BaseGlitchBitmapTmpItemEffect(mainEditorActivity, controllerEffects) {

    /**
     * Returns a new instance of the same effect tied to the given controller, not a copy of this
     * one.
     */
    override fun createNewItem(controllerVideoEffects: ControllerEffects): BaseItemEffect {
        val time = ItemGlitchShampainEffect(mainEditorActivity, controllerVideoEffects)
        return time
    }

    /**
     * Sets max to the view height and the default speed to a tenth of it; a null height or missing
     * model leaves everything unchanged.
     */
    override fun fillDataDefault(heightView: Float?) {
        if (heightView != null) {
            val heightSeekbar = heightView
            if (glitchEffectModel != null) {
                val tmp = (glitchEffectModel as GlitchShampainEffectModel).defaultSpeed
                (glitchEffectModel as GlitchShampainEffectModel).max = heightSeekbar
                (glitchEffectModel as GlitchShampainEffectModel).defaultSpeed = heightSeekbar / 10
                // Rescale the current speed proportionally to the new default speed
                with(glitchEffectModel as GlitchShampainEffectModel) {
                    // For example, an old default of 5 and a height of 100 give a new default of
                    // 10, so a current speed of 5 becomes 10.
                    speedCurrent = speedCurrent * (glitchEffectModel as GlitchShampainEffectModel).defaultSpeed / tmp
                }
            }
        }
    }

    override fun initDataModel() {
      this.glitchEffectModel = GlitchShampainEffectModel()
    }

    /**
     * When max still equals GlitchUtils.MAX_DEFAULT, the default is recomputed as max / 10, but
     * the value returned to the seekbar is the current speed, not that default.
     */
    override fun getDefaultValueSeekbarSpeed(): Float {
        if (glitchEffectModel!!.max == GlitchUtils.MAX_DEFAULT) {
            glitchEffectModel!!.defaultSpeed = glitchEffectModel!!.max / 10
        }
        return glitchEffectModel!!.speedCurrent
    }

    override fun getViewRoot(): View = View.inflate(mainEditorActivity, R.layout.glitch_shampain_effect_layout, null)

    override fun getTitleFunction(): String {
        // Records the effect type on the item data as a side effect before returning the localized
        // title.
        itemEffectData.typeDefineEffect = TypeGlitchEffect.SHAM_PAIN.toString()
        return mainEditorActivity.getString(R.string.glitch_shampain_effect)
    }

    override fun getTagClass(): String = "ItemGlitchShampainEffect"

    override fun initModel() {
        // Saved JSON replaces the model only when it is present; otherwise the existing model is
        // kept.
        if (itemEffectData.jsonObjectDataOfItem.isNotEmpty()) {
            glitchEffectModel = ManagerData.buildGson().fromJson<GlitchShampainEffectModel>(itemEffectData.jsonObjectDataOfItem,
                    GlitchShampainEffectModel::class.java) as GlitchShampainEffectModel
        }
        filter = G3GPUImageShampain(Video.widthHeightVideo.width, Video.widthHeightVideo.height)
    }

    override fun onDraw(resource: Bitmap, canvasDraw: Canvas, canvasEffect: Canvas, indexFrame: Int, paint: Paint) {
        initDefault(true)
        if (glitchEffectModel != null) {
            paint.reset()
            setTime(indexFrame)
            // setTouchX is called before setTouch, and both run before the frame is handed to
            // gpuImage, whose filtered bitmap is drawn at the canvas origin.
            this.filter?.setTouchX(glitchEffectModel!!.speedCurrent)
            this.filter?.setTouch()
            gpuImage?.setImage(resource)
            canvasDraw.drawBitmap(gpuImage!!.bitmapWithFilterApplied, 0f, 0f, paint)
        }
    }

    override fun release() {
        // Base cleanup runs first, then the image held by gpuImage is deleted and the filter
        // destroyed; each call is skipped when its object is null.
        super.release()
        gpuImage?.deleteImage()
        filter?.destroy()
    }

}
