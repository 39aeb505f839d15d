/*
 * Renders one frame of a leftward pan. The photo is scaled to cover the canvas, drawn at a
 * frame-dependent horizontal offset into a new canvas-sized bitmap, and handed to
 * onApplyBitmapChange with alpha 255. When the scaled photo is no wider than the canvas, the
 * returned matrix zooms 1.2x and drifts left instead.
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
import kotlin.math.abs
import kotlin.math.max
import kotlin.math.min

object TransformComboMoveLeftCenter : BaseTransform() {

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
        val idItemPhoto = itemPhoto?.itemPhotoData?.idItemPhoto

        // A null itemPhoto, an id missing from the map or a null bitmapInput returns the identity
        // matrix without calling either callback. A stored object of another type makes the cast
        // throw.
        if (itemPhoto != null && hashMapObjectPhotosData.containsKey(idItemPhoto)) {
            val objectDataTransform =
                hashMapObjectPhotosData[idItemPhoto] as ObjectDataTransformMoveZoomCenter

            val easingInterpolator = EasingInterpolator(Ease.LINEAR)
            itemPhoto.bitmapInput?.let {
                val frameEnd = frameStart + totalFrame
                // Scale the input so it covers the canvas, centered vertically
                val scaleCover = max(
                    canvas.width / it.width.toFloat(),
                    canvas.height / it.height.toFloat()
                )
                val scaledWidth = scaleCover * it.width
                val scaledHeight = scaleCover * it.height
                // This is never positive, because the image covers the canvas. For a 1080x1920
                // canvas and a 3000x1000 image, scaleCover is 1.92 and the image becomes
                // 5760x1920. That gives rangeX = -4680 and dy = 0, so the left edge moves from 0
                // to -4680.
                val rangeX = canvas.width - scaledWidth
                val dy = (canvas.height - scaledHeight) / 2
                // Slide horizontally across the space left over by the scaled image
                val dx = BaseCalculatorAnimation.getValueByRangeFrame(
                    indexFrame,
                    frameStart,
                    frameEnd,
                    0f,
                    rangeX,
                    easingInterpolator
                )
                val rectDraw = RectF(dx, dy, dx + scaledWidth, dy + scaledHeight)
                // A new canvas-sized bitmap is made on every call, with the input's config. Any
                // part of rectDraw outside it is cut off.
                val bmScale = Bitmap.createBitmap(canvas.width, canvas.height, it.config)
                val canvasScale = Canvas(bmScale)
                canvasScale.drawBitmap(it, null, rectDraw, objectDataTransform.paint)
                val pointIn = moveNone(bmScale, canvasScale)
                onApplyBitmapChange?.invoke(bmScale)
                onAlpha?.invoke(255)
                matrix.setTranslate(pointIn.x, pointIn.y)
                val wW = pointIn.x + bmScale.width / 2f
                val hH = pointIn.y + bmScale.height / 2f
                // bmScale and canvasScale are the same size, so this is always 1 before the zoom.
                var scale = min(
                    canvasScale.width / bmScale.width.toFloat(),
                    canvasScale.height / bmScale.height.toFloat()
                )
                // No room to slide: zoom in and move left instead
                if (1f >= abs(rangeX)) {
                    scale *= 1.2f
                    val offsetX = BaseCalculatorAnimation.getValueByRangeFrame(
                        indexFrame,
                        frameStart,
                        frameEnd,
                        0f,
                        (canvas.width * scale - canvas.width) / 3f,
                        easingInterpolator
                    )
                    // This is applied before postScale, so the shift gets scaled too. On a
                    // 1080-wide canvas, the end offset (1296 - 1080) / 3 = 72 becomes 86.4 pixels
                    // to the left.
                    matrix.postTranslate(-abs(offsetX), 0f)
                }
                matrix.postScale(scale, scale, wW, hH)
                matrix.postRotate(0f, wW, hH)
            }
        }
        return matrix
    }
}
