/*
 * Adds a bling-style video effect item that keeps a single-color model, saving it to and restoring
 * it from the item's JSON data. newItem builds a fresh instance, gives it any saved data and runs
 * init, which rebuilds the model and inflates the adjust panel. It then registers the instance
 * with the effects controller and the timeline, whose callbacks store the frame range and start a
 * preview. Beyond the base draw, onDraw only resets the shared paint and turns on anti-aliasing
 * and dithering.
 */
package g3.version2.effects.define.videoeffects.bling

import android.graphics.Bitmap
import android.graphics.Canvas
import android.graphics.Paint
import android.view.View

import g3.version2.effects.BaseBitmapTmpItemEffect
import g3.version2.effects.BaseItemEffect
import g3.version2.effects.ControllerEffects
import g3.version2.effects.define.videoeffects.bling.model.TestBlingEffectModel
import g3.version2.other.ManagerCustomViewItemInTimeLine
import g3.version2.saveproject.ManagerData
import g3.version2.saveproject.itemData.ItemEffectData
import g3.videoeditor.R
import g3.videoeditor.activity.MainEditorActivity
import g3.videoeditor.ease.Ease
import g3.videoeditor.ease.EasingInterpolator

class ItemTestBlingEffect(
    mainEditorActivity: MainEditorActivity,
    controllerEffects: ControllerEffects
) : BaseBitmapTmpItemEffect(
    mainEditorActivity,
    controllerEffects
) {

    var easingInterpolator: EasingInterpolator? = null
    /**
     * Starts as the default model. init replaces it with the one decoded from saved JSON, and
     * makeJsonObjectDataOfItem writes it back, so the color survives a save and reload.
     */
    private var testBlingEffect = TestBlingEffectModel()

    override fun init() {
        setTag("ItemTestBlingEffect")
        itemEffectData.title = mainEditorActivity.getString(R.string.body_effects_body_sinking)

        easingInterpolator = EasingInterpolator(Ease.LINEAR)
        itemEffectData.isDraw = true

        // An empty JSON string means there is no saved state, so the default model with its black
        // color is kept.
        if (itemEffectData.jsonObjectDataOfItem.isNotEmpty()) {
            val json = itemEffectData.jsonObjectDataOfItem
            testBlingEffect = ManagerData.buildGson().fromJson(json, TestBlingEffectModel::class.java)
        }

        onCreateView()
    }

    override fun makeJsonObjectDataOfItem(): String {
        val json = ManagerData.buildGson().toJson(testBlingEffect)
        return json
    }

    override fun newItem(
        mainEditorActivity: MainEditorActivity,
        controllerVideoEffects: ControllerEffects,
        managerCustomViewItemInTimeLine: ManagerCustomViewItemInTimeLine,
        itemEffectData: ItemEffectData?,
        onAddSuccess: () -> Unit
    ) {
        val itemEffect = ItemTestBlingEffect(mainEditorActivity, controllerVideoEffects)

        // Saved data has to be attached before init, because init reads jsonObjectDataOfItem from
        // it.
        itemEffectData?.let {
            itemEffect.setItemEffectData(it)
        }
        itemEffect.init()

        // Only a fresh item, not one rebuilt from cache, calls removeItemEffectLast and becomes
        // the effect shown in the preview panel.
        if (!itemEffect.itemEffectData.isReloadFromCache) {
            removeItemEffectLast()

            //Show preview panel
            mainEditorActivity.managerEffects?.keyEffectPreview = itemEffect.itemEffectData.keyInHasMap
        }
        controllerVideoEffects.addItemEffect(itemEffect as BaseItemEffect)

        // The two-argument callback stores the frame range chosen on the timeline and asks the
        // controller to update the item. The other callback previews fresh items and then reports
        // success to the caller.
        managerCustomViewItemInTimeLine.addItemEffect((itemEffect as BaseItemEffect), { startIndexFrame, endIndexFrame ->
            itemEffect.itemEffectData.startIndexFrame = startIndexFrame
            itemEffect.itemEffectData.endIndexFrame = endIndexFrame

            controllerVideoEffects.updateIndexFrameForItem(itemEffect)

        }, {
            if (!itemEffect.itemEffectData.isReloadFromCache) {
                playPreview(itemEffect)
            }
            onAddSuccess.invoke()
        })
    }

    fun onCreateView() {
        viewAdjust = View.inflate(mainEditorActivity, R.layout.adjust_body_effects_body_sinking, null)
    }


    override fun onDraw(resource: Bitmap, canvasDraw: Canvas, canvasEffect: Canvas, indexFrame: Int, paint: Paint) {
        super.onDraw(resource, canvasDraw, canvasEffect, indexFrame, paint)

        // Clearing the shared paint first keeps settings left by earlier drawing out of this
        // item's flags.
        paint.reset()
        paint.let {
            it.isAntiAlias = true
        }

        paint.isAntiAlias = true
        paint.isDither = true
    }

    /**
     * Only the base reset and a preview replay happen here; the color model is left unchanged.
     */
    override fun onReset() {
        super.onReset()
        playPreview(this)
    }
}
