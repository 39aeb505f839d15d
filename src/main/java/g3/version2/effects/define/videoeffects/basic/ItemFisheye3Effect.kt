/*
 * Defines an effect item whose settings are a BasicFisheye3Model stored as JSON inside its
 * ItemEffectData. init restores that model from saved JSON when present, sets an ease-out-expo
 * interpolator and inflates its adjust layout. newItem acts as a factory: it builds a separate
 * instance, runs init, and registers it with the effect controller and the timeline.
 * makeJsonObjectDataOfItem writes the model back out for saving.
 */
package g3.version2.effects.define.videoeffects.basic

import android.graphics.Bitmap
import android.graphics.Canvas
import android.graphics.Paint
import android.view.View

import g3.version2.effects.BaseItemEffect
import g3.version2.effects.ControllerEffects
import g3.version2.effects.define.videoeffects.basic.model.BasicFisheye3Model
import g3.version2.other.ManagerCustomViewItemInTimeLine
import g3.version2.saveproject.ManagerData
import g3.version2.saveproject.itemData.ItemEffectData
import g3.videoeditor.R
import g3.videoeditor.activity.MainEditorActivity
import g3.videoeditor.ease.Ease
import g3.videoeditor.ease.EasingInterpolator

import jp.co.cyberagent.android.gpuimage.GPUImage
import jp.co.cyberagent.android.gpuimage.filter.GPUImageBulgeDistortionFilter

class ItemFisheye3Effect(mainEditorActivity: MainEditorActivity, controllerEffects: ControllerEffects) :
    BaseItemEffect(mainEditorActivity, controllerEffects) {
    /**
     * Replaced entirely by the decoded object in init when saved JSON exists, so defaults apply
     * only to new items.
     */
    var basicFisheye3Model: BasicFisheye3Model = BasicFisheye3Model()
    private var easingInterpolator: EasingInterpolator? = null
    private var gpuImageBulgeDistortionFilter: GPUImageBulgeDistortionFilter? = null
    private var gpuImage: GPUImage? = null

    fun getEasingInterpolator(): EasingInterpolator? {
        return easingInterpolator
    }

    fun setEasingInterpolator(easingInterpolator: EasingInterpolator?) {
        this.easingInterpolator = easingInterpolator
    }

    override fun init() {
        itemEffectData.title = mainEditorActivity.getString(R.string.basic_white_out)
        easingInterpolator = EasingInterpolator(Ease.EASE_OUT_EXPO)
        itemEffectData.isDraw = true
        // An empty string means a new item, so there is nothing to decode.
        if (itemEffectData.jsonObjectDataOfItem.length > 0) {
            val jsonObjectDataOfItem = itemEffectData.jsonObjectDataOfItem
            basicFisheye3Model = ManagerData.buildGson()
                .fromJson(jsonObjectDataOfItem, BasicFisheye3Model::class.java)
        }
        viewAdjust = View.inflate(mainEditorActivity, R.layout.adjust_fish_eye_basic, null)
    }

    override fun makeJsonObjectDataOfItem(): String {
        return ManagerData.buildGson().toJson(basicFisheye3Model)
    }

    override fun newItem(
        mainEditorActivity: MainEditorActivity,
        controllerVideoEffects: ControllerEffects,
        managerCustomViewItemInTimeLine: ManagerCustomViewItemInTimeLine,
        itemEffectData: ItemEffectData?,
        onAddSuccess: () -> Unit
    ) {
        // The new instance is configured and registered, not this one; passed data replaces its
        // defaults before init reads it.
        val itemEffect = ItemFisheye3Effect(mainEditorActivity, controllerVideoEffects)
        itemEffectData?.let { itemEffect.itemEffectData = itemEffectData }
        itemEffect.init()
        // Restored items keep the existing effects and the current preview key.
        if (!itemEffect.itemEffectData.isReloadFromCache) {
            removeItemEffectLast()
            mainEditorActivity.managerEffects?.keyEffectPreview = itemEffect.itemEffectData.keyInHasMap
        }
        controllerVideoEffects.addItemEffect(itemEffect)
        managerCustomViewItemInTimeLine.addItemEffect(
            itemEffect,
            { startIndexFrame, endIndexFrame ->
                itemEffect.itemEffectData.startIndexFrame = startIndexFrame
                itemEffect.itemEffectData.endIndexFrame = endIndexFrame
                controllerVideoEffects.updateIndexFrameForItem(itemEffect)
            },
            {
                if (!itemEffect.itemEffectData.isReloadFromCache) playPreview(itemEffect)
                onAddSuccess.invoke()
            })
    }

    override fun onDraw(resource: Bitmap, canvasDraw: Canvas, canvasEffect: Canvas, indexFrame: Int, paint: Paint) {
    }

    /**
     * The base reset runs first so the preview starts from the reset state.
     */
    override fun onReset() {
        super.onReset()
        playPreview(this)
    }

}
