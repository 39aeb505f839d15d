/*
 * Flashes solid color overlays on chosen video frames, picking the color from the absolute frame
 * number. init gives the item its title and type and marks it for drawing. newItem builds,
 * registers and previews a new instance. The effect has no settings model of its own.
 */
package g3.version2.effects.define.videoeffects.party

import android.graphics.Bitmap
import android.graphics.Canvas
import android.graphics.Color
import android.graphics.Paint
import android.graphics.PorterDuff

import g3.version2.effects.BaseBitmapTmpItemEffect
import g3.version2.effects.BaseItemEffect
import g3.version2.effects.ControllerEffects
import g3.version2.other.ManagerCustomViewItemInTimeLine
import g3.version2.saveproject.itemData.ItemEffectData
import g3.videoeditor.R
import g3.videoeditor.activity.MainEditorActivity
import g3.videoeditor.ease.Ease
import g3.videoeditor.ease.EasingInterpolator

class ItemColorfulEffect(mainEditorActivity: MainEditorActivity, controllerEffects: ControllerEffects)
    : BaseBitmapTmpItemEffect(mainEditorActivity, controllerEffects) {
    var easingInterpolator: EasingInterpolator? = null
    override fun init() {
        tag = "ItemCinemaEffect"
        itemEffectData.setTitle(mainEditorActivity.getString(R.string.party_colorful))
        itemEffectData.setTypeDefineEffect(TypePartyEffect.COLORFUL_1.toString())
        easingInterpolator = EasingInterpolator(Ease.LINEAR)
        itemEffectData.isDraw = true
    }

    /**
     * Creates a separate instance, copies any passed data into it, and registers it with the
     * controller and the timeline. Only items not reloaded from cache replace the last effect,
     * become the preview key and play a preview before onAddSuccess runs.
     */
    override fun newItem(mainEditorActivity: MainEditorActivity,
                         controllerVideoEffects: ControllerEffects,
                         managerCustomViewItemInTimeLine: ManagerCustomViewItemInTimeLine,
                         itemEffectData: ItemEffectData?, onAddSuccess: () -> Unit) {
        val item = ItemColorfulEffect(mainEditorActivity, controllerVideoEffects)
        itemEffectData?.let {
            item.itemEffectData = it
        }
        item.init()
        if (!item.itemEffectData.isReloadFromCache) {
            removeItemEffectLast()
            mainEditorActivity.managerEffects?.keyEffectPreview = item.itemEffectData.keyInHasMap
        }
        (item as BaseItemEffect).let {
            controllerVideoEffects.addItemEffect(it)
            managerCustomViewItemInTimeLine.addItemEffect(it, { indexStart, indexEnd ->
                item.itemEffectData.startIndexFrame = indexStart
                item.itemEffectData.endIndexFrame = indexEnd
                controllerVideoEffects.updateIndexFrameForItem(it)

            }, {
                if (!item.itemEffectData.isReloadFromCache) {
                    playPreview(it)
                }
                onAddSuccess.invoke()
            })
        }
    }

    /**
     * Uses the raw indexFrame, not the offset from the item's start, so the pattern is tied to the
     * video's frame numbers.
     */
    override fun onDraw(resource: Bitmap, canvasDraw: Canvas, canvasEffect: Canvas,
                        indexFrame: Int, paint: Paint) {
        super.onDraw(resource, canvasDraw, canvasEffect, indexFrame, paint)
        paint.reset()
        val frequent = 5
        //tần suất màu sắc thay đổi
        if (indexFrame % (frequent) == 0) {
            // OVERLAY blends the solid color with the frame, tinting it while keeping some of its
            // light and shade.
            canvasDraw.drawColor(Color.BLUE, PorterDuff.Mode.OVERLAY)
        } else if (indexFrame % (frequent - 1) == 0) {
            canvasDraw.drawColor(Color.RED, PorterDuff.Mode.OVERLAY)
        } else if (indexFrame % (frequent - 2) == 0) {
            canvasDraw.drawColor(Color.YELLOW, PorterDuff.Mode.OVERLAY)
        } else if (indexFrame % (frequent - 3) == 0) {
            canvasDraw.drawColor(Color.GREEN, PorterDuff.Mode.OVERLAY)
        }
    }
}
