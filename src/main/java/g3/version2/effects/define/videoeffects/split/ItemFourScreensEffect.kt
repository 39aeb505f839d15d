/*
 * Renders a four-way split that shrinks each video frame and tiles it into the four quarters of
 * the output, and registers such effects with the editor. newItem follows the same steps as the
 * other split items. A fresh instance adopts any saved data, init stamps the title, type and draw
 * flag, and then the controller and timeline manager take the instance. Their callbacks sync its
 * frame range and start a preview for new items. onDraw builds the tiled image in a size-matched
 * off-screen bitmap that is kept across frames, then copies it onto the target canvas.
 */
package g3.version2.effects.define.videoeffects.split

import android.graphics.Bitmap
import android.graphics.Canvas
import android.graphics.Color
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

class ItemFourScreensEffect(mainEditorActivity: MainEditorActivity, controllerEffects: ControllerEffects) :
    BaseItemEffect(mainEditorActivity, controllerEffects) {

    var easingInterpolator: EasingInterpolator? = null
    var bitmapTmp: Bitmap? = null
    var canvasTmp: Canvas? = null

    override fun init() {
        tag = "ItemThreeScreensEffect"
        itemEffectData.title =
            mainEditorActivity.getString(R.string.split_four_screen)
        itemEffectData.typeDefineEffect = TypeSplitEffect.FOUR.toString()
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
        val itemFourScreensEffect =
            ItemFourScreensEffect(
                mainEditorActivity,
                controllerVideoEffects
            )
        if (itemEffectData != null) {
            itemFourScreensEffect.itemEffectData = itemEffectData
        }
        itemFourScreensEffect.init()
        // Cached reloads skip replacing the last item and do not change the preview key; only
        // fresh additions do.
        if (!itemFourScreensEffect.itemEffectData.isReloadFromCache) {
            removeItemEffectLast()
            mainEditorActivity.managerEffects?.keyEffectPreview =
                itemFourScreensEffect.itemEffectData.keyInHasMap
        }
        val baseScreensEffect: BaseItemEffect = itemFourScreensEffect
        controllerVideoEffects.addItemEffect(baseScreensEffect)
        managerCustomViewItemInTimeLine.addItemEffect(baseScreensEffect, {
                    startIndexFrame, endIndexFrame ->
                itemFourScreensEffect.itemEffectData.startIndexFrame = startIndexFrame
                itemFourScreensEffect.itemEffectData.endIndexFrame = endIndexFrame
                controllerVideoEffects.updateIndexFrameForItem(itemFourScreensEffect)
            }) {
            if (!itemFourScreensEffect.itemEffectData.isReloadFromCache) {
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
        // The buffer is reallocated only when the canvas size differs; canvasTmp is rebuilt with
        // it so both keep pointing at the same pixels.
        if (bitmapTmp == null || bitmapTmp!!.width != canvasDraw.width || bitmapTmp!!.height != canvasDraw.height) {
            bitmapTmp =
                Bitmap.createBitmap(canvasDraw.width, canvasDraw.height, Bitmap.Config.RGB_565)
            canvasTmp = Canvas(bitmapTmp!!)
        }
        Log.d(tag, "onDraw")
        // Clearing removes the previous frame's pixels, which would otherwise show through
        // wherever the scaled copies do not reach.
        canvasTmp?.drawColor(Color.TRANSPARENT, PorterDuff.Mode.CLEAR)
        // The frame is scaled to about half size and drawn once into each quarter
        val mSrcMatrix = Matrix()
        // These are the quarter origins: a 1920x1080 canvas gives toX = 960 and toY = 540.
        val toX = canvasDraw.width / 2f
        val toY = canvasDraw.height / 2f

        mSrcMatrix.setTranslate(0f, 0f)
        mSrcMatrix.postScale(0.51f, 0.51f, 0f, 0f)
        canvasTmp?.drawBitmap(resource, mSrcMatrix, AppUtil.paintDefault)

        // Calling setTranslate and then postScale about the same point maps x to 0.51·x + toX. The
        // copy's corner therefore lands exactly on the quarter origin and only its size shrinks.
        // Each new setTranslate discards the previous copy's transform.
        mSrcMatrix.setTranslate(toX, 0f)
        mSrcMatrix.postScale(0.51f, 0.51f, toX, 0f)
        canvasTmp?.drawBitmap(resource, mSrcMatrix, AppUtil.paintDefault)

        mSrcMatrix.setTranslate(0f, toY)
        mSrcMatrix.postScale(0.51f, 0.51f, 0f, toY)
        canvasTmp?.drawBitmap(resource, mSrcMatrix, AppUtil.paintDefault)

        mSrcMatrix.setTranslate(toX, toY)
        mSrcMatrix.postScale(0.51f, 0.51f, toX, toY)
        // The scale is relative to the size of resource: a 1920x1080 resource becomes about
        // 979x551, so each copy spills about 19 pixels into its neighbours. Later draws, ending
        // with this bottom-right one, cover those overlapping edges.
        canvasTmp?.drawBitmap(resource, mSrcMatrix, AppUtil.paintDefault)

        // The finished composite is copied onto the target at the origin in one draw.
        canvasDraw.drawBitmap(bitmapTmp!!, 0f, 0f, AppUtil.paintDefault)
    }
}
