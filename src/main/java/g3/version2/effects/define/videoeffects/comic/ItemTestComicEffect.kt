/*
 * Defines a comic effect that restores its model from saved JSON, inflates its adjust layout, and
 * during drawing only resets the shared paint and turns on anti-alias and dither after the base
 * class has drawn. newItem creates, registers and previews a new instance in the same order as the
 * other comic effects. onReset defers to the base class and then replays the preview.
 */
package g3.version2.effects.define.videoeffects.comic

import android.graphics.Bitmap
import android.graphics.Canvas
import android.graphics.Paint
import android.view.View

import g3.version2.effects.BaseBitmapTmpItemEffect
import g3.version2.effects.ControllerEffects
import g3.version2.effects.define.videoeffects.comic.model.TestComicEffectModel
import g3.version2.other.ManagerCustomViewItemInTimeLine
import g3.version2.saveproject.ManagerData
import g3.version2.saveproject.itemData.ItemEffectData
import g3.videoeditor.R
import g3.videoeditor.activity.MainEditorActivity
import g3.videoeditor.ease.Ease
import g3.videoeditor.ease.EasingInterpolator

class ItemTestComicEffect(mainEditorActivity: MainEditorActivity,
                          controllerEffects: ControllerEffects
): BaseBitmapTmpItemEffect(mainEditorActivity, controllerEffects) {

    /**
     * Only round-tripped through JSON: it is restored in init and serialized in
     * makeJsonObjectDataOfItem, and no other shown code reads it.
     */
    private var testComicEffectModel = TestComicEffectModel()

    override fun init() {
        tag = "ItemTestBlingEffect"
        itemEffectData.title = mainEditorActivity!!.getString(R.string.body_effects_body_sinking)

        easingInterpolator = EasingInterpolator(Ease.LINEAR)

        itemEffectData.isDraw = true

        //Load saved data if json data is not empty
        if(itemEffectData.jsonObjectDataOfItem.isNotEmpty()) {
            testComicEffectModel = ManagerData
                .buildGson()
                .fromJson(itemEffectData.jsonObjectDataOfItem, TestComicEffectModel::class.java)
        }

        // Inflates the adjust view last, after the data has been loaded.
        onCreateView()
    }

    override fun makeJsonObjectDataOfItem(): String {
        return ManagerData.buildGson().toJson(testComicEffectModel)
    }

    /**
     * Uses the same sequence as the other comic effects: adopt the passed data, init, handle a
     * fresh add versus a cache reload, register with the controller, then hand off to the
     * timeline.
     */
    override fun newItem(
        mainEditorActivity: MainEditorActivity,
        controllerVideoEffects: ControllerEffects,
        managerCustomViewItemInTimeLine: ManagerCustomViewItemInTimeLine,
        itemEffectData: ItemEffectData?,
        onAddSuccess: () -> Unit
    ) {
        val effect = ItemTestComicEffect(
            mainEditorActivity,
            controllerVideoEffects
        )

        if (itemEffectData != null) {
            // Assigned before init so that init restores the saved model.
            effect.itemEffectData = itemEffectData
        }

        effect.init()

        if (!effect.itemEffectData.isReloadFromCache) {
            removeItemEffectLast()

            mainEditorActivity.managerEffects
                ?.setKeyEffectPreview(effect.itemEffectData.keyInHasMap)
        }

        controllerVideoEffects.addItemEffect(effect)

        managerCustomViewItemInTimeLine.addItemEffect(effect,
            { startIndex, endIndex ->
                effect.itemEffectData.startIndexFrame = startIndex
                effect.itemEffectData.endIndexFrame = endIndex

                controllerVideoEffects.updateIndexFrameForItem(effect)
            },
            {
                // A reload from cache skips the preview, but onAddSuccess still runs in both
                // cases.
                if(!effect.itemEffectData.isReloadFromCache) {
                    playPreview(effect)
                }

                onAddSuccess()
            })
    }

    override fun onReset() {
        super.onReset()
        playPreview(this)
    }

    var easingInterpolator: EasingInterpolator? = null

    fun onCreateView() {
        viewAdjust = View.inflate(
            mainEditorActivity,
            R.layout.adjust_body_effects_body_sinking,
            null
        )
    }

    override fun onDraw(
        resource: Bitmap, canvasDraw: Canvas, canvasEffect: Canvas,
        indexFrame: Int, paint: Paint
    ) {
        super.onDraw(resource, canvasDraw, canvasEffect, indexFrame, paint)

        // Runs after the base drawing and leaves the shared paint at its defaults plus anti-alias
        // and dither for whatever draws with it next.
        paint.reset()
        paint.isAntiAlias = true
        paint.isAntiAlias = true
        paint.isDither = true
    }
}
