/*
 * Draws a closing-circle ending: each frame is covered in black, and a soft-edged circle centered
 * on the frame is cut out of that black layer. Whatever is already on the output canvas shows
 * through the hole. The hole shrinks over the item's frame range in two phases, both eased with
 * QUAD_OUT: from the half-diagonal to half of it over the first 30 percent of frames, then to zero
 * by the last frame. newItem registers a new instance with the controller and timeline and keeps
 * its frame range in sync with the timeline.
 */
package g3.version2.effects.define.videoeffects.basic

import android.graphics.Bitmap
import android.graphics.BlurMaskFilter
import android.graphics.Canvas
import android.graphics.Color
import android.graphics.Paint
import android.graphics.PorterDuff
import android.graphics.PorterDuffXfermode

import g3.version2.effects.BaseItemEffect
import g3.version2.effects.ControllerEffects
import g3.version2.other.ManagerCustomViewItemInTimeLine
import g3.version2.photos.transform.BaseCalculatorAnimation
import g3.version2.saveproject.itemData.ItemEffectData
import g3.videoeditor.R
import g3.videoeditor.activity.MainEditorActivity
import g3.videoeditor.ease.Ease
import g3.videoeditor.ease.EasingInterpolator
import g3.videoeditor.util.AppUtil

import kotlin.math.sqrt

class ItemTheEndEffect(mainEditorActivity: MainEditorActivity, controllerEffects: ControllerEffects) : BaseItemEffect(mainEditorActivity, controllerEffects) {

    /**
     * The fill is opaque black by default, and XOR against the opaque black layer clears alpha, so
     * the circle becomes a transparent hole. The 10 px blur mask softens its edge.
     */
    private var paintCircle: Paint = getPaintRect()

    private var canvasTMP: Canvas? = null
    private var bitmapTMP: Bitmap? = null
    /**
     * These phase fields are recomputed from itemEffectData on every onDraw, so a changed frame
     * range applies from the next drawn frame.
     */
    private var totalFrameScale: Int = 0
    private var totalFrameScaleUp: Float = 0f
    private var startIndexFrameUp: Int = 0
    private var endIndexFrameUp: Float = 0f
    private var endIndexDown: Int = 0
    private var radius: Float = 0f
    private lateinit var easingInterpolator: EasingInterpolator

    fun getPaintRect(): Paint {
        return Paint().apply {
            style = Paint.Style.FILL
            xfermode = PorterDuffXfermode(PorterDuff.Mode.XOR)
            maskFilter = BlurMaskFilter(10f, BlurMaskFilter.Blur.NORMAL)
        }
    }

    override fun init() {
        tag = "ItemTheEndEffect"
        itemEffectData.title = mainEditorActivity.getString(R.string.basic_the_end)
        itemEffectData.typeDefineEffect = TypeBasicEffect.THE_END.toString()
        easingInterpolator = EasingInterpolator(Ease.QUAD_OUT)
        itemEffectData.draw = true
    }

    override fun onDraw(resource: Bitmap, canvasDraw: Canvas, canvasEffect: Canvas, indexFrame: Int, paint: Paint) {
        paint.reset()
        paint.isFilterBitmap = true
        paint.isDither = true
        paint.isAntiAlias = true

        totalFrameScale = itemEffectData.endIndexFrame - itemEffectData.startIndexFrame
        // Example: start 0 and end 100 give 100 frames, an up phase ending at frame 30, and a down
        // phase from 30 to 100.
        totalFrameScaleUp = 0.3f * totalFrameScale

        startIndexFrameUp = itemEffectData.startIndexFrame
        endIndexFrameUp = startIndexFrameUp + totalFrameScaleUp
        endIndexDown = itemEffectData.endIndexFrame
        // Only the resource's size and config matter here, because drawColor below paints the
        // whole copy black.
        bitmapTMP = resource.copy(resource.config, true)
        canvasTMP = Canvas(bitmapTMP!!)

        val circleCenterX: Float = canvasDraw.width / 2f
        val circleCenterY: Float = canvasDraw.height / 2f
        // This is half the canvas diagonal, so a centered circle of this radius reaches every
        // corner; for 1080x1920 it is about 1101.
        val radiusMax: Float = sqrt((circleCenterX * circleCenterX + circleCenterY * circleCenterY).toDouble()).toFloat()

        canvasTMP?.drawColor(Color.BLACK)
        // Frame endIndexFrameUp itself belongs to the up phase, and every frame outside the up
        // window takes the down branch. With the 1080x1920, 0..100 example, frame 0 gives about
        // 1101, frame 30 about 551, and frame 100 gives 0.
        radius = if (indexFrame <= endIndexFrameUp.toInt() && startIndexFrameUp <= indexFrame) {
            // Animation up
            BaseCalculatorAnimation.getValueByRangeFrame(indexFrame, startIndexFrameUp, endIndexFrameUp.toInt(), radiusMax, (radiusMax) / 2, easingInterpolator)

        } else {
            // Animation down
            BaseCalculatorAnimation.getValueByRangeFrame(indexFrame, endIndexFrameUp.toInt(), endIndexDown, radiusMax / 2, 0f, easingInterpolator)

        }
        canvasTMP?.drawCircle(bitmapTMP!!.width / 2f, bitmapTMP!!.height / 2f, radius, paintCircle)
        // Black outside the hole covers the frame, while inside the hole the existing content of
        // canvasDraw stays visible.
        canvasDraw.drawBitmap(bitmapTMP!!, 0f, 0f, AppUtil.paintDefault)
    }

    /**
     * Follows the same flow as ItemSoftEffect.newItem: init runs before the instance is added, and
     * cached reloads keep the current preview key and do not auto-play.
     */
    override fun newItem(mainEditorActivity: MainEditorActivity, controllerVideoEffects: ControllerEffects, managerCustomViewItemInTimeLine: ManagerCustomViewItemInTimeLine, itemEffectData: ItemEffectData?, onAddSuccess: () -> Unit) {
        val itemTheEndEffect = ItemTheEndEffect(mainEditorActivity, controllerVideoEffects)
        itemEffectData?.let { data: ItemEffectData ->
            itemTheEndEffect.itemEffectData = data
        }
        itemTheEndEffect.init()

        if (!itemTheEndEffect.itemEffectData.isReloadFromCache) {
            removeItemEffectLast()

            mainEditorActivity.managerEffects?.keyEffectPreview = itemTheEndEffect.itemEffectData.keyInHasMap
        }

        controllerVideoEffects.addItemEffect(itemTheEndEffect)
        managerCustomViewItemInTimeLine.addItemEffect(itemTheEndEffect, { renderIndexStart: Int, renderIndexEnd: Int ->
            itemTheEndEffect.itemEffectData.startIndexFrame = renderIndexStart
            itemTheEndEffect.itemEffectData.endIndexFrame = renderIndexEnd
            controllerVideoEffects.updateIndexFrameForItem(itemTheEndEffect)
        }, {
            if (!itemTheEndEffect.itemEffectData.isReloadFromCache)
                playPreview(itemTheEndEffect)
            onAddSuccess()
        })
    }

}
