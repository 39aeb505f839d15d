/*
 * Darkens a video frame with two black bands, one growing down from the top and one from the
 * middle, each on its own rotated canvas, during the first 60% of the effect's frame range plus
 * ten frames; every frame outside that window, including frames before the start, comes out fully
 * black. newItem builds and registers a new instance with the effects controller and the timeline
 * view, and onDraw renders one frame from a private copy of the source bitmap. init must run
 * before onDraw because it sets the lateinit interpolator.
 */
package g3.version2.effects.define.videoeffects.basic

import android.graphics.Bitmap
import android.graphics.Canvas
import android.graphics.Color
import android.graphics.Paint
import android.graphics.Rect

import g3.version2.effects.BaseItemEffect
import g3.version2.effects.ControllerEffects
import g3.version2.other.ManagerCustomViewItemInTimeLine
import g3.version2.photos.transform.BaseCalculatorAnimation
import g3.version2.saveproject.itemData.ItemEffectData
import g3.videoeditor.R
import g3.videoeditor.activity.MainEditorActivity
import g3.videoeditor.ease.Ease
import g3.videoeditor.ease.EasingInterpolator

class ItemLandscapeCloseEffect(
    mainEditorActivity: MainEditorActivity,
    controllerEffects: ControllerEffects
) : BaseItemEffect(mainEditorActivity, controllerEffects) {

    /**
     * Shared by all four values computed in onDraw, so the bands and rotations move on one
     * exponential ease-out curve.
     */
    private lateinit var easingInterpolator: EasingInterpolator

    override fun init() {

        tag = "ItemLandscapeCloseEffect"

        itemEffectData.title = mainEditorActivity!!.getString(R.string.basic_landscape_close)
        itemEffectData.typeDefineEffect = TypeBasicEffect.LANDSCAPE_CLOSE.toString()
        easingInterpolator = EasingInterpolator(Ease.EASE_OUT_EXPO)
        itemEffectData.isDraw = true
    }


    /**
     * Builds a fresh instance rather than reusing this one, reusing the saved data when given, and
     * calls init before anything reads the item's data.
     */
    override fun newItem(
        mainEditorActivity: MainEditorActivity,
        controllerVideoEffects: ControllerEffects,
        managerCustomViewItemInTimeLine: ManagerCustomViewItemInTimeLine,
        itemEffectData: ItemEffectData?,
        onAddSuccess: () -> Unit
    ) {
        val item = ItemLandscapeCloseEffect(mainEditorActivity, controllerVideoEffects)
        itemEffectData?.let {
            item.itemEffectData = itemEffectData
        }
        item.init()

        // Only a newly added effect replaces the previous last effect and becomes the preview key;
        // an effect rebuilt from cache keeps the existing list.
        if (!item.itemEffectData.isReloadFromCache) {
            removeItemEffectLast()
            mainEditorActivity.managerEffects?.keyEffectPreview = item.itemEffectData.keyInHasMap
        }



        controllerVideoEffects.addItemEffect(item)

        // When the user moves the item on the timeline, the new start and end frames are written
        // back and the controller is told to refresh its indices.
        managerCustomViewItemInTimeLine.addItemEffect(item, onCallBackForIndexFrameStartAndEndChange = { index: Int, endIndex: Int ->
            item.itemEffectData.startIndexFrame = index
            item.itemEffectData.endIndexFrame = endIndex
            controllerVideoEffects.updateIndexFrameForItem(item)
        },onAddSuccess = {

            if (!item.itemEffectData.isReloadFromCache) playPreview(item)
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

        paint.reset()
        paint.isFilterBitmap = true
        paint.isDither = true
        paint.isAntiAlias = true
        // With startIndexFrame 0 and endIndexFrame 100, rangeFrame is 60, so the animation runs
        // over frames 0..60 and the band branch holds up to frame 70.
        var rangeFrame = 0.6f * (itemEffectData.endIndexFrame - itemEffectData.startIndexFrame)

        var startIndex = itemEffectData.startIndexFrame
        var endIndex = startIndex + rangeFrame

        // A mutable copy is needed because Canvas can only draw into a mutable bitmap, and the
        // source must stay untouched.
        val b: Bitmap = resource.copy(resource.config, true)

        var canvas = Canvas(b)
        // Both canvases draw into the same copy b, so a rotation on one does not affect the other.
        val canvasBottom = Canvas(b)
        paint.color = Color.BLACK
        if (startIndex <= indexFrame && indexFrame <= endIndex.toInt() + 10) {

            val h = BaseCalculatorAnimation.getValueByRangeFrame(
                indexFrame,
                startIndex,
                endIndex.toInt(),
                0f,
                10f + resource.height / 2f,
                easingInterpolator
            )

            val rotate = BaseCalculatorAnimation.getValueByRangeFrame(
                indexFrame,
                startIndex,
                endIndex.toInt(),
                65f,
                0f,
                easingInterpolator
            )

            // The top band pivots around the top-right corner, starting at 65 degrees and easing
            // to 0.
            canvas.rotate(
                rotate,
                resource.width.toFloat(),
                0f
            )

            // Twice the bitmap width keeps the rotated band wide enough to reach the left edge.
            canvas.drawRect(Rect(0, 0, resource.width * 2, h.toInt()), paint)


            val offsetHeight = resource.height / 2

            val hBottom = BaseCalculatorAnimation.getValueByRangeFrame(
                indexFrame,
                startIndex,
                endIndex.toInt(),
                resource.height.toFloat(),
                10f + resource.height / 2f,
                easingInterpolator
            )

            val rotateBottom = BaseCalculatorAnimation.getValueByRangeFrame(
                indexFrame,
                startIndex,
                endIndex.toInt(),
                65f,
                0f,
                easingInterpolator
            )

            // With no pivot given, the bottom band rotates around the origin, the top-left corner.
            canvasBottom.rotate(
                rotateBottom
            )

            canvasBottom.drawRect(
                Rect(
                    0,
                    offsetHeight,
                    resource.width * 2,
                    offsetHeight + hBottom.toInt()
                ),
                paint
            )

        } else {
            // Outside the window the whole copy is painted black, before the start as well as
            // after it.
            paint.color = Color.BLACK
            canvasBottom.drawColor(Color.BLACK)
            canvas.drawColor(Color.BLACK)
        }

        // Draws the copy with the black-coloured paint at full alpha.
        canvasDraw.drawBitmap(b, 0f, 0f, paint)

    }

}
