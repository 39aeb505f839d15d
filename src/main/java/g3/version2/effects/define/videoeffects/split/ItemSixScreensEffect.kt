/*
 * Renders each video frame as a three-column, two-row grid of six tiles, each showing the frame
 * scaled to 51% and shifted so its middle part fills the tile. newItem and init follow the same
 * add-to-controller, add-to-timeline and preview sequence as the nine-screen effect, writing this
 * effect's title and split type. onDraw paints all six tiles into a reusable offscreen buffer,
 * isolating each with save, clipRect and restore, and finally copies the buffer onto the target
 * canvas.
 */
package g3.version2.effects.define.videoeffects.split

import android.graphics.Bitmap
import android.graphics.Canvas
import android.graphics.Matrix
import android.graphics.Paint
import android.graphics.PorterDuff
import android.util.Log

import g3.version2.effects.BaseItemEffect
import g3.version2.effects.ControllerEffects
import g3.version2.other.ManagerCustomViewItemInTimeLine
import g3.version2.saveproject.itemData.ItemEffectData
import g3.videoeditor.R
import g3.videoeditor.activity.MainEditorActivity
import g3.videoeditor.ease.Ease
import g3.videoeditor.ease.EasingInterpolator
import g3.videoeditor.util.AppUtil

class ItemSixScreensEffect(mainEditorActivity: MainEditorActivity, controllerEffects: ControllerEffects) :
    BaseItemEffect(mainEditorActivity, controllerEffects) {
    /**
     * Offscreen buffer reused across frames and reallocated, with canvasTmp, only when missing or
     * when its size no longer matches canvasDraw.
     */
    var bitmapTmp: Bitmap? = null
    var canvasTmp: Canvas? = null
    var easingInterpolator: EasingInterpolator? = null

    public override fun init() {
        tag = "ItemThreeScreensEffect"
        itemEffectData.setTitle(mainEditorActivity.getString(R.string.split_six_screen))
        itemEffectData.setTypeDefineEffect(TypeSplitEffect.SIX.toString())
        easingInterpolator = EasingInterpolator(Ease.EASE_OUT_EXPO)
        itemEffectData.setDraw(true)
    }

    /**
     * Builds a separate instance rather than reusing this one; saved data, when given, is adopted
     * before init writes the title and type onto it.
     */
    public override fun newItem(
        mainEditorActivity: MainEditorActivity,
        controllerVideoEffects: ControllerEffects,
        managerCustomViewItemInTimeLine: ManagerCustomViewItemInTimeLine,
        itemEffectData: ItemEffectData?,
        onAddSuccess: () -> Unit
    ) {
        val itemEffect = ItemSixScreensEffect(mainEditorActivity, controllerVideoEffects)
        if (itemEffectData != null) {
            itemEffect.setItemEffectData(itemEffectData)
        }
        itemEffect.init()
        if (!itemEffect.getItemEffectData().isReloadFromCache()) {
            removeItemEffectLast()
            val managerEffects = mainEditorActivity.managerEffects
            managerEffects?.setKeyEffectPreview(itemEffect.getItemEffectData().getKeyInHasMap())
        }
        controllerVideoEffects.addItemEffect(itemEffect)
        managerCustomViewItemInTimeLine.addItemEffect(itemEffect, { start_index_frame, end_index_frame ->
            itemEffect.getItemEffectData().setStartIndexFrame(start_index_frame)
            itemEffect.getItemEffectData().setEndIndexFrame(end_index_frame)
            controllerVideoEffects.updateIndexFrameForItem(itemEffect)
        }, {
            if (!itemEffect.getItemEffectData().isReloadFromCache()) {
                playPreview(itemEffect)
            }
            onAddSuccess()
        })
    }

    public override fun onDraw(
        resource: Bitmap,
        canvasDraw: Canvas,
        canvasEffect: Canvas,
        indexFrame: Int,
        paint: Paint
    ) {
        try {
            System.currentTimeMillis()
            val bitmap2 = bitmapTmp
            if (bitmap2 == null || bitmap2.getWidth() != canvasDraw.getWidth() || bitmapTmp!!.getHeight() != canvasDraw.getHeight()) {
                bitmapTmp =
                    Bitmap.createBitmap(canvasDraw.getWidth(), canvasDraw.getHeight(), Bitmap.Config.RGB_565)
                canvasTmp = Canvas(bitmapTmp!!)
            }
            canvasTmp?.drawColor(0, PorterDuff.Mode.CLEAR)
            Log.d(tag, "onDraw")
            paint.reset()
            val matrix = Matrix()
            // Tile size is a third of the width by half the height, e.g. 360x960 on a 1080x1920
            // canvas.
            val width = canvasDraw.getWidth().toFloat() / 3.0f
            val height = canvasDraw.getHeight().toFloat() / 2.0f
            // Shift that centres the scaled frame inside each tile
            val width2 = ((canvasDraw.getWidth().toFloat() * 0.51f) - width)
            canvasTmp?.save()
            // setTranslate resets the shared matrix before each tile, then postScale shrinks by
            // 0.51 around the tile's top-left corner, so a source x maps to tileX + 0.51*(x -
            // width2). With a same-sized 1080x1920 frame, width2 is 190.8 and the 360-pixel tile
            // shows source x from about 191 to 897, centred near 540, and source y from 0 to about
            // 1882.
            matrix.setTranslate((width * 2.0f) - width2, 0.0f)
            matrix.postScale(0.51f, 0.51f, width * 2.0f, 0.0f)
            // The clip keeps the 550.8-pixel-wide scaled frame from spilling into neighbouring
            // tiles; restore drops the clip before the next tile.
            canvasTmp?.clipRect(
                width * 2.0f,
                0.0f,
                canvasDraw.getWidth().toFloat(),
                height
            )
            canvasTmp?.drawBitmap(resource, matrix, AppUtil.getPaintDefault())
            canvasTmp?.restore()
            canvasTmp?.save()
            // The remaining tiles repeat the same translate, scale and clip with only the tile's
            // top-left corner changed: top-middle, top-left, then the bottom row right to left.
            matrix.setTranslate(width - width2, 0.0f)
            matrix.postScale(0.51f, 0.51f, width, 0.0f)
            canvasTmp?.clipRect(width, 0.0f, 2.0f * width, height)
            canvasTmp?.drawBitmap(resource, matrix, AppUtil.getPaintDefault())
            canvasTmp?.restore()
            canvasTmp?.save()
            matrix.setTranslate(0.0f - width2, 0.0f)
            matrix.postScale(0.51f, 0.51f, 0.0f, 0.0f)
            canvasTmp?.clipRect(0.0f, 0.0f, width, height)
            canvasTmp?.drawBitmap(resource, matrix, AppUtil.getPaintDefault())
            canvasTmp?.restore()
            canvasTmp?.save()
            // Bottom-row tiles translate and scale around y equal to height, so the same top
            // portion of the frame starts at that row's top edge.
            matrix.setTranslate((2.0f * width) - width2, height)
            matrix.postScale(0.51f, 0.51f, width * 2.0f, height)
            canvasTmp?.clipRect(width * 2.0f, height, canvasDraw.getWidth().toFloat(), canvasDraw.getHeight().toFloat())
            canvasTmp?.drawBitmap(resource, matrix, AppUtil.getPaintDefault())
            canvasTmp?.restore()
            canvasTmp?.save()
            matrix.setTranslate(width - width2, height)
            matrix.postScale(0.51f, 0.51f, width, height)
            canvasTmp?.clipRect(width, height, 2.0f * width, canvasDraw.getHeight().toFloat())
            canvasTmp?.drawBitmap(resource, matrix, AppUtil.getPaintDefault())
            canvasTmp?.restore()
            canvasTmp?.save()
            matrix.setTranslate(0.0f - width2, height)
            matrix.postScale(0.51f, 0.51f, 0.0f, height)
            canvasTmp?.clipRect(0.0f, height, width, canvasDraw.getHeight().toFloat())
            canvasTmp?.drawBitmap(resource, matrix, AppUtil.getPaintDefault())
            canvasTmp?.restore()
            // Copies the completed six-tile buffer over the frame at the canvas origin.
            canvasDraw.drawBitmap(bitmapTmp!!, 0.0f, 0.0f, AppUtil.getPaintDefault())
        } catch (e: Exception) {
        }
    }
}
