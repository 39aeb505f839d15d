/*
 * Computes a per-frame matrix that slowly enlarges a photo about its center. It first redraws the
 * photo into a new canvas-sized bitmap, scaled to cover the canvas. The scale comes from
 * getValueByRangeFrame over the clip's frames. The cover bitmap goes to onApplyBitmapChange, so
 * the matrix is sized for it rather than for the input. Only the paint is read from the photo's
 * ObjectDataTransformMoveZoomCenter entry.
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

object TransformComboZoomInCenter : BaseTransform() {
    /**
     * Returns identity with no callbacks when itemPhoto is null, its id has no entry, or
     * bitmapInput is null; an entry of another type makes the cast throw, and nothing here catches
     * it.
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
        val objectData =
            (hashMapObjectPhotosData[itemPhoto.itemPhotoData.idItemPhoto] as ObjectDataTransformMoveZoomCenter)
        // canvaResize below already covers the canvas, so the zoom runs linearly across the clip
        // from 1 to 5 percent larger; the midpoint is 1.025.
        val scaleBegin = 1f
        // lerp spans the whole clip, frameStart to frameStart + totalFrame, and is computed before
        // bitmapInput is checked.
        val lerp = BaseCalculatorAnimation.getValueByRangeFrame(
            indexFrame,
            frameStart,
            frameStart + totalFrame,
            scaleBegin,
            scaleBegin * 1.05f,
            EasingInterpolator(g3.videoeditor.ease.Ease.LINEAR)
        )
        itemPhoto.bitmapInput?.let { bitmapInput ->
            // Scale the photo to cover the whole canvas, centered
            val scale: Float =
                (canvas.width.toFloat() / bitmapInput.width.toFloat()).coerceAtLeast(
                    canvas.height / bitmapInput.height.toFloat()
                )
            val newWidth: Float = bitmapInput.width * scale
            val newHeight: Float = bitmapInput.height * scale
            // Example: canvas 1080x1920 and input 1000x1000 give scale max(1.08, 1.92) = 1.92, a
            // 1920x1920 rect, dx -420 and dy 0, so 420 pixels fall outside each side.
            val dx: Float = (canvas.width - newWidth) / 2
            val dy: Float = (canvas.height - newHeight) / 2
            val dstRect = RectF(dx, dy, dx + newWidth, dy + newHeight)
            // A new bitmap is allocated on every call, sized to the canvas with the input's
            // config; it is the bitmap passed on to draw.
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
            // The pivot is the center of the canvas-sized canvaResize that is passed on.
            val centerX = point.x + (canvaResize.width / 2f)
            val centerY = point.y + (canvaResize.height / 2f)
            // Uniform scale about the center keeps proportions and grows the frame equally on all
            // sides.
            itemValuesTransform.postScale(lerp, lerp, centerX, centerY)
            itemValuesTransform.postRotate(0f, centerX, centerY)
        }
        return itemValuesTransform
    }
}
