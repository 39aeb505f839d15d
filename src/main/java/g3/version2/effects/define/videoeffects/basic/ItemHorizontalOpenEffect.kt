/*
 * Draws an opening-shutter transition in which two solid bars of one colour start out covering the
 * top and bottom halves of the frame and slide apart from the middle. init restores the colour
 * from saved JSON and hooks a colour seek bar to it. makeJsonObjectDataOfItem serializes the same
 * model, and onDraw paints both bars for each frame. newItem creates and initializes a separate
 * instance, registers it with the effects controller and the timeline, and syncs its frame range
 * whenever the timeline changes it.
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

class ItemHorizontalOpenEffect(mainEditorActivity: MainEditorActivity, controllerEffects: ControllerEffects) :
    BaseItemEffect(mainEditorActivity, controllerEffects) {
    /**
     * Only its color is read by this class, and the model is serialized whole into the item's
     * JSON.
     */
    private var basicHorizontalOpenEffectModel: BasicHorizontalOpenEffectModel =
        BasicHorizontalOpenEffectModel()
    var easingInterpolator: EasingInterpolator? = null
    private var seekBarColor: CustomSeekBar? = null

    override fun init() {
        tag = "ItemHorizontalOpenEffect"
        itemEffectData.title =
            mainEditorActivity.getString(R.string.basic_horizontal_open)
        itemEffectData.typeDefineEffect = TypeBasicEffect.HORIZONTAL_OPEN.toString()
        easingInterpolator = EasingInterpolator(Ease.EASE_OUT_EXPO)
        itemEffectData.isDraw = true
        // An empty string keeps the default colour, otherwise the saved one is restored, so the
        // item data has to be in place before init.
        if (itemEffectData.jsonObjectDataOfItem.isNotEmpty()) {
            val jsonObjectDataOfItem: String = itemEffectData.jsonObjectDataOfItem
            basicHorizontalOpenEffectModel = ManagerData.buildGson()
                .fromJson(jsonObjectDataOfItem, BasicHorizontalOpenEffectModel::class.java)

        }
        viewAdjust = View.inflate(mainEditorActivity, R.layout.adjust_horizontal_open, null);
        seekBarColor = viewAdjust?.findViewById<CustomSeekBar>(R.id.seekBarColor)

        // Here a colour change only stores the colour and refreshes the drawing; unlike the
        // closing effect, no preview is removed or replayed.
        seekBarColor?.setOnColorChangeListener(object : CustomSeekBar.OnColorChangeListener {
            override fun onColorChangeListener(colorParam: Int) {
                basicHorizontalOpenEffectModel.color = colorParam
                mainEditorActivity.refreshDraw()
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

        val itemHorizontalOpenEffect =
            ItemHorizontalOpenEffect(mainEditorActivity, controllerVideoEffects)
        // Assigned before init so that init parses this data's JSON; init also overwrites its
        // title, type and isDraw.
        if (itemEffectData != null) {
            itemHorizontalOpenEffect.itemEffectData = itemEffectData
        }
        itemHorizontalOpenEffect.init()
        // Skipped for items reloaded from cache, so only a fresh item triggers
        // removeItemEffectLast and is set as keyEffectPreview.
        if (!itemHorizontalOpenEffect.itemEffectData.isReloadFromCache) {
            removeItemEffectLast()
            mainEditorActivity.managerEffects?.keyEffectPreview =
                itemHorizontalOpenEffect.itemEffectData.keyInHasMap
        }
        controllerVideoEffects.addItemEffect(itemHorizontalOpenEffect)
        // The range callback copies the timeline's start and end frames and tells the controller
        // to update the item. The completion callback replays the preview for fresh items and then
        // calls onAddSuccess.
        managerCustomViewItemInTimeLine.addItemEffect(itemHorizontalOpenEffect, { start, end ->
            run {
                itemHorizontalOpenEffect.itemEffectData.startIndexFrame = start
                itemHorizontalOpenEffect.itemEffectData.endIndexFrame = end
                controllerVideoEffects.updateIndexFrameForItem(itemHorizontalOpenEffect)
            }
        }, {
            if (!itemHorizontalOpenEffect.itemEffectData.isReloadFromCache) {
                playPreview(itemHorizontalOpenEffect)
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
        // Half the canvas height (h); getValue receives 0 and h as its two ends, eased by
        // EASE_OUT_EXPO.
        val reHeightItemEffect = canvasDraw.height / 2f
        // Top and bottom bars slide apart from the vertical centre
        val animationValue = BaseCalculatorAnimation.getValue(
            indexFrame,
            itemEffectData.startIndexFrame,
            itemEffectData.totalFrame,
            0f,
            reHeightItemEffect,
            easingInterpolator
        )
        // With h = 500, a value of 0 gives the top bar 0 to 500, reaching the centre, and a value
        // of 500 shrinks it to nothing.
        canvasDraw.drawRect(
            RectF(
                0f,
                0f,
                canvasDraw.width.toFloat(),
                reHeightItemEffect - animationValue
            ), paint
        )
        // The bottom bar always has height h and starts at h plus the value: 0 gives 500 to 1000,
        // covering the lower half, and 500 gives 1000 to 1500, off a 1000 px canvas.
        canvasDraw.drawRect(
            RectF(
                0f,
                animationValue + reHeightItemEffect,
                canvasDraw.width.toFloat(),
                animationValue + reHeightItemEffect + reHeightItemEffect
            ), paint
        )
    }
}
