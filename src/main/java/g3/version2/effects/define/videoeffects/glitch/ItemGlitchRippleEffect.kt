/*
 * Implements the ripple glitch effect, which has no controls of its own beyond those of
 * BaseGlitchBitmapTmpItemEffect, which supplies drawing and the shared controls. initModel
 * restores a GlitchRippleEffectModel from saved JSON when there is any and builds a
 * G3GPUImageRipple filter at the current video size. The class otherwise only supplies its layout,
 * title, tag and cleanup.
 */
package g3.version2.effects.define.videoeffects.glitch

import android.view.View

import g3.version2.effects.BaseItemEffect
import g3.version2.effects.ControllerEffects
import g3.version2.effects.define.videoeffects.basic.model.GlitchRippleEffectModel
import g3.version2.saveproject.ManagerData
import g3.videoeditor.R
import g3.videoeditor.Video
import g3.videoeditor.activity.MainEditorActivity

import jp.co.cyberagent.android.gpuimage.glitchfliter.G3GPUImageRipple

class ItemGlitchRippleEffect(
    pMainEditorActivity: MainEditorActivity,
    pController: ControllerEffects
) :
    BaseGlitchBitmapTmpItemEffect(pMainEditorActivity, pController) {

    override fun createNewItem(controllerVideoEffects: ControllerEffects): BaseItemEffect {
        return ItemGlitchRippleEffect(mainEditorActivity, controllerVideoEffects)
    }

    override fun initDataModel() {
        glitchEffectModel = GlitchRippleEffectModel()
    }

    override fun initModel() {
        // An empty saved string keeps the model already present, such as one from initDataModel.
        if (itemEffectData.jsonObjectDataOfItem.length > 0) {
            glitchEffectModel = ManagerData.buildGson().fromJson(
                itemEffectData.jsonObjectDataOfItem,
                GlitchRippleEffectModel::class.java
            ) as GlitchRippleEffectModel
        }
        filter = G3GPUImageRipple(
            Video.widthHeightVideo.width,
            Video.widthHeightVideo.height
        )
    }

    override fun getViewRoot(): View {
        return View.inflate(mainEditorActivity, R.layout.glitch_ripple_effect_layout, null)
    }


    /**
     * Requesting the title also stamps itemEffectData with the RIPPLE type.
     */
    override fun getTitleFunction(): String {
        itemEffectData.apply {
            typeDefineEffect = TypeGlitchEffect.RIPPLE.toString()
        }
        return mainEditorActivity.getString(R.string.glitch_ripple_effect)
    }

    override fun getTagClass(): String {
        return "ItemGlitchRippleEffect"
    }


    override fun release() {
        // Base cleanup runs first, then the GPU image and filter are freed.
        super.release()
        gpuImage?.deleteImage()
        filter?.destroy()
    }
}
