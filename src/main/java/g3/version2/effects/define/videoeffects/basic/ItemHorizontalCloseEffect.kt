/*
 * Draws a closing-shutter transition in which two solid bars of one colour grow from the top and
 * bottom edges of the frame until they overlap at its middle. init restores the bar colour from
 * the item's saved JSON and wires a colour seek bar that edits it. makeJsonObjectDataOfItem writes
 * the same model back, and onDraw paints both bars for each frame. newItem builds a separate
 * instance, runs init on it, registers it with the effects controller and the timeline, and keeps
 * its frame range in step with timeline edits.
 */
package g3.version2.effects.define.videoeffects.basic

import android.graphics.Bitmap
import android.graphics.Canvas
import android.graphics.Paint
import android.graphics.RectF
import android.util.Log
import android.view.View

import g3.version2.customview.CustomSeekBar
import g3.version2.effects.BaseItemEffect
import g3.version2.effects.ControllerEffects
import g3.version2.effects.define.videoeffects.basic.model.BasicHorizontalOpenEffectModel
import g3.version2.other.ManagerCustomViewItemInTimeLine
import g3.version2.photos.transform.BaseCalculatorAnimation
import g3.version2.saveproject.ManagerData
import g3.version2.saveproject.itemData.ItemEffectData
import g3.videoeditor.R
import g3.videoeditor.activity.MainEditorActivity
import g3.videoeditor.ease.Ease
import g3.videoeditor.ease.EasingInterpolator

class ItemHorizontalCloseEffect(mainEditorActivity: MainEditorActivity, controllerEffects: ControllerEffects) :
    BaseItemEffect(mainEditorActivity, controllerEffects) {
    /**
     * Only its color is read here; it is the same model type and adjust layout that the open
     * effect uses.
     */
    private var basicHorizontalOpenEffectModel: BasicHorizontalOpenEffectModel =
        BasicHorizontalOpenEffectModel()
    var easingInterpolator: EasingInterpolator? = null
    private var seekBarColor: CustomSeekBar? = null

    override fun init() {
        tag = "ItemHorizontalCloseEffect"
        itemEffectData.title =
            mainEditorActivity.getString(R.string.basic_horizontal_close)
        itemEffectData.typeDefineEffect = TypeBasicEffect.HORIZONTAL_CLOSE.toString()
        easingInterpolator = EasingInterpolator(Ease.EASE_OUT_EXPO)
        itemEffectData.isDraw = true
        // An empty string keeps the default model, otherwise the saved colour is restored, so
        // itemEffectData must already be set when init runs.
        if (itemEffectData.jsonObjectDataOfItem.isNotEmpty()) {
            val jsonObjectDataOfItem: String = itemEffectData.jsonObjectDataOfItem
            basicHorizontalOpenEffectModel = ManagerData.buildGson()
                .fromJson(jsonObjectDataOfItem, BasicHorizontalOpenEffectModel::class.java)

        }
        viewAdjust = View.inflate(mainEditorActivity, R.layout.adjust_horizontal_open, null);
        seekBarColor = viewAdjust?.findViewById<CustomSeekBar>(R.id.seekBarColor)

        // On each colour change the current preview is removed, the new colour is stored, the
        // canvas is redrawn and the preview is replayed with this item.
        seekBarColor?.setOnColorChangeListener(object : CustomSeekBar.OnColorChangeListener {
            override fun onColorChangeListener(colorParam: Int) {
                removeItemEffectLast()
                basicHorizontalOpenEffectModel.color = colorParam
                mainEditorActivity.refreshDraw()
                playPreview(this@ItemHorizontalCloseEffect)
            }

        })
    }

    override fun makeJsonObjectDataOfItem(): String {
        return ManagerData.buildGson().toJson(basicHorizontalOpenEffectModel)
    }

    override fun newItem(
        mainEditorActivity: MainEditorActivity,
        controllerVideoEffects: ControllerEffects,
        managerCustomViewItemInTimeLine: ManagerCustomViewItemInTimeLine,
        itemEffectData: ItemEffectData?,
        onAddSuccess: () -> Unit
    ) {
        val itemHorizontalCloseEffect =
            ItemHorizontalCloseEffect(mainEditorActivity, controllerVideoEffects)
        // The passed data is assigned before init because init parses its JSON into the model;
        // assigning it afterwards would leave the default colour. init then overwrites title, type
        // and isDraw on that same data.
        if (itemEffectData != null) {
            itemHorizontalCloseEffect.itemEffectData = itemEffectData
        }
        itemHorizontalCloseEffect.init()
        // Items rebuilt from cache skip the preview steps, so only a newly added item calls
        // removeItemEffectLast on this instance and becomes keyEffectPreview.
        if (!itemHorizontalCloseEffect.itemEffectData.isReloadFromCache) {
            removeItemEffectLast()
            mainEditorActivity.managerEffects?.keyEffectPreview =
                itemHorizontalCloseEffect.itemEffectData.keyInHasMap
        }
        controllerVideoEffects.addItemEffect(itemHorizontalCloseEffect)
        // The first callback receives the frame range the timeline assigns and pushes it to the
        // controller. The second runs once the item is placed, replays the preview only for new
        // items, then calls onAddSuccess.
        managerCustomViewItemInTimeLine.addItemEffect(itemHorizontalCloseEffect, { start, end ->
            run {
                itemHorizontalCloseEffect.itemEffectData.startIndexFrame = start
                itemHorizontalCloseEffect.itemEffectData.endIndexFrame = end
                controllerVideoEffects.updateIndexFrameForItem(itemHorizontalCloseEffect)
            }
        }, {
            if (!itemHorizontalCloseEffect.itemEffectData.isReloadFromCache) {
                playPreview(itemHorizontalCloseEffect)
            }
            onAddSuccess.invoke()
        })


    }

    override fun onDraw(
        resource: Bitmap,
        canvasDraw: Canvas,
        canvasEffect: Canvas,
        indexFrame: Int,
        paint: Paint
    ) {
        Log.d(tag, "onDraw")
        paint.reset()
        paint.color = basicHorizontalOpenEffectModel.color
        // Half the canvas height (h), used as the base position of both bars; a 1000 px canvas
        // gives 500. getValue is given the frame index, start frame, total frames, h and -10 as
        // its two ends, and the EASE_OUT_EXPO interpolator.
        val reHeightItemEffect = canvasDraw.height / 2f
        // Top and bottom bars move in from the edges until they meet at the vertical centre
        val animationValue = BaseCalculatorAnimation.getValue(
            indexFrame,
            itemEffectData.startIndexFrame,
            itemEffectData.totalFrame,
            reHeightItemEffect,-10f,
            easingInterpolator
        )
        // The top bar spans 0 to h minus the value: with h = 500, a value of 500 gives an empty
        // bar and -10 gives 0 to 510.
        canvasDraw.drawRect(
            RectF(
                0f,
                0f,
                canvasDraw.width.toFloat(),
                reHeightItemEffect - animationValue
            ), paint
        )
        // The bottom bar always has height h + 10 and starts at h plus the value. A value of 500
        // places it at 1000 to 1510, below a 1000 px canvas, and -10 places it at 490 to 1000. At
        // -10 the two bars overlap by 20 px and cover the frame.
        canvasDraw.drawRect(
            RectF(
                0f,
                animationValue + reHeightItemEffect,
                canvasDraw.width.toFloat(),
                reHeightItemEffect + animationValue + reHeightItemEffect + 10
            ), paint
        )
    }
}
