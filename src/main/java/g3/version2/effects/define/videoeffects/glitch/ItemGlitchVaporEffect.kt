/*
 * Defines the vapor glitch item. Its model is restored from saved JSON or created fresh, a vapor
 * GPU filter is built at the video size, and a layout is inflated as its settings view. The speed
 * bounds follow a height passed to fillDataDefault: the default speed is kept at 7% of the
 * maximum, and the current speed is rescaled to match.
 */
package g3.version2.effects.define.videoeffects.glitch

import android.view.View

import g3.version2.effects.BaseItemEffect
import g3.version2.effects.ControllerEffects
import g3.version2.effects.define.videoeffects.basic.model.GlitchVaporEffectModel
import g3.version2.saveproject.ManagerData
import g3.videoeditor.R
import g3.videoeditor.Video
import g3.videoeditor.activity.MainEditorActivity

import jp.co.cyberagent.android.gpuimage.glitchfliter.G3GPUImageVapor

class ItemGlitchVaporEffect(mainEditorActivity: MainEditorActivity, controllerEffects: ControllerEffects) :
    BaseGlitchBitmapTmpItemEffect(mainEditorActivity, controllerEffects) {
    override fun initModel()
    {
        // Only a non-empty saved string replaces the model; the filter is created either way.
        if (itemEffectData!!.jsonObjectDataOfItem.length > 0) {
            val jsonString = itemEffectData!!.jsonObjectDataOfItem
            glitchEffectModel =
                ManagerData.buildGson().fromJson(jsonString, GlitchVaporEffectModel::class.java) as GlitchVaporEffectModel
        }
        filter =
            G3GPUImageVapor(Video.widthHeightVideo!!.width, Video.widthHeightVideo!!.height)
    }

    override fun getDefaultValueSeekbarSpeed(): Float {
            // The default is set to 7% of max only while max still equals GlitchUtils.MAX_DEFAULT.
            // The returned value is speedCurrent, not that default.
            if (glitchEffectModel!!.max == GlitchUtils.MAX_DEFAULT) {
                glitchEffectModel!!.defaultSpeed = glitchEffectModel!!.max / 10 * 0.7f
            }
            return glitchEffectModel!!.speedCurrent
        }

    override fun getViewRoot(): View {
        return View.inflate(mainEditorActivity, R.layout.glitch_vapor_effect_layout, null)
    }

    override fun getTagClass(): String {
        return "ItemGlitchVaporEffect"
    }

    override fun fillDataDefault(heightView: Float?) {
        // Does nothing unless both a height and a model exist.
        if (heightView != null) {
            if (glitchEffectModel != null) {
                val oldDefaultSpeed = (glitchEffectModel as GlitchVaporEffectModel).defaultSpeed
                (glitchEffectModel as GlitchVaporEffectModel).max = heightView
                // For example, a height of 2000 with an old default of 70 gives a default of 140,
                // so a current speed of 35 becomes 70.
                val defaultSpeed: Float = heightView / 10 * 0.7f
                (glitchEffectModel as GlitchVaporEffectModel).defaultSpeed = defaultSpeed
                // Keep the current speed proportional to the new default
                (glitchEffectModel as GlitchVaporEffectModel).speedCurrent =
                    (glitchEffectModel as GlitchVaporEffectModel).speedCurrent * defaultSpeed / oldDefaultSpeed
            }
        }
    }


    override fun initDataModel() {
        glitchEffectModel = GlitchVaporEffectModel()
    }

    override fun createNewItem(controllerVideoEffects: ControllerEffects): BaseItemEffect {
        return ItemGlitchVaporEffect(mainEditorActivity, controllerVideoEffects)
    }

    override fun getTitleFunction(): String {
        // Requesting the title also tags the item data with the VAPOR type.
        itemEffectData!!.typeDefineEffect = TypeGlitchEffect.VAPOR.toString()
        return mainEditorActivity.getString(R.string.glitch_vapor_effect)
    }
    override fun release() {
        super.release()
        gpuImage?.deleteImage()
        filter?.destroy()
    }
}
