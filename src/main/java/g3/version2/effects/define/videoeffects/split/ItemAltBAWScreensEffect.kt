/*
 * Implements a split-screen video effect that shows a blurred copy of each frame, with the
 * unblurred frame kept in the middle horizontal third. init fills the shared item data. newItem
 * builds a fresh instance and registers it with the effect controller and the timeline. On a fresh
 * add it also replaces the last effect and previews the new one. onDraw composes each frame into a
 * cached off-screen bitmap, then copies that onto the draw canvas.
 */
package g3.version2.effects.define.videoeffects.split

import android.graphics.Bitmap
import android.graphics.Canvas
import android.graphics.Color
import android.graphics.Matrix
import android.graphics.Paint
import android.graphics.PorterDuff

import com.google.android.renderscript.Toolkit

import g3.version2.effects.BaseItemEffect
import g3.version2.effects.ControllerEffects
import g3.version2.other.ManagerCustomViewItemInTimeLine
import g3.version2.saveproject.itemData.ItemEffectData
import g3.videoeditor.R
import g3.videoeditor.activity.MainEditorActivity
import g3.videoeditor.ease.Ease
import g3.videoeditor.ease.EasingInterpolator
import g3.videoeditor.util.AppUtil

class ItemAltBAWScreensEffect(
    mainEditorActivity: MainEditorActivity,
    controllerEffects: ControllerEffects
) : BaseItemEffect(
    mainEditorActivity,
    controllerEffects
) {
    /**
     * Built in init with an exponential ease-out curve.
     */
    var easingInterpolator: EasingInterpolator? = null
    /**
     * Should run before the item is used: it writes the localized title, the ALT_BW type key and
     * the draw flag into the item data.
     */
    override fun init() {
        setTag("ItemThreeScreensEffect")
        itemEffectData.title = mainEditorActivity.getString(R.string.split_alt_baw_screen)
        getItemEffectData().typeDefineEffect = TypeSplitEffect.ALT_BW.toString()
        easingInterpolator = EasingInterpolator(Ease.EASE_OUT_EXPO)
        itemEffectData.isDraw = true
    }

    /**
     * Off-screen buffer reused across frames and rebuilt only when the canvas size changes;
     * canvasTmp draws into it.
     */
    var bitmapTmp: Bitmap? = null
    var canvasTmp: Canvas?= null
    /**
     * Returns a copy blurred with radius 20; the passed frame is drawn unblurred afterwards.
     */
    private fun setBitmapGray(srcImage: Bitmap): Bitmap {

        return Toolkit.blur(srcImage, 20, null)
    }

    override fun newItem(
        mainEditorActivity: MainEditorActivity,
        controllerVideoEffects: ControllerEffects,
        managerCustomViewItemInTimeLine: ManagerCustomViewItemInTimeLine,
        itemEffectData: ItemEffectData?,
        onAddSuccess: () -> Unit
    ) {
        val itemEffect =
            ItemAltBAWScreensEffect(
                mainEditorActivity,
                controllerVideoEffects
            )
        // Saved data is attached before init, so init's writes land on that data object.
        if (itemEffectData != null) {
            itemEffect.setItemEffectData(itemEffectData)
        }
        itemEffect.init()


        // Only a fresh add, not a cache reload, replaces the last effect and becomes the preview
        // key.
        if (!itemEffect.getItemEffectData().isReloadFromCache) {
            removeItemEffectLast()
            mainEditorActivity.managerEffects
                ?.setKeyEffectPreview(itemEffect.getItemEffectData().keyInHasMap)
        }
        controllerVideoEffects.addItemEffect(itemEffect)

        // The first callback stores the timeline's frame range and pushes it to the controller;
        // the second previews fresh adds, then reports completion.
        managerCustomViewItemInTimeLine.addItemEffect(itemEffect, { startIndex, endIndex ->
            itemEffect.getItemEffectData().startIndexFrame = startIndex
            itemEffect.getItemEffectData().endIndexFrame = endIndex
            controllerVideoEffects.updateIndexFrameForItem(itemEffect)
        }, {
            if (!itemEffect.getItemEffectData().isReloadFromCache) {
                playPreview(itemEffect)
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
        try {
            System.currentTimeMillis()

            // Rebuilt when missing or when the size differs, for example when output switches from
            // 1080x1920 to 720x1280.
            if (bitmapTmp == null || bitmapTmp!!.width != canvasDraw.width || bitmapTmp!!.height != canvasDraw.height)
            {
                bitmapTmp = Bitmap.createBitmap(
                    canvasDraw.width,
                    canvasDraw.height,
                    Bitmap.Config.RGB_565
                )
                canvasTmp = Canvas(bitmapTmp!!)
            }
            // Clears the previous frame's content before composing.
            canvasTmp?.drawColor(Color.TRANSPARENT, PorterDuff.Mode.CLEAR)

            // The caller shares paint, so it is reset and set up for smooth bitmap drawing.
            paint.reset()
            paint.isFilterBitmap = true
            paint.isAntiAlias = true
            paint.isDither = true
            val matrix = Matrix()
            // Band bounds: for a 1920-pixel-high canvas, yHeight is 640, so the band spans 640 to
            // 1280.
            val yHeight = canvasDraw.height / 3f

            val bitmap = setBitmapGray(resource)
            canvasTmp?.drawBitmap(bitmap, matrix, paint)

            // save/restore confine the clip to the band draw, so later draws start unclipped.
            canvasTmp?.save()

            // Draw the original frame only in the middle third
            matrix.setTranslate(
                0f,
                0f
            )
            canvasTmp?.clipRect(0f, yHeight, canvasDraw.width.toFloat(), yHeight*2)
            canvasTmp?.drawBitmap(resource, matrix, paint)

            canvasTmp?.restore()



            canvasDraw.drawBitmap(bitmapTmp!!, 0f, 0f, AppUtil.paintDefault)
        } catch (e: Exception) {

        }
    }


}
