/*
 * Covers the output canvas with black except for a centred square, through which whatever
 * canvasDraw already holds stays visible. The square's side eases out exponentially, from 0 at the
 * item's first frame to the larger canvas side at its last, when the black no longer covers
 * anything. It has no adjustable settings: init only sets the title, type and easing.
 */
package g3.version2.effects.define.videoeffects.basic

import android.graphics.Bitmap
import android.graphics.Canvas
import android.graphics.Color
import android.graphics.Paint
import android.graphics.PorterDuff
import android.graphics.PorterDuffXfermode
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
import kotlin.math.max

class ItemRectangleEffect(
    mainEditorActivity: MainEditorActivity,
    controllerEffects: ControllerEffects
) : BaseItemEffect(
    mainEditorActivity, controllerEffects
) {
    private lateinit var easingInterpolator: EasingInterpolator

    override fun init() {
        setTag("ItemRectangleEffect")
        itemEffectData.setTitle(mainEditorActivity.getString(R.string.basic_rectangle))
        itemEffectData.setTypeDefineEffect(TypeBasicEffect.RECTANGLE.toString())
        easingInterpolator = EasingInterpolator(Ease.EASE_OUT_EXPO)
        itemEffectData.setDraw(true)
    }

    /**
     * Builds a fresh instance, adopting the given item data when present. Items not reloaded from
     * cache first call removeItemEffectLast and become the preview key, and they play a preview
     * once the timeline has added them. The timeline callback copies new start and end frames into
     * the item and tells the controller.
     */
    override fun newItem(
        mainEditorActivity: MainEditorActivity,
        controllerVideoEffects: ControllerEffects,
        managerCustomViewItemInTimeLine: ManagerCustomViewItemInTimeLine,
        itemEffectData: ItemEffectData?,
        onAddSuccess: () -> Unit
    ): Unit {
        val newPictureEffect = ItemRectangleEffect(mainEditorActivity, controllerVideoEffects)
        itemEffectData?.let {
            newPictureEffect.itemEffectData = it
        }
        newPictureEffect.init()

        if (!newPictureEffect.itemEffectData.isReloadFromCache()) {
            removeItemEffectLast()
            mainEditorActivity.managerEffects?.setKeyEffectPreview(newPictureEffect.itemEffectData.keyInHasMap)
        }
        controllerVideoEffects.addItemEffect(newPictureEffect)
        managerCustomViewItemInTimeLine.addItemEffect(newPictureEffect, onCallBackForIndexFrameStartAndEndChange = { startIndex, endIndex ->
            newPictureEffect.itemEffectData.startIndexFrame = startIndex
            newPictureEffect.itemEffectData.endIndexFrame = endIndex
            controllerVideoEffects.updateIndexFrameForItem(newPictureEffect)
        }, onAddSuccess = {
            if (!newPictureEffect.itemEffectData.isReloadFromCache()) {
                playPreview(newPictureEffect)
            }
            onAddSuccess()
        })
    }

    override fun onDraw(
        resource: Bitmap, canvasDraw: Canvas, canvasEffect: Canvas, indexFrame: Int, paint: Paint
    ) {
        paint.reset()
        paint.isFilterBitmap = true
        paint.isDither = true
        paint.isAntiAlias = true

        // duiMax is the square's final side. Using the larger canvas dimension means the last
        // frame's square covers the whole canvas.
        val duiMax = max(canvasDraw.width,canvasDraw.height)
        // The copy's pixels are never seen. drawColor fills it entirely with black, and the CLEAR
        // mode then wipes the square's pixels.
        val bitmap = resource.copy(resource.config, true)
        val canvas = Canvas(bitmap)
        canvas.drawColor(Color.BLACK)
        paint.xfermode = PorterDuffXfermode(PorterDuff.Mode.CLEAR)

        val width = BaseCalculatorAnimation.getValueByRangeFrame(
            indexFrame,
            itemEffectData.startIndexFrame,
            itemEffectData.endIndexFrame,
            0f,
            duiMax.toFloat(),
            easingInterpolator
        ).toInt()

        // The square is centred. On a 1080x1920 canvas with width 1000, left is 40 and top is 460,
        // giving a square spanning 40..1040 by 460..1460. At width 1920, left is -420 and top is
        // 0, so the square covers the whole canvas.
        val left = canvasDraw.width / 2 -width/2
        val top = canvasDraw.height / 2 - width/2
        val rect = Rect(left, top, left + width, top + width)
        canvas.drawRect(rect, paint)

        // Reset drops the CLEAR xfermode. Drawing the bitmap with it still set would wipe
        // canvasDraw instead of layering the black over it.
        paint.reset()
        canvasDraw.drawBitmap(bitmap, 0f, 0f, paint)
    }
}
