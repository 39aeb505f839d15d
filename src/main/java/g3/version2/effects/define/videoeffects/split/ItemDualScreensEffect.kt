/*
 * Renders a split-screen look that shows the middle half of each video frame twice, stacked
 * vertically, and registers such effects with the editor. newItem builds a fresh instance and runs
 * init to stamp its title, split type and draw flag. It then hands the instance to
 * ControllerEffects and to the timeline manager, whose callbacks keep its frame range in step and
 * start a preview. onDraw composes each frame in an off-screen bitmap that is kept between calls
 * and reallocated only when the target canvas changes size, then copies that bitmap onto the
 * target.
 */
package g3.version2.effects.define.videoeffects.split

import android.graphics.Bitmap
import android.graphics.Canvas
import android.graphics.Color
import android.graphics.Paint
import android.graphics.PorterDuff
import android.graphics.Rect

import g3.version2.effects.BaseItemEffect
import g3.version2.effects.ControllerEffects
import g3.version2.other.ManagerCustomViewItemInTimeLine
import g3.version2.saveproject.itemData.ItemEffectData
import g3.videoeditor.R
import g3.videoeditor.activity.MainEditorActivity
import g3.videoeditor.ease.Ease
import g3.videoeditor.ease.EasingInterpolator
import g3.videoeditor.util.AppUtil

class ItemDualScreensEffect(mainEditorActivity: MainEditorActivity, controllerEffects: ControllerEffects) :
    BaseItemEffect(mainEditorActivity, controllerEffects) {

    var easingInterpolator: EasingInterpolator? = null
    /**
     * Off-screen buffer sized to canvasDraw; canvasTmp always wraps the current buffer, so the two
     * are replaced together.
     */
    var bitmapTmp: Bitmap? = null
    var canvasTmp: Canvas? = null

    /**
     * Runs after any saved itemEffectData is attached, so it overwrites the title, type and draw
     * flag even on reloaded data.
     */
    override fun init() {
        tag = "ItemDualScreensEffect"
        itemEffectData.title =
            mainEditorActivity.getString(R.string.split_dual_screen)
        itemEffectData.typeDefineEffect = TypeSplitEffect.DUAL.toString()
        easingInterpolator = EasingInterpolator(Ease.EASE_OUT_EXPO)
        itemEffectData.draw = true
    }

    override fun newItem(
        mainEditorActivity: MainEditorActivity,
        controllerVideoEffects: ControllerEffects,
        managerCustomViewItemInTimeLine: ManagerCustomViewItemInTimeLine,
        itemEffectData: ItemEffectData?,
        onAddSuccess: () -> Unit
    ) {
        val itemDualScreensEffect =
            ItemDualScreensEffect(
                mainEditorActivity,
                controllerVideoEffects
            )
        if (itemEffectData != null) {
            itemDualScreensEffect.itemEffectData = itemEffectData
        }
        itemDualScreensEffect.init()
        // Only a newly added effect, not one restored from cache, replaces the last item and
        // becomes the preview target.
        if (!itemDualScreensEffect.itemEffectData.isReloadFromCache) {
            removeItemEffectLast()
            mainEditorActivity.managerEffects?.keyEffectPreview =
                itemDualScreensEffect.itemEffectData.keyInHasMap
        }
        val baseScreensEffect: BaseItemEffect = itemDualScreensEffect
        controllerVideoEffects.addItemEffect(baseScreensEffect)
        // The first lambda runs when the item's range on the timeline changes: it copies the new
        // frame bounds into the data and asks the controller to reindex the item. The trailing
        // lambda runs once adding has finished.
        managerCustomViewItemInTimeLine.addItemEffect(baseScreensEffect, {
                    startIndexFrame, endIndexFrame ->
                itemDualScreensEffect.itemEffectData.startIndexFrame = startIndexFrame
                itemDualScreensEffect.itemEffectData.endIndexFrame = endIndexFrame
                controllerVideoEffects.updateIndexFrameForItem(itemDualScreensEffect)
            }) {
            if (!itemDualScreensEffect.itemEffectData.isReloadFromCache) {
                playPreview(baseScreensEffect)
            }
            onAddSuccess.invoke()
        }
    }

    override fun onDraw(
        resource: Bitmap,
        canvasDraw: Canvas,
        canvasEffect: Canvas,
        indexFrame: Int,
        paint: Paint
    ) {
        // The buffer is replaced only on a size change, for example when output moves from
        // 1280x720 to 1920x1080; at equal sizes it is reused.
        if (bitmapTmp == null || bitmapTmp!!.width != canvasDraw.width || bitmapTmp!!.height != canvasDraw.height) {
            bitmapTmp =
                Bitmap.createBitmap(canvasDraw.width, canvasDraw.height, Bitmap.Config.RGB_565)
            canvasTmp = Canvas(bitmapTmp!!)
        }
        // The caller's paint is reset here, though every draw below uses AppUtil.paintDefault.
        paint.reset()
        canvasTmp?.drawColor(Color.TRANSPARENT, PorterDuff.Mode.CLEAR)
        // The middle half of the frame is drawn into the top half and again into the bottom half
        canvasTmp?.drawBitmap(
            resource,
            Rect(
                0,
                (canvasDraw.height / 4),
                canvasDraw.width,
                (canvasDraw.height / 4) + (canvasDraw.height / 2)
            ),
            Rect(0, 0, canvasDraw.width, (canvasDraw.height / 2)),
            AppUtil.paintDefault
        )

        // With height 1080, source rows 270 to 810 fill rows 0 to 540 above and rows 540 to 1080
        // here. With an odd height of 1081, this bottom destination is 541 rows tall, so this copy
        // is stretched by one row. The source rectangle is built from the canvas size, so resource
        // is expected to match canvasDraw in size.
        canvasTmp?.drawBitmap(
            resource,
            Rect(
                0,
                (canvasDraw.height / 4),
                canvasDraw.width,
                (canvasDraw.height / 4) + (canvasDraw.height / 2)
            ),
            Rect(0, (canvasDraw.height / 2), canvasDraw.width, (canvasDraw.height)),
            AppUtil.paintDefault
        )
        // The two halves together cover the whole buffer, which is then drawn at the origin in one
        // step.
        canvasDraw.drawBitmap(bitmapTmp!!, 0f, 0f, AppUtil.paintDefault)
    }
}
