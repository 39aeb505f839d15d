/*
 * Draws one frame of a photo moving sideways and returns the matrix that places it. The input
 * bitmap is scaled to cover the canvas and centred vertically. It is then drawn into a new
 * canvas-sized bitmap at an x offset interpolated linearly over the frame range, and that bitmap
 * is handed to onApplyBitmapChange. The matrix positions the frame through moveNone; when the
 * cover-scaled width already matches the canvas, it also adds a 1.2x zoom with a rightward pan. An
 * identity matrix comes back when itemPhoto is null, its id is not in the map, or it has no
 * bitmapInput.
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
import kotlin.math.min

object TransformComboMoveRightCenter : BaseTransform() {
    fun getMatrix(
        hashMapObjectPhotosData: HashMap<String, BaseObjectTransformPhoto>, typeTransformCombo: TypeTransformCombo,
        indexFrame: Int, frameStart: Int, totalFrame: Int, bitmap: Bitmap, canvas: Canvas,
        ease: Ease? = null, itemPhoto: ItemPhoto? = null,
        onAlpha: ((Int) -> Unit)? = null, onApplyBitmapChange: ((Bitmap) -> Unit)? = null
    ): Matrix {
        val m = Matrix()
        val idItemPhoto = itemPhoto?.itemPhotoData?.idItemPhoto
        if (itemPhoto != null && hashMapObjectPhotosData.containsKey(idItemPhoto)) {
            // The cast throws ClassCastException if the entry holds another
            // BaseObjectTransformPhoto subtype; only its paint is used, for the draw below.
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

                // Cover scale takes the larger ratio, so the photo fills both dimensions and
                // overhangs on one. For example, canvas 1080x1920 and photo 2000x1000 give
                // max(0.54, 1.92) = 1.92, scaled to 3840x1920.
                val scale = (canvasWidthF / bmInputWidthF).coerceAtLeast(canvasHeightF / bmInputHeightF)
                val scaleWidthF = bmInputWidthF * scale
                val scaleHeightF = bmInputHeightF * scale

                // diffWidth is zero or negative; in the example it is 1080 - 3840 = -2760, and
                // diffHeightHalf is 0.
                val diffWidth = canvasWidthF - scaleWidthF
                val diffHeightHalf = (canvasHeightF - scaleHeightF) / 2
                // x1 is interpolated between diffWidth and 0 across frameStart..end, with the
                // vertical position fixed.
                val x1 = BaseCalculatorAnimation.getValueByRangeFrame(indexFrame, frameStart, end, diffWidth, 0f, easeInterpolator)
                val destRect = RectF(x1, diffHeightHalf, x1 + scaleWidthF, diffHeightHalf + scaleHeightF)

                // A new bitmap is allocated on every call with the input's config, so each frame
                // handed to onApplyBitmapChange is a separate object.
                val bmAnim = Bitmap.createBitmap(canvasWidth, canvasHeight, this.config)
                val canvasAnim = Canvas(bmAnim)
                canvasAnim.drawBitmap(this, null, destRect, objectData.paint)

                val ptmove = moveNone(bmAnim, canvasAnim)
                onApplyBitmapChange?.invoke(bmAnim)
                onAlpha?.invoke(255)

                m.setTranslate(ptmove.x, ptmove.y)
                val pivotX = ptmove.x + bmAnim.width / 2f
                val pivotY = ptmove.y + bmAnim.height / 2f
                // canvasAnim draws into bmAnim, so both ratios are 1 and scalef starts at 1.
                var scalef = min(canvasAnim.width.toFloat() / bmAnim.width, canvasAnim.height.toFloat() / bmAnim.height)

                if (1f >= abs(diffWidth)) {       // No horizontal slide left: zoom in and pan instead
                    scalef *= 1.2f
                    // A 1000x3000 photo on a 1080x1920 canvas cover-scales to 1080x3240, so
                    // diffWidth is 0 and this branch runs. Here tyOffset = (1296 - 1080) / 3 = 72,
                    // so x2 moves between 0 and 72 px.
                    val tyOffset = (scalef * canvasWidth - canvasWidth) / 3
                    val x2 = BaseCalculatorAnimation.getValueByRangeFrame(indexFrame, frameStart, end, 0f, tyOffset, easeInterpolator)
                    m.postTranslate(abs(x2), 0f)
                }
                // The pan is posted before scaling about the moveNone-based pivot, so the pan
                // distance is also multiplied by 1.2.
                m.postScale(scalef, scalef, pivotX, pivotY)
                m.postRotate(0f, pivotX, pivotY)
            }
        }
        return m
    }
}
