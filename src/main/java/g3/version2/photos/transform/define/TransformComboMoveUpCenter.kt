package g3.version2.photos.transform.define

import android.graphics.Bitmap
import android.graphics.Canvas
import android.graphics.Matrix
import android.graphics.RectF

import g3.version2.photos.ItemPhoto
import g3.version2.photos.transform.BaseCalculatorAnimation
import g3.version2.photos.transform.BaseObjectTransformPhoto
import g3.version2.photos.transform.BaseTransform
import g3.version2.photos.transform.objectdata.ObjectDataTransformMoveZoomCenter
import g3.videoeditor.ease.Ease
import g3.videoeditor.ease.EasingInterpolator
import g3.videoeditor.myenum.TypeTransformCombo
import kotlin.math.abs
import kotlin.math.min

/**
 * Vertical counterpart: slides the photo up from the top edge to its bottom offset, or zooms and
 * pans up when it already fits the canvas height.
 */
object TransformComboMoveUpCenter : BaseTransform() {
    fun getMatrix(
        hashMapObjectPhotosData: HashMap<String, BaseObjectTransformPhoto>, typeTransformCombo: TypeTransformCombo,
        indexFrame: Int, frameStart: Int, totalFrame: Int, bitmap: Bitmap, canvas: Canvas,
        ease: Ease? = null, itemPhoto: ItemPhoto? = null,
        onAlpha: ((Int) -> Unit)? = null, onApplyBitmapChange: ((Bitmap) -> Unit)? = null
    ): Matrix {
        val m = Matrix()
        val idItemPhoto = itemPhoto?.itemPhotoData?.idItemPhoto
        if (itemPhoto != null && hashMapObjectPhotosData.containsKey(idItemPhoto)) {
            val objectData = (hashMapObjectPhotosData[idItemPhoto] as ObjectDataTransformMoveZoomCenter)
            val easeInterpolator = EasingInterpolator(Ease.LINEAR)

            itemPhoto.bitmapInput?.apply {
                val end = frameStart + totalFrame
                val bmInputWidth = width
                val bmInputHeight = height
                val canvasWidth = canvas.width
                val canvasHeight = canvas.height

                val canvasWidthF = canvasWidth.toFloat()
                val bmInputWidthF = bmInputWidth.toFloat()
                val canvasHeightF = canvasHeight.toFloat()
                val bmInputHeightF = bmInputHeight.toFloat()

                // Cover scaling: the larger ratio fills both sides, so one dimension may overflow.
                val scale = (canvasWidthF / bmInputWidthF).coerceAtLeast(canvasHeightF / bmInputHeightF)
                val scaleWidthF = bmInputWidthF * scale
                val scaleHeightF = bmInputHeightF * scale

                // Slide distance on the y axis; runs from 0 to this offset.
                val diffHeight = canvasHeightF - scaleHeightF
                val diffWidthHalf = (canvasWidthF - scaleWidthF) / 2
                val y = BaseCalculatorAnimation.getValueByRangeFrame(indexFrame, frameStart, end, 0f, diffHeight, easeInterpolator)
                val destRect = RectF(diffWidthHalf, y, diffWidthHalf + scaleWidthF, y + scaleHeightF)

                val bmAnim = Bitmap.createBitmap(canvasWidth, canvasHeight, this.config)
                val canvasDraw = Canvas(bmAnim)
                canvasDraw.drawBitmap(this, null, destRect, objectData.paint)

                val ptmove = moveNone(bmAnim, canvasDraw)
                onApplyBitmapChange?.invoke(bmAnim)
                onAlpha?.invoke(255)

                m.setTranslate(ptmove.x, ptmove.y)
                val pivotX = ptmove.x + bmAnim.width / 2f
                val pivotY = ptmove.y + bmAnim.height / 2f
                var scalef = min(canvasDraw.width.toFloat() / bmAnim.width, canvasDraw.height.toFloat() / bmAnim.height)

                // Within one pixel nothing is left to slide, so zoom 1.2x and pan up by a third
                // of the extra height.
                if (1f >= abs(diffHeight)) {       // No vertical slide left: zoom in and pan instead
                    scalef *= 1.2f
                    val tyOffset = (scalef * canvasHeightF - canvasHeightF) / 3
                    val x2 = BaseCalculatorAnimation.getValueByRangeFrame(indexFrame, frameStart, end, 0f, tyOffset, easeInterpolator)
                    // abs keeps the pan magnitude regardless of sign; negated so the pan goes up.
                    m.postTranslate(0f, -abs(x2))
                }
                m.postScale(scalef, scalef, pivotX, pivotY)
                m.postRotate(0f, pivotX, pivotY)
            }
        }
        return m
    }
}
