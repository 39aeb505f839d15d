/*
 * Renders a split-screen frame in which the middle horizontal third of the source is repeated in
 * the top and bottom thirds, and registers new copies of this effect on the timeline. newItem
 * builds a fresh instance, swaps in saved data if given, runs init, then adds the instance to the
 * controller and to the timeline view. The timeline callbacks keep the frame range in sync and
 * start a preview. onDraw reuses one offscreen bitmap and canvas across frames and rebuilds them
 * only when the target canvas size changes.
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

class ItemThreeScreensEffect(mainEditorActivity: MainEditorActivity, controllerEffects: ControllerEffects) : BaseItemEffect(mainEditorActivity, controllerEffects) {
    var bitmapTmp: Bitmap? = null
    var canvasTmp: Canvas? = null
    var easingInterpolator: EasingInterpolator? = null

    override fun init() {
        tag = "ItemThreeScreensEffect"
        itemEffectData.title = mainEditorActivity.getString(R.string.split_three_screen)
        itemEffectData.typeDefineEffect = TypeSplitEffect.THREE.toString()
        easingInterpolator = EasingInterpolator(Ease.EASE_OUT_EXPO)
        itemEffectData.isDraw = true;
    }

    override fun newItem(
        mainEditorActivity: MainEditorActivity, controllerVideoEffects: ControllerEffects,
        managerCustomViewItemInTimeLine: ManagerCustomViewItemInTimeLine,
        itemEffectData: ItemEffectData?,
        onAddSuccess: (() -> Unit)
    ) {
        val itemVideoEffects =
            ItemThreeScreensEffect(mainEditorActivity, controllerVideoEffects)
        if (itemEffectData != null) {
            // Saved data replaces the default data before init runs, so init then overwrites the
            // title, type string and isDraw on that saved data.
            itemVideoEffects.itemEffectData = itemEffectData
        }
        itemVideoEffects.init()
        // Only a freshly added item calls removeItemEffectLast and becomes the preview key; an
        // item restored from cache skips both.
        if (!itemVideoEffects.itemEffectData.isReloadFromCache) {
            removeItemEffectLast()
            mainEditorActivity.managerEffects?.keyEffectPreview =
                itemVideoEffects.itemEffectData.keyInHasMap
        }
        controllerVideoEffects.addItemEffect(itemVideoEffects)
        managerCustomViewItemInTimeLine.addItemEffect(itemVideoEffects,
            { startFrameIndex: Int, endFrameIndex: Int ->
                itemVideoEffects.itemEffectData.startIndexFrame = startFrameIndex
                itemVideoEffects.itemEffectData.endIndexFrame = endFrameIndex
                controllerVideoEffects.updateIndexFrameForItem(itemVideoEffects)
            },
            {
                // Preview plays only for new items, but onAddSuccess runs in both cases.
                if (!itemVideoEffects.itemEffectData.isReloadFromCache) {
                    playPreview(itemVideoEffects)
                }
                onAddSuccess()
            })
    }

    override fun onDraw(resource: Bitmap, canvasDraw: Canvas, canvasEffect: Canvas, indexFrame: Int, paint: Paint) {
        // The buffer is rebuilt when it is missing or its size differs from the canvas, for
        // example after a 720x1280 frame is followed by a 1080x1920 one.
        if (bitmapTmp == null || bitmapTmp!!.width != canvasDraw.width || bitmapTmp!!.height != canvasDraw.height) {
            // RGB_565 has no alpha channel, so the CLEAR below leaves black pixels rather than
            // transparent ones.
            bitmapTmp = Bitmap.createBitmap(canvasDraw.width, canvasDraw.height, Bitmap.Config.RGB_565)
            canvasTmp = Canvas(bitmapTmp!!)
        }
        paint.reset()
        canvasTmp?.drawColor(Color.TRANSPARENT, PorterDuff.Mode.CLEAR)
        // The full frame supplies the middle band; the top and bottom bands are then overdrawn.
        canvasTmp?.drawBitmap(resource, 0F, 0F, AppUtil.paintDefault)
        // The middle third of the frame is copied into the top and bottom thirds
        val heightScaled = canvasDraw.height / 3
        // Integer division puts any leftover rows in the bottom band: for a height of 1000,
        // heightScaled is 333, the source is rows 333–666, and the bottom target is rows 666–1000,
        // so it is stretched by one row.
        val rectSrc = Rect(0, heightScaled, canvasDraw.width, heightScaled * 2)
        val rect = Rect(0, 0, canvasDraw.width, heightScaled)
        canvasTmp?.drawBitmap(resource, rectSrc, rect, AppUtil.paintDefault)
        val rectDesc = Rect(0, heightScaled * 2, canvasDraw.width, canvasDraw.height)
        canvasTmp?.drawBitmap(resource, rectSrc, rectDesc, AppUtil.paintDefault)
        // Only the composited buffer reaches canvasDraw.
        canvasDraw.drawBitmap(bitmapTmp!!, 0F, 0F, AppUtil.paintDefault)
    }
}
