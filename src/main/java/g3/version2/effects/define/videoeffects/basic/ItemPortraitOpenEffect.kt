/*
 * Reveals the frame from behind black panels that slide apart across the item's frame range.
 * onDraw copies the incoming frame into a mutable bitmap and paints four black rectangles on it.
 * Each rectangle's edges come from eased values computed from the current frame and the item's
 * start and end frames. The result is then drawn onto canvasDraw. init sets the title, the type
 * and the ease-out-expo interpolator that onDraw depends on, so init must run before any drawing.
 * newItem follows the same factory path as the other basic effects.
 */
package g3.version2.effects.define.videoeffects.basic

import android.graphics.Bitmap
import android.graphics.Canvas
import android.graphics.Color
import android.graphics.Paint
import android.graphics.Rect

import g3.version2.effects.BaseItemEffect
import g3.version2.effects.ControllerEffects
import g3.version2.other.ManagerCustomViewItemInTimeLine
import g3.version2.photos.transform.BaseCalculatorAnimation
import g3.version2.saveproject.itemData.ItemEffectData
import g3.videoeditor.R
import g3.videoeditor.activity.MainEditorActivity
import g3.videoeditor.ease.Ease
import g3.videoeditor.ease.EasingInterpolator

class ItemPortraitOpenEffect(mainEditorActivity: MainEditorActivity, controllerEffects: ControllerEffects) : BaseItemEffect(mainEditorActivity, controllerEffects) {


    /**
     * lateinit and assigned only in init, so calling onDraw before init throws.
     */
    private lateinit var easingInterpolator: EasingInterpolator

    override fun init() {
        setTag("ItemMirrorEffect")
        itemEffectData.title = getMainEditorActivity().getString(R.string.basic_portrait_open)
        itemEffectData.setTypeDefineEffect(TypeBasicEffect.PORTRAIT_OPEN.toString())
        easingInterpolator = EasingInterpolator(Ease.EASE_OUT_EXPO)

        itemEffectData.isDraw = true
    }

    override fun newItem(mainEditorActivity: MainEditorActivity, controllerVideoEffects: ControllerEffects, managerCustomViewItemInTimeLine: ManagerCustomViewItemInTimeLine, itemEffectData: ItemEffectData?, onAddSuccess: () -> Unit) {
        val itemEffect = ItemPortraitOpenEffect(mainEditorActivity, controllerVideoEffects)
        itemEffectData?.let {
            itemEffect.itemEffectData = it
        }
        itemEffect.init()
        //Nếu không phải là reload từ cache thì xóa effect cuối và đặt keyEffectPreview
        if (!itemEffect.itemEffectData.isReloadFromCache) {
            removeItemEffectLast()
            mainEditorActivity.managerEffects?.setKeyEffectPreview(itemEffect.itemEffectData.keyInHasMap)
        }
        controllerVideoEffects.addItemEffect(itemEffect)

        managerCustomViewItemInTimeLine.addItemEffect(itemEffect, { startFrame, endFrame ->
            itemEffect.itemEffectData.setStartIndexFrame(startFrame)
            itemEffect.itemEffectData.setEndIndexFrame(endFrame)
            controllerVideoEffects.updateIndexFrameForItem(itemEffect)
        }) {
            if (!itemEffect.itemEffectData.isReloadFromCache) {
                playPreview(itemEffect)
            }
            onAddSuccess.invoke()
        }
    }

    override fun onDraw(resource: Bitmap, canvasDraw: Canvas, canvasEffect: Canvas, indexFrame: Int, paint: Paint) {
        paint.reset()
        paint.isFilterBitmap = true
        paint.isDither = true
        paint.isAntiAlias = true
        // Paints on a mutable copy so the source bitmap stays untouched; a mutable copy is what
        // lets a Canvas draw into it.
        val bitmap = resource.copy(resource.config, true)
        val tempCanvas = Canvas(bitmap)


        paint.color = Color.BLACK

        // Left panel: its right edge moves between W/2 and 0. At W/2 it covers the left half, and
        // at 0 it has no width. The bottom edge adds two integer halves, so for H = 601 it is 600.
        var drawTop = BaseCalculatorAnimation.getValueByRangeFrame(indexFrame, itemEffectData.getStartIndexFrame(), itemEffectData.getEndIndexFrame(), bitmap.width.div(2f), 0f, easingInterpolator)
        tempCanvas.drawRect(Rect(0, 0, (drawTop.plus(0)).toInt(), bitmap.height.div(2).plus(bitmap.height.div(2))), paint)

        // Right panel: W/2 wide, with its left edge between W/2 and W. At W/2 it covers the right
        // half, and at W it lies wholly outside the bitmap. With W = 1000 the two panels first
        // cover 0..500 and 500..1000, blacking out the full width.
        drawTop = BaseCalculatorAnimation.getValueByRangeFrame(indexFrame, itemEffectData.getStartIndexFrame(), itemEffectData.getEndIndexFrame(), bitmap.width.div(2f), bitmap.width.toFloat(), easingInterpolator)
        tempCanvas.drawRect(Rect(drawTop.toInt(), 0, (bitmap.width.div(2)).plus(drawTop).toInt(), bitmap.height.div(2).plus(bitmap.height.div(2))), paint)

        // Lower-left block: W/2 wide and H/2 tall, with its top edge between H/2 and H. It
        // therefore slides from the lower-left quarter down past the bottom edge.
        drawTop = BaseCalculatorAnimation.getValueByRangeFrame(indexFrame, itemEffectData.getStartIndexFrame(), itemEffectData.getEndIndexFrame(), bitmap.height.div(2f), bitmap.height.toFloat(), easingInterpolator)
        tempCanvas.drawRect(Rect(0, drawTop.toInt(), (bitmap.width.div(2f).plus(0)).toInt(), (bitmap.height.div(2).plus(drawTop)).toInt()), paint)

        // Upper-right block: its bottom edge moves between H/2 and 0, so it shrinks from the
        // upper-right quarter to zero height.
        drawTop = BaseCalculatorAnimation.getValueByRangeFrame(indexFrame, itemEffectData.getStartIndexFrame(), itemEffectData.getEndIndexFrame(), bitmap.height.div(2f), 0f, easingInterpolator)
        tempCanvas.drawRect(Rect((bitmap.width.div(2)), 0, (bitmap.width.div(2).plus(bitmap.width.div(2f))).toInt(), drawTop.plus(0).toInt()), paint)

        // Draws the masked copy at the origin of canvasDraw, aligned with the frame it was copied
        // from.
        canvasDraw.drawBitmap(bitmap, 0f, 0f, paint)
    }


}
