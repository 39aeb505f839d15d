/*
 * Defines a video effect that draws nothing beyond the base bitmap effect, apart from leaving the
 * shared Paint reset with anti-alias and dither on. newItem builds a fresh instance and init
 * restores its settings model from the item's saved JSON and inflates its adjust panel. The
 * instance is then registered with the effect controller and the timeline, whose callbacks keep
 * its frame range in sync and start the preview. makeJsonObjectDataOfItem writes the same model
 * back, so saving and init form a round trip.
 */
package g3.version2.effects.define.videoeffects.dark

import android.graphics.Bitmap
import android.graphics.Canvas
import android.graphics.Paint
import android.view.View

import g3.version2.effects.BaseBitmapTmpItemEffect
import g3.version2.effects.ControllerEffects
import g3.version2.effects.define.videoeffects.dark.model.TestDarkEffectModel
import g3.version2.other.ManagerCustomViewItemInTimeLine
import g3.version2.saveproject.ManagerData
import g3.version2.saveproject.itemData.ItemEffectData
import g3.videoeditor.R
import g3.videoeditor.activity.MainEditorActivity
import g3.videoeditor.ease.Ease
import g3.videoeditor.ease.EasingInterpolator

class ItemTestDarkEffect(mainEditorActivity: MainEditorActivity, controllerEffects : ControllerEffects) : BaseBitmapTmpItemEffect(mainEditorActivity,controllerEffects) {

    /**
     * Must run after itemEffectData is set, because it reads the stored JSON; an empty string
     * keeps the default TestDarkEffectModel instead of parsing.
     */
    override fun init() {
        tag = "ItemTestBlingEffect"
        itemEffectData.title = mainEditorActivity.getString(R.string.body_effects_body_sinking)
        easingInterpolator = EasingInterpolator(Ease.LINEAR)
        itemEffectData.draw = true
        if (itemEffectData.jsonObjectDataOfItem.length > 0) {
            testDarkEffectModel = ManagerData.buildGson().fromJson(
                itemEffectData.jsonObjectDataOfItem,
                TestDarkEffectModel::class.java
            )
        }
        onCreateView()

    }

    private var testDarkEffectModel = TestDarkEffectModel()
    override fun makeJsonObjectDataOfItem(): String {
        return ManagerData.buildGson().toJson(testDarkEffectModel)
    }

    var easingInterpolator : EasingInterpolator? = null

    /**
     * Works on a new instance rather than this one. The given data, when not null, replaces the
     * new item's default data before init, so the saved model is the one parsed. Only a fresh add,
     * not a reload from cache, clears the last item effect and marks the new key for preview.
     */
    override fun newItem(
        mainEditorActivity : MainEditorActivity,
        controllerVideoEffects: ControllerEffects,
        managerCustomViewItemInTimeLine: ManagerCustomViewItemInTimeLine,
        itemEffectData: ItemEffectData?,
        onAddSuccess: () -> Unit
    ) {
        val item = ItemTestDarkEffect(mainEditorActivity,controllerVideoEffects)
        itemEffectData?.let {
            item.itemEffectData = itemEffectData
        }

        item.init()
        if (!item.itemEffectData.isReloadFromCache) {
            removeItemEffectLast()
            mainEditorActivity.managerEffects?.setKeyEffectPreview(item.itemEffectData.keyInHasMap)
        }
        // add
        controllerVideoEffects.addItemEffect(item)
        // The first callback stores the frame range chosen on the timeline and tells the
        // controller. The second runs once the item is placed, previews only fresh adds, and then
        // reports success.
        managerCustomViewItemInTimeLine.addItemEffect(item, { startFrame, endFrame ->
            item.itemEffectData.startIndexFrame = startFrame
            item.itemEffectData.endIndexFrame = endFrame
            controllerVideoEffects.updateIndexFrameForItem(item)
        }, {
            if (!item.itemEffectData.isReloadFromCache) {
                playPreview(item)
            }
            onAddSuccess()
        })
    }

    fun onCreateView(){
        viewAdjust = View.inflate(mainEditorActivity,R.layout.adjust_body_effects_body_sinking, null)
    }

    override fun onDraw(
        resource: Bitmap,
        canvasDraw: Canvas,
        canvasEffect: Canvas,
        indexFrame: Int,
        paint: Paint
    ) {
        super.onDraw(resource, canvasDraw, canvasEffect, indexFrame, paint)
        // The Paint comes from the caller and is reused, so it is cleared of whatever the base
        // draw set and left with anti-alias and dither enabled.
        paint.reset()
        paint.isAntiAlias = true
        paint.isAntiAlias = true
        paint.isDither = true
    }

    override fun onReset() {
        super.onReset()
        // Replays the preview so the reset shows at once.
        playPreview(this)
    }
}
