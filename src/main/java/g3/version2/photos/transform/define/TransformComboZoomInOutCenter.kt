/*
 * Computes a per-frame matrix that enlarges a photo and turns it slightly about its center. The
 * photo is first drawn into a canvas-sized copy scaled to cover the canvas. Scale and rotation are
 * each taken from getValueByRangeFrame with one LINEAR interpolator over the same frame range. The
 * cover bitmap goes to onApplyBitmapChange as the bitmap to draw. The photo's map entry must be an
 * ObjectDataTransformMoveZoomCenter, whose paint draws the copy.
 */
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
import java.util.HashMap

object TransformComboZoomInOutCenter : BaseTransform() {
    /**
     * Returns identity with no callbacks when itemPhoto or bitmapInput is null, the id has no
     * entry, or indexFrame is outside frameStart..frameStart + totalFrame.
     */
    fun getMatrix(
        hashMapObjectPhotosData: HashMap<String, BaseObjectTransformPhoto>,
        typeTransformCombo: TypeTransformCombo,
        indexFrame: Int,
        frameStart: Int,
        totalFrame: Int,
        bitmap: Bitmap,
        canvas: Canvas,
        ease: Ease? = null,
        itemPhoto: ItemPhoto? = null,
        onAlpha: ((Int) -> Unit)? = null,
        onApplyBitmapChange: ((Bitmap?) -> Unit)? = null,
    ): Matrix {
        val itemValuesTransform = Matrix()
        if (itemPhoto == null || !hashMapObjectPhotosData.containsKey(itemPhoto.itemPhotoData.idItemPhoto)) {
            return itemValuesTransform
        }
        val objectData = (hashMapObjectPhotosData[itemPhoto.itemPhotoData.idItemPhoto] as ObjectDataTransformMoveZoomCenter)
        val ease = EasingInterpolator(g3.videoeditor.ease.Ease.LINEAR)

        itemPhoto.bitmapInput?.let { bitmapInput ->
            if (indexFrame in frameStart..(frameStart + totalFrame)) {
                val scaleValue = BaseCalculatorAnimation.getValueByRangeFrame(
                    indexFrame,
                    frameStart,
                    frameStart + totalFrame,
                    1f,
                    1.05f,
                    ease
                )
                // Endpoints 0 and 5 are degrees, as Matrix.postRotate takes them; positive angles
                // turn clockwise on screen, where y points down.
                val rotateValue = BaseCalculatorAnimation.getValueByRangeFrame(
                    indexFrame,
                    frameStart,
                    frameStart + totalFrame,
                    0f,
                    5f,
                    ease
                )
                // Scale the photo to cover the whole canvas, centered
                val scale: Float =
                    (canvas.width.toFloat() / bitmapInput.width.toFloat()).coerceAtLeast(
                        canvas.height / bitmapInput.height.toFloat()
                    )
                val newWidth: Float = bitmapInput.width * scale
                val newHeight: Float = bitmapInput.height * scale
                // Example: canvas 1080x1920 and input 1920x1080 give scale max(0.5625, 1.778) =
                // 1.778, a 3413x1920 rect and dx about -1167, so the sides are cropped.
                val dx: Float = (canvas.width - newWidth) / 2
                val dy: Float = (canvas.height - newHeight) / 2
                val dstRect = RectF(dx, dy, dx + newWidth, dy + newHeight)
                // Allocated on every frame in range, sized to the canvas with the input's config.
                val canvaResize =Bitmap.createBitmap(canvas.width, canvas.height, bitmapInput.config)
                val canvasResize = Canvas(canvaResize)
                canvasResize.drawBitmap(
                    bitmapInput,
                    null,
                    dstRect,
                    objectData.paint
                )
                val point = moveNone(canvaResize, canvasResize)
                onApplyBitmapChange?.invoke(canvaResize)
                onAlpha?.invoke(255)
                itemValuesTransform.setTranslate(point.x, point.y)
                // The pivot uses canvaResize's size, the bitmap that is actually drawn.
                val centerX = point.x + (canvaResize.width / 2f)
                val centerY = point.y + (canvaResize.height / 2f)
                itemValuesTransform.postScale(scaleValue, scaleValue, centerX, centerY)
                // Posted after the scale about the same pivot, so each point is translated, then
                // scaled, then turned around the image's own center.
                itemValuesTransform.postRotate(rotateValue, centerX, centerY)
            }
        }
        return itemValuesTransform
    }
}
