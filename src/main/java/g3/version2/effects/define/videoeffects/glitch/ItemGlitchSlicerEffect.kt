/*
 * Sets up the Slicer glitch filter for one effect item by restoring or creating a
 * GlitchSlicerEffectModel, building the filter at the video's size and deriving speed defaults
 * from a view height. No onDraw is defined here, so frame drawing is inherited from the base
 * class. release frees the image and filter after the base cleanup.
 */
package g3.version2.effects.define.videoeffects.glitch

import android.view.View

import g3.version2.effects.BaseItemEffect
import g3.version2.effects.ControllerEffects
import g3.version2.effects.define.videoeffects.basic.model.GlitchSlicerEffectModel
import g3.version2.saveproject.ManagerData
import g3.videoeditor.R
import g3.videoeditor.Video
import g3.videoeditor.activity.MainEditorActivity

import jp.co.cyberagent.android.gpuimage.glitchfliter.G3GPUImageSlicer

class ItemGlitchSlicerEffect(mainEditorActivity: MainEditorActivity,
                            controllerEffects: ControllerEffects)
    : BaseGlitchBitmapTmpItemEffect(mainEditorActivity, controllerEffects) {

    /**
     * Returns a new instance of the same effect tied to the given controller, not a copy of this
     * one.
     */
    override fun createNewItem(controllerVideoEffects: ControllerEffects): BaseItemEffect {
        val time = ItemGlitchSlicerEffect(mainEditorActivity, controllerVideoEffects)
        return time
    }

    /**
     * Sets max to the view height and the default speed to 0.04 of it (a tenth, times 0.4); a null
     * height or missing model changes nothing.
     */
    override fun fillDataDefault(heightView: Float?) {
        if (heightView != null) {
            val heightSeekbar = heightView
            if (glitchEffectModel != null) {
                val tmp = (glitchEffectModel as GlitchSlicerEffectModel).defaultSpeed
                (glitchEffectModel as GlitchSlicerEffectModel).max = heightSeekbar
                (glitchEffectModel as GlitchSlicerEffectModel).defaultSpeed = heightSeekbar / 10 * 0.4f
                // Rescale the current speed proportionally to the new default speed
                with(glitchEffectModel as GlitchSlicerEffectModel) {
                    // For example, a height of 100 gives a default of 4, so with an old default of
                    // 2 a current speed of 3 becomes 6.
                    speedCurrent = speedCurrent * (glitchEffectModel as GlitchSlicerEffectModel).defaultSpeed / tmp
                }
            }
        }
    }

    override fun initDataModel() {
      this.glitchEffectModel = GlitchSlicerEffectModel()
    }

    /**
     * When max still equals GlitchUtils.MAX_DEFAULT, the default is reset to max / 10 * 0.4, but
     * the seekbar receives the current speed.
     */
    override fun getDefaultValueSeekbarSpeed(): Float {
        if (glitchEffectModel!!.max == GlitchUtils.MAX_DEFAULT) {
            glitchEffectModel!!.defaultSpeed = glitchEffectModel!!.max / 10 * 0.4f
        }
        return glitchEffectModel!!.speedCurrent
    }

    override fun getViewRoot(): View = View.inflate(mainEditorActivity, R.layout.glitch_slicer_effect_layout, null)

    override fun getTitleFunction(): String {
        // Stores the Slicer type on the item data before returning the localized title.
        itemEffectData.typeDefineEffect = TypeGlitchEffect.SLICER.toString()
        return mainEditorActivity.getString(R.string.glitch_slicer_effect)
    }

    override fun getTagClass(): String = "ItemGlitchSlicerEffect"

    override fun initModel() {
        // The model is replaced from saved JSON only when that string is non-empty.
        if (itemEffectData.jsonObjectDataOfItem.isNotEmpty()) {
            glitchEffectModel = ManagerData.buildGson().fromJson<GlitchSlicerEffectModel>(itemEffectData.jsonObjectDataOfItem,
                    GlitchSlicerEffectModel::class.java) as GlitchSlicerEffectModel
        }
        // The filter is created anew at the video's width and height on every call.
        filter = G3GPUImageSlicer(Video.widthHeightVideo.width, Video.widthHeightVideo.height)
    }

    override fun release() {
        // Base cleanup runs first, then the gpuImage image and the filter are freed when present.
        super.release()
        gpuImage?.deleteImage()
        filter?.destroy()
    }

}
