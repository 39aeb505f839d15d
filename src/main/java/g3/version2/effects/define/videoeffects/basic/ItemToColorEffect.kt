/*
 * Fades a video frame from grey to full color by running it through a GPU saturation filter whose
 * strength grows linearly over the item's frames. init creates the GPUImage renderer and the
 * filter once per item, and onDraw reuses them for every frame, so init must run before drawing.
 * newItem builds a fresh instance and registers it with the effect controller and the timeline in
 * the same way as ItemToBandW.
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
import g3.videoeditor.util.AppUtil

import jp.co.cyberagent.android.gpuimage.GPUImage
import jp.co.cyberagent.android.gpuimage.filter.GPUImageSaturationFilter

class ItemToColorEffect(
    mainEditorActivity: MainEditorActivity,
    controllerEffects: ControllerEffects
) : BaseBitmapTmpItemEffect(mainEditorActivity, controllerEffects) {
    var gpuImage: GPUImage? = null
    var filter: GPUImageSaturationFilter? = null

    var easingInterpolator: EasingInterpolator? = null

    override fun init() {
        tag = "ItemToColorEffect"
        itemEffectData.title = mainEditorActivity.getString(R.string.basic_to_color)
        itemEffectData.typeDefineEffect = TypeBasicEffect.TO_COLOR.toString()
        easingInterpolator = EasingInterpolator(Ease.LINEAR)
        itemEffectData.isDraw = true

        // One renderer and one filter per item, reused across frames instead of being rebuilt in
        // onDraw.
        gpuImage = GPUImage(mainEditorActivity)
        filter = GPUImageSaturationFilter()
    }

    override fun newItem(
        mainEditorActivity: MainEditorActivity,
        controllerVideoEffects: ControllerEffects,
        managerCustomViewItemInTimeLine: ManagerCustomViewItemInTimeLine,
        itemEffectData: ItemEffectData?,
        onAddSuccess: () -> Unit
    ) {
        val item = ItemToColorEffect(mainEditorActivity, controllerVideoEffects)

        if (itemEffectData != null) {
            item.itemEffectData = itemEffectData
        }
        item.init()

        // New items take over from the last effect and become the preview; cache reloads keep
        // existing effects and skip the preview.
        if (!item.itemEffectData.isReloadFromCache) {
            removeItemEffectLast()
            mainEditorActivity.managerEffects?.keyEffectPreview = item.itemEffectData.keyInHasMap
        }

        controllerVideoEffects.addItemEffect(item)

        managerCustomViewItemInTimeLine.addItemEffect(item, { startIndexFrame, endIndexFrame ->
            item.itemEffectData.startIndexFrame = startIndexFrame
            item.itemEffectData.endIndexFrame = endIndexFrame

            controllerVideoEffects.updateIndexFrameForItem(item)
        }, {
            if (!item.itemEffectData.isReloadFromCache) {
                playPreview(item)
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
        // Clears whatever earlier drawing left on the shared paint; this effect draws with
        // AppUtil.paintDefault instead.
        paint.reset()
        // Saturation goes from 0 (grey) at the item's start frame to 1 (original colors) after
        // totalFrame frames on a linear curve; for example, halfway through a 100-frame item it is
        // 0.5.
        val valueGrey = BaseCalculatorAnimation.getValue(
            indexFrame,
            itemEffectData.startIndexFrame,
            itemEffectData.totalFrame,
            0f,
            1f,
            easingInterpolator
        )

        filter?.setSaturation(valueGrey)
        gpuImage?.setImage(resource)
        gpuImage?.setFilter(filter)
        gpuImage?.requestRender()
        // The filtered result is rendered off-screen and returned as a new bitmap; if none comes
        // back, this effect draws nothing for the frame.
        gpuImage?.bitmapWithFilterApplied?.let {
            canvasDraw.drawBitmap(it, 0f, 0f, AppUtil.paintDefault)
        }
    }
}
