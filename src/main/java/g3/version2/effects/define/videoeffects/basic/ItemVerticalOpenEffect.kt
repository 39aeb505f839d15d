/*
 * Draws a vertical-open transition, in which two solid bars of a user-chosen colour first cover
 * the whole frame and then slide apart toward the left and right edges, uncovering the picture
 * from the centre outward. init names the effect, restores the colour model from the item's saved
 * JSON and wires up the colour seek bar, while makeJsonObjectDataOfItem writes that model back.
 * newItem creates a new instance, attaches any given data before init, and registers the instance
 * with the effect controller and then the timeline. onDraw computes the bar positions for each
 * frame index.
 */
package g3.version2.effects.define.videoeffects.basic

import android.graphics.Bitmap
import android.graphics.Canvas
import android.graphics.Paint
import android.graphics.RectF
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

import lib.mylibutils.MyLog

class ItemVerticalOpenEffect(mainEditorActivity: MainEditorActivity,
                             controllerEffects: ControllerEffects) :
    BaseItemEffect(mainEditorActivity, controllerEffects) {

    /**
     * Holds the bar colour. It keeps its default value until init loads saved JSON, and it is the
     * object serialised as the item's data.
     */
    private var basicVerticalOpenEffectModel: BasicVerticalOpenEffectModel =
        BasicVerticalOpenEffectModel()

    private var seekBarColor: CustomSeekBar? = null
    var easingInterpolator: EasingInterpolator? = null

    override fun init() {
        setTag(ItemVerticalOpenEffect::class.java.simpleName)

        itemEffectData.title = mainEditorActivity.getString(R.string.basic_vertical_open)
        itemEffectData.typeDefineEffect = TypeBasicEffect.VERTICAL_OPEN.toString()

        // Passed to the frame calculation in onDraw to shape the bars' motion.
        easingInterpolator = EasingInterpolator(Ease.EASE_OUT_EXPO)

        itemEffectData.isDraw = true

        //set data of item
        if (itemEffectData.jsonObjectDataOfItem.isNotEmpty()) {
            basicVerticalOpenEffectModel = ManagerData.buildGson()
                .fromJson(itemEffectData.jsonObjectDataOfItem,
                    BasicVerticalOpenEffectModel::class.java)
        }
        setViewAdjust(View.inflate(mainEditorActivity, R.layout.adjust_horizontal_open, null))

        seekBarColor = viewAdjust?.findViewById(R.id.seekBarColor)

        // Here a colour change only updates the model and redraws, and no preview is replayed.
        seekBarColor?.setOnColorChangeListener(object : CustomSeekBar.OnColorChangeListener {
            override fun onColorChangeListener(color: Int) {
                basicVerticalOpenEffectModel.color = color
                mainEditorActivity.refreshDraw()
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
            ItemVerticalOpenEffect(mainEditorActivity = mainEditorActivity,
                controllerEffects = controllerVideoEffects)

        // Attached before init, so that init parses this data's saved JSON instead of keeping the
        // defaults.
        if (itemEffectData != null) itemEffect.itemEffectData = itemEffectData

        itemEffect.init()

        // Cache reloads leave the current last effect and the preview key untouched.
        if (!itemEffect.itemEffectData.isReloadFromCache) {
            removeItemEffectLast()
            mainEditorActivity.managerEffects
                ?.setKeyEffectPreview(itemEffect.itemEffectData.keyInHasMap)
        }

        controllerVideoEffects.addItemEffect(itemEffect)

        // The first lambda keeps the item's start and end frames and the controller in step
        // whenever the range is changed on the timeline. The trailing lambda runs after the item
        // has been added.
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
        MyLog.d(tag, "onDraw")
        // Clears whatever state the caller's paint holds before the colour is set.
        paint.reset()
        paint.color = basicVerticalOpenEffectModel.color
        // y2 holds half the canvas width, which is the horizontal centre where the two bars meet.
        val y2 = canvasDraw.width / 2.0f

        // The offset runs from 0 toward y2 across the item's frames.
        val currentValue =
            BaseCalculatorAnimation
                .getValue(indexFrame,
                    itemEffectData.startIndexFrame,
                    itemEffectData.totalFrame,
                    0f,
                    y2,
                    easingInterpolator)

        // Example with a 1000 px wide canvas, so y2 = 500. At currentValue 0 the left bar spans
        // 0..500 and the right bar 500..1000, covering the full width. At currentValue 500 the
        // left bar spans 0..0 and the right bar 1000..1500, which lies off screen, so the picture
        // is fully shown.
        val rect1F = RectF(0f, 0f, y2 - currentValue, canvasDraw.height.toFloat())

        val rect2F =
            RectF(y2 + currentValue,
                0f,
                y2 + currentValue + y2,
                canvasDraw.height.toFloat())

        canvasDraw.drawRect(rect1F, paint)
        canvasDraw.drawRect(rect2F, paint)

    }

}
