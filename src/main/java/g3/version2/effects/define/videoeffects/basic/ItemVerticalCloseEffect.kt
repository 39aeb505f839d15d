/*
 * Draws a vertical-close transition, in which two solid bars of a user-chosen colour slide in from
 * the left and right edges until they meet at the centre of the frame. init names the effect,
 * restores the colour model from the item's saved JSON and wires up the colour seek bar.
 * makeJsonObjectDataOfItem writes that same model back out. newItem builds a fresh instance,
 * attaches any given data before init so the saved colour is read, and then registers the instance
 * with the effect controller and the timeline. onDraw paints the two bars for each frame index.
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
import g3.version2.effects.define.videoeffects.basic.model.BasicVerticalOpenEffectModel
import g3.version2.other.ManagerCustomViewItemInTimeLine
import g3.version2.photos.transform.BaseCalculatorAnimation
import g3.version2.saveproject.ManagerData
import g3.version2.saveproject.itemData.ItemEffectData
import g3.videoeditor.R
import g3.videoeditor.activity.MainEditorActivity
import g3.videoeditor.ease.Ease
import g3.videoeditor.ease.EasingInterpolator

class ItemVerticalCloseEffect(mainEditorActivity: MainEditorActivity,
                              controllerEffects: ControllerEffects) :
    BaseItemEffect(mainEditorActivity, controllerEffects) {

    /**
     * Holds the bar colour. It keeps its default value unless init finds saved JSON, and it is the
     * object serialised as the item's data.
     */
    private var basicVerticalOpenEffectModel: BasicVerticalOpenEffectModel =
        BasicVerticalOpenEffectModel()

    private var seekBarColor: CustomSeekBar? = null
    /**
     * Set in init and passed to the frame calculation in onDraw, where it shapes how the bars move
     * over time.
     */
    var easingInterpolator: EasingInterpolator? = null

    override fun init() {
        setTag(ItemVerticalCloseEffect::class.java.simpleName)

        itemEffectData.title = mainEditorActivity.getString(R.string.basic_vertical_close)
        itemEffectData.typeDefineEffect = TypeBasicEffect.VERTICAL_CLOSE.toString()

        easingInterpolator = EasingInterpolator(Ease.EASE_OUT_EXPO)

        itemEffectData.isDraw = true

        //set data of item
        if (itemEffectData.jsonObjectDataOfItem.isNotEmpty()) {
            // Runs only when the item carries saved data, so a brand-new item keeps the model's
            // default colour.
            basicVerticalOpenEffectModel = ManagerData.buildGson()
                .fromJson(itemEffectData.jsonObjectDataOfItem,
                    BasicVerticalOpenEffectModel::class.java)
        }

        setViewAdjust(View.inflate(mainEditorActivity, R.layout.adjust_horizontal_open, null))

        seekBarColor = viewAdjust?.findViewById(R.id.seekBarColor)

        seekBarColor?.setOnColorChangeListener(object : CustomSeekBar.OnColorChangeListener {
            override fun onColorChangeListener(color: Int) {
                // Removes the last item effect before storing the new colour, then redraws and
                // replays this item's preview so the change shows in motion.
                removeItemEffectLast()
                basicVerticalOpenEffectModel.color = color
                mainEditorActivity.refreshDraw()
                playPreview(this@ItemVerticalCloseEffect)
            }
        })

    }

    override fun makeJsonObjectDataOfItem(): String {
        return ManagerData.buildGson().toJson(basicVerticalOpenEffectModel)
    }

    override fun newItem(mainEditorActivity: MainEditorActivity,
                         controllerVideoEffects: ControllerEffects,
                         managerCustomViewItemInTimeLine: ManagerCustomViewItemInTimeLine,
                         itemEffectData: ItemEffectData?,
                         onAddSuccess: () -> Unit,
    ) {
        val itemEffect =
            ItemVerticalCloseEffect(mainEditorActivity = mainEditorActivity,
                controllerEffects = controllerVideoEffects)

        // Must happen before init, because init reads the saved JSON from itemEffectData.
        if (itemEffectData != null) itemEffect.itemEffectData = itemEffectData

        itemEffect.init()

        // Skipped for items restored from cache, so reloading a project neither removes the last
        // effect nor changes the preview key.
        if (!itemEffect.itemEffectData.isReloadFromCache) {
            removeItemEffectLast()

            mainEditorActivity.managerEffects
                ?.setKeyEffectPreview(itemEffect.itemEffectData.keyInHasMap)
        }

        controllerVideoEffects.addItemEffect(itemEffect)

        // The first lambda runs when the item's frame range changes on the timeline, copying the
        // new start and end frames into the data and telling the controller. The trailing lambda
        // runs once the item has been added.
        managerCustomViewItemInTimeLine.addItemEffect(itemEffect,
            { f1, f2 ->
                itemEffect.itemEffectData.startIndexFrame = f1
                itemEffect.itemEffectData.endIndexFrame = f2
                controllerVideoEffects.updateIndexFrameForItem(itemEffect)
            }) {
            // A preview plays only for newly added items, but onAddSuccess is called in both
            // cases.
            if (!itemEffect.itemEffectData.isReloadFromCache) playPreview(itemEffect)
            onAddSuccess()
        }
    }

    override fun onDraw(resource: Bitmap,
                        canvasDraw: Canvas,
                        canvasEffect: Canvas,
                        indexFrame: Int,
                        paint: Paint) {
        Log.d(tag, "onDraw")
        // The paint is supplied by the caller, so any earlier settings are cleared before the
        // colour is applied.
        paint.reset()
        paint.color = basicVerticalOpenEffectModel.color
        val marginSize = 10.0f

        val x1 = canvasDraw.width / 2.0f

        // The offset runs from x1 toward -marginSize across the item's frames. At -10 each bar
        // reaches 10 px past the centre.
        val currentValue =
            BaseCalculatorAnimation.getValue(indexFrame,
                itemEffectData.startIndexFrame,
                itemEffectData.totalFrame,
                x1,
                -marginSize,
                easingInterpolator)

        // Example with a 1000 px wide canvas, so x1 = 500. At currentValue 500 the left bar spans
        // 0..0 and the right bar starts at 1000, so both are empty or off screen. At currentValue
        // -10 the left bar spans 0..510 and the right bar 490..1000, overlapping by 20 px so no
        // gap is left at the centre.
        val rect1F = RectF(0f, 0f, x1 - currentValue, canvasDraw.height.toFloat())

        val rect2F =
            RectF(x1 + currentValue,
                0f,
                x1 + currentValue + marginSize + x1,
                canvasDraw.height.toFloat())

        canvasDraw.drawRect(rect1F, paint)
        canvasDraw.drawRect(rect2F, paint)
    }

}
