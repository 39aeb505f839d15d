/*
 * Renders each video frame as a three-by-three grid of identical thumbnails. newItem builds a
 * fresh instance, lets init write its title and split type onto the item data, registers it with
 * the effect controller and the timeline, and previews it unless it is being restored from cache.
 * For every frame onDraw shrinks the source to a third of its size, paints it at nine offsets
 * rebuilt into mArrayTrans onto a reusable offscreen buffer, then copies that buffer onto the
 * target canvas.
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

class ItemNineScreensEffect(mainEditorActivity: MainEditorActivity, controllerEffects: ControllerEffects) :
    BaseItemEffect(mainEditorActivity, controllerEffects) {
    /**
     * Offscreen buffer kept between frames; onDraw reallocates it, together with canvasTmp that
     * draws into it, only when it is missing or its size differs from the target canvas.
     */
    var bitmapTmp: Bitmap? = null
    var canvasTmp: Canvas? = null
    var easingInterpolator: EasingInterpolator? = null
    // Top-left offsets of the nine tiles
    val mArrayTrans:ArrayList<PointTrans> = arrayListOf()
    class PointTrans(val x: Float, val y: Float)

    /**
     * Returns a copy a third of the source size plus two pixels each way, e.g. 1080x1920 gives
     * 362x642; with tile offsets of 360 and 640 on a same-sized canvas, neighbouring tiles overlap
     * by two pixels instead of leaving seams from the truncating division.
     */
    private fun setBitmapScaleDown(srcImage:Bitmap):Bitmap {
        val bitmap = Bitmap.createScaledBitmap(
            srcImage,
            (srcImage.getWidth().toFloat() / 3.0f).toInt() + 2,
            (srcImage.getHeight().toFloat() / 3.0f).toInt() + 2,
            true
        )
        return bitmap
    }

    /**
     * Writes the title and split type into itemEffectData, so newItem calls it after adopting any
     * saved data, which then receives these values.
     */
    public override fun init() {
        tag = "ItemThreeScreensEffect"
        itemEffectData.setTitle(mainEditorActivity.getString(R.string.split_nine_screen))
        itemEffectData.setTypeDefineEffect(TypeSplitEffect.NINE.toString())
        easingInterpolator = EasingInterpolator(Ease.EASE_OUT_EXPO)
        itemEffectData.setDraw(true)
    }

    public override fun newItem(
        mainEditorActivity: MainEditorActivity,
        controllerVideoEffects: ControllerEffects,
        managerCustomViewItemInTimeLine: ManagerCustomViewItemInTimeLine,
        itemEffectData: ItemEffectData?,
        onAddSuccess: () -> Unit
    ) {
        val itemEffect = ItemNineScreensEffect(mainEditorActivity, controllerVideoEffects)
        if (itemEffectData != null) {
            itemEffect.setItemEffectData(itemEffectData)
        }
        itemEffect.init()
        // Only a newly added effect, not one restored from cache, replaces the last item effect
        // and becomes the preview key.
        if (!itemEffect.getItemEffectData().isReloadFromCache()) {
            removeItemEffectLast()
            val managerEffects = mainEditorActivity.managerEffects
            managerEffects?.setKeyEffectPreview(itemEffect.getItemEffectData().getKeyInHasMap())
        }
        controllerVideoEffects.addItemEffect(itemEffect)
        // The first callback copies the timeline's frame range into the data and refreshes the
        // controller; the second plays the preview for new effects only and then signals
        // onAddSuccess.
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
            paint.setDither(true)
            paint.setAntiAlias(true)
            paint.setFilterBitmap(true)
            val matrix = Matrix()
            val width = canvasDraw.getWidth().toFloat() / 3.0f
            val height = canvasDraw.getHeight().toFloat() / 3.0f
            val mBitmap = setBitmapScaleDown(resource)
            // Offsets are rebuilt every frame from the current canvas size, so a resized canvas is
            // picked up at once; canvas width minus width equals two tile widths.
            mArrayTrans.clear()
            // Tiles are painted along the bottom row left to right, up the right column, across
            // the top right to left, down to middle-left and the centre last, so where the
            // oversized tiles overlap, later ones cover earlier ones.
            mArrayTrans.add(PointTrans(0.0f, canvasDraw.getHeight().toFloat() - height))
            mArrayTrans.add(PointTrans(width, canvasDraw.getHeight().toFloat() - height))
            mArrayTrans.add(
                PointTrans(
                    canvasDraw.getWidth().toFloat() - width,
                    canvasDraw.getHeight().toFloat() - height
                )
            )
            mArrayTrans.add(PointTrans(canvasDraw.getWidth().toFloat() - width, height))
            mArrayTrans.add(PointTrans(canvasDraw.getWidth().toFloat() - width, 0.0f))
            mArrayTrans.add(PointTrans(width, 0.0f))
            mArrayTrans.add(PointTrans(0.0f, 0.0f))
            mArrayTrans.add(PointTrans(0.0f, height))
            mArrayTrans.add(PointTrans(width, height))
            val length = mArrayTrans.size
            for (i in 0 until length) {
                canvasTmp?.save()
                matrix.setTranslate(mArrayTrans.get(i).x, mArrayTrans.get(i).y)
                canvasTmp?.drawBitmap(mBitmap, matrix, AppUtil.getPaintDefault())
                canvasTmp?.restore()
            }
            // The finished grid replaces the frame by drawing the whole buffer at the canvas
            // origin.
            canvasDraw.drawBitmap(bitmapTmp!!, 0.0f, 0.0f, AppUtil.getPaintDefault())
        } catch (e: Exception) {
        }
    }
}
