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
 * Slides a cover-scaled copy of the photo down across the canvas, or zooms and shifts it down
 * when there is no vertical slack.
 */
object TransformComboMoveDownCenter : BaseTransform() {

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
        onApplyBitmapChange: ((Bitmap?) -> Unit)? = null
    ): Matrix {
        val matrix = Matrix()
        // If itemPhoto or its bitmapInput is null, an identity matrix is returned and neither
        // callback fires.
        val idItemPhoto = itemPhoto?.itemPhotoData?.idItemPhoto

        if (itemPhoto != null && hashMapObjectPhotosData.containsKey(idItemPhoto)) {
            val objectDataTransform =
                hashMapObjectPhotosData[idItemPhoto] as ObjectDataTransformMoveZoomCenter
            val scaleOrigin = min(
                canvas.width / bitmap.width.toFloat(),
                canvas.height / bitmap.height.toFloat()
            )
            val easingInterpolator = EasingInterpolator(Ease.LINEAR)
            itemPhoto.bitmapInput?.let {
                val frameEnd = frameStart + totalFrame
                // Scale the input so it covers the canvas, centered horizontally
                val scaleCover = (canvas.width / it.width.toFloat())
                    .coerceAtLeast(canvas.height / it.height.toFloat())
                val scaledWidth = scaleCover * it.width
                val scaledHeight = scaleCover * it.height
                // Never positive because the image covers the canvas. For a 1080x1920 canvas and a
                // 1000x3000 image, scaleCover = 1.08, the image becomes 1080x3240 and rangeY =
                // -1320, so the top edge moves from -1320 down to 0.
                val rangeY = canvas.height - scaledHeight
                val dx = (canvas.width - scaledWidth) / 2
                // Slide vertically across the space left over by the scaled image
                val dy = BaseCalculatorAnimation.getValueByRangeFrame(
                    indexFrame,
                    frameStart,
                    frameEnd,
                    rangeY,
                    0f,
                    easingInterpolator
                )
                val rectDraw = RectF(dx, dy, dx + scaledWidth, dy + scaledHeight)
                // A new canvas-sized bitmap is allocated on every call, and it is handed to
                // onApplyBitmapChange.
                val bmScale = Bitmap.createBitmap(canvas.width, canvas.height, it.config)
                val canvasScale = Canvas(bmScale)
                canvasScale.drawBitmap(it, null, rectDraw, objectDataTransform.paint)
                val pointIn = moveNone(bmScale, canvasScale)
                onApplyBitmapChange?.invoke(bmScale)
                onAlpha?.invoke(255)
                matrix.setTranslate(pointIn.x, pointIn.y)
                val wW = pointIn.x + bmScale.width / 2f
                val hH = pointIn.y + bmScale.height / 2f
                // bmScale has the canvas size, so this is 1 unless the zoom branch changes it.
                var scale = min(
                    canvasScale.width / bmScale.width.toFloat(),
                    canvasScale.height / bmScale.height.toFloat()
                )
                // No room to slide: zoom in and move down instead
                if (1f >= abs(rangeY)) {
                    // Example: with height 1920 and scale 1.2, the final offset is (2304 - 1920) /
                    // 3 = 128 px.
                    scale *= 1.2f
                    val offsetY = BaseCalculatorAnimation.getValueByRangeFrame(
                        indexFrame,
                        frameStart,
                        frameEnd,
                        0f,
                        (canvas.height * scale - canvas.height) / 3f,
                        easingInterpolator
                    )
                    // abs keeps the shift downward whatever sign the interpolator returns.
                    matrix.postTranslate(0f, abs(offsetY))
                }
                // Scaling after the translate also scales the offset, by 1.2, about the bitmap
                // center.
                matrix.postScale(scale, scale, wW, hH)
                matrix.postRotate(0f, wW, hH)
            }
        }
        return matrix
    }
}
