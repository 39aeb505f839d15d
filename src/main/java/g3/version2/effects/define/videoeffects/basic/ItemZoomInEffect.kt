/*
 * Scales each frame in the item's range about its centre into a temporary bitmap from the base
 * class, then draws that bitmap onto the output with falling opacity. Scale and opacity both come
 * from the frame's position in the item's start-to-end range, using the easing set in init.
 */
package g3.version2.effects.define.videoeffects.basic

import android.graphics.Bitmap
import android.graphics.Canvas
import android.graphics.Paint

import g3.version2.effects.BaseBitmapTmpItemEffect
import g3.version2.effects.ControllerEffects
import g3.version2.other.ManagerCustomViewItemInTimeLine
import g3.version2.photos.transform.BaseCalculatorAnimation
import g3.version2.saveproject.itemData.ItemEffectData
import g3.videoeditor.R
import g3.videoeditor.activity.MainEditorActivity
import g3.videoeditor.ease.Ease
import g3.videoeditor.ease.EasingInterpolator

/**
 * onDraw dereferences canvasTmp and bitmapTmp with !!, so it throws if the base class has not set
 * them by then.
 */
class ItemZoomInEffect(
    mainEditorActivity: MainEditorActivity, controllerEffects: ControllerEffects
) : BaseBitmapTmpItemEffect(
    mainEditorActivity, controllerEffects
) {

    var easingInterpolator: EasingInterpolator? = null

    override fun init() {
        tag = "ItemZoomInEffect"
        itemEffectData.title = mainEditorActivity.getString(R.string.basic_zoom_in)
        itemEffectData.typeDefineEffect = TypeBasicEffect.ZOOM_IN.toString()
        easingInterpolator = EasingInterpolator(Ease.EASE_IN_OUT_EXPO)
        itemEffectData.draw = true
    }

    override fun newItem(
        mainEditorActivity: MainEditorActivity,
        controllerVideoEffects: ControllerEffects,
        managerCustomViewItemInTimeLine: ManagerCustomViewItemInTimeLine,
        itemEffectData: ItemEffectData?,
        onAddSuccess: () -> Unit
    ) {
        val itemZoomInEffect = ItemZoomInEffect(
            mainEditorActivity, controllerVideoEffects
        )
        if (itemEffectData != null) {
            itemZoomInEffect.itemEffectData = itemEffectData
        }
        itemZoomInEffect.init()
        if (!itemZoomInEffect.itemEffectData.isReloadFromCache) {
            removeItemEffectLast()
            mainEditorActivity.managerEffects?.keyEffectPreview =
                itemZoomInEffect.itemEffectData.keyInHasMap
        }
        controllerVideoEffects.addItemEffect(
            itemZoomInEffect
        )
        managerCustomViewItemInTimeLine.addItemEffect(
            onCallBackForIndexFrameStartAndEndChange = { indexStart, indexEnd ->
                itemZoomInEffect.itemEffectData.startIndexFrame = indexStart
                itemZoomInEffect.itemEffectData.endIndexFrame = indexEnd
                controllerVideoEffects.updateIndexFrameForItem(
                    itemEffect = itemZoomInEffect
                )
            },
            itemEffect = itemZoomInEffect,
            onAddSuccess = {
                if (!itemZoomInEffect.itemEffectData.isReloadFromCache) {
                    playPreview(itemZoomInEffect)
                }
                onAddSuccess()
            })
    }

    override fun onDraw(
        resource: Bitmap,
        canvasDraw: Canvas,
        canvasEffect: Canvas,
        indexFrame: Int,
        paint: Paint
    ) {
        super.onDraw(
            resource,
            canvasDraw,
            canvasEffect,
            indexFrame,
            paint
        )
        paint.reset()
        // setTranslate(0,0) resets matrixTmp to identity, so this frame's scale does not build on
        // the previous frame's matrix.
        matrixTmp.setTranslate(0f, 0f)
        // Scale passes 1f and 2f as its range ends and alpha passes 255f and 0f, over the same
        // frames and easing, so the image enlarges as it fades.
        val scale = BaseCalculatorAnimation.getValueByRangeFrame(
            indexFrame, itemEffectData.startIndexFrame, itemEffectData.endIndexFrame,
            1f, 2f, easingInterpolator
        )
        val alpha = BaseCalculatorAnimation.getValueByRangeFrame(
            indexFrame, itemEffectData.startIndexFrame, itemEffectData.endIndexFrame,
            255f, 0f, easingInterpolator
        ).toInt()
        // Pivot at the centre of the temporary canvas: with a 1080x1920 canvas and scale 2,
        // (540,960) stays put while corner (0,0) moves to (-540,-960), off the canvas.
        val x = canvasTmp!!.width.toFloat() / 2
        val y = canvasTmp!!.height.toFloat() / 2
        matrixTmp.postScale(
            scale, scale, x, y
        )
        canvasTmp?.drawBitmap(
            resource,
            matrixTmp, paint
        )
        paint.alpha = alpha
        canvasDraw.drawBitmap(
            bitmapTmp!!, 0f, 0f, paint
        )
        // Reset again so the shared paint does not carry this effect's alpha into later draws.
        paint.reset()
    }

    override fun onReset() {
        super.onReset()
        playPreview(this)
    }
}
