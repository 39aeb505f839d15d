/*
 * Defines a variety video effect that keeps a color model, restores it from saved JSON in init and
 * writes it back through makeJsonObjectDataOfItem. newItem builds a fresh instance and runs init
 * on it. It then registers the instance with the effects controller and the timeline view. Unless
 * the data is reloaded from cache, it removes the last preview and plays a new one once the
 * timeline add finishes. Drawing defers to the base class and then resets the shared paint.
 */
package g3.version2.effects.define.videoeffects.variety

import android.graphics.Bitmap
import android.graphics.Canvas
import android.graphics.Paint
import android.view.View
import g3.version2.effects.BaseBitmapTmpItemEffect
import g3.version2.effects.ControllerEffects
import g3.version2.effects.define.videoeffects.variety.model.TestVarietyEffectModel
import g3.version2.other.ManagerCustomViewItemInTimeLine
import g3.version2.saveproject.ManagerData
import g3.version2.saveproject.itemData.ItemEffectData
import g3.videoeditor.R
import g3.videoeditor.activity.MainEditorActivity
import g3.videoeditor.ease.Ease
import g3.videoeditor.ease.EasingInterpolator

internal class ItemTestVarietyEffect(
    mainEditorActivity: MainEditorActivity,
    controllerEffects: ControllerEffects,
) : BaseBitmapTmpItemEffect(mainEditorActivity, controllerEffects) {
    /**
     * Null until init sets it to a linear easing.
     */
    var easingInterpolator: EasingInterpolator? = null

    /**
     * Replaced by the deserialized copy when saved JSON exists, and serialized back by
     * makeJsonObjectDataOfItem.
     */
    private var testVarietyEffectModel = TestVarietyEffectModel()

    /**
     * Must run before the item is added or drawn: it fills the title, type key and draw flag,
     * restores the model, then inflates the adjust view.
     */
    override fun init() {
        tag = "ItemTestBlingEffect"
        itemEffectData.title =
            mainEditorActivity.getString(R.string.body_effects_body_sinking)
        // Same TEST key that ManagerItemVarietyEffect passes to its ItemEffect.
        this.itemEffectData.typeDefineEffect = TypeVarietyEffect.TEST.toString()
        easingInterpolator = EasingInterpolator(Ease.LINEAR)
        this.itemEffectData.draw = true
        // restore the saved model when this item was loaded from a project
        if (this.itemEffectData.jsonObjectDataOfItem.isNotEmpty()) {
            testVarietyEffectModel = ManagerData.buildGson().fromJson(
                this.itemEffectData.jsonObjectDataOfItem,
                TestVarietyEffectModel::class.java
            )
        }
        onCreateView()
    }

    override fun makeJsonObjectDataOfItem(): String {
        return ManagerData.buildGson().toJson(
            testVarietyEffectModel
        )
    }

    /**
     * Works on a new instance rather than this one; non-null itemEffectData reattaches saved data,
     * while null keeps the new item's default data.
     */
    override fun newItem(
        mainEditorActivity: MainEditorActivity,
        controllerVideoEffects: ControllerEffects,
        managerCustomViewItemInTimeLine: ManagerCustomViewItemInTimeLine,
        itemEffectData: ItemEffectData?,
        onAddSuccess: () -> Unit
    ) {
        val itemTestVarietyEffect =
            ItemTestVarietyEffect(mainEditorActivity, controllerVideoEffects)
        if (itemEffectData != null) {
            itemTestVarietyEffect.itemEffectData = itemEffectData
        }
        itemTestVarietyEffect.init()
        // Items reloaded from cache skip both the preview swap here and the preview playback in
        // the add callback.
        if (!itemTestVarietyEffect.itemEffectData.isReloadFromCache) {
            // clear old effect preview if it exists
            this.removeItemEffectLast()
            // update preview for effect
            mainEditorActivity.managerEffects?.setKeyEffectPreview(itemTestVarietyEffect.itemEffectData.keyInHasMap)
        }

        controllerVideoEffects.addItemEffect(
            itemTestVarietyEffect
        )
        managerCustomViewItemInTimeLine.addItemEffect(
            itemTestVarietyEffect,
            { startIndexFrame, endIndexFrame ->
                itemTestVarietyEffect.itemEffectData.startIndexFrame = startIndexFrame
                itemTestVarietyEffect.itemEffectData.endIndexFrame = endIndexFrame
                controllerVideoEffects.updateIndexFrameForItem(itemTestVarietyEffect)
            },
            {
                // onAddSuccess fires after this check for reloaded and new items alike.
                if (!itemTestVarietyEffect.itemEffectData.isReloadFromCache) {
                    playPreview(itemTestVarietyEffect)
                }
                onAddSuccess.invoke()
            },
        )
    }

    fun onCreateView() {
        viewAdjust =
            View.inflate(
                mainEditorActivity,
                R.layout.adjust_body_effects_body_sinking,
                null
            )
    }

    override fun onDraw(
        resource: Bitmap,
        canvasDraw: Canvas,
        canvasEffect: Canvas,
        indexFrame: Int,
        paint: Paint,
    ) {
        super.onDraw(
            resource,
            canvasDraw,
            canvasEffect,
            indexFrame,
            paint
        )

        // Clears whatever the base draw left on the shared paint, then enables antialiasing and
        // dither.
        paint.reset()
        paint.isAntiAlias = true
        paint.isAntiAlias = true
        paint.isDither = true
    }

    override fun onReset() {
        // The preview is replayed after the base reset.
        super.onReset()
        playPreview(this)
    }
}
