/*
 * Builds the per-frame Matrix for a spin-in from the opposite side to the left variant. The photo
 * is scaled to fit and rotated about the midpoint of its left edge, with 90 and 0 passed to
 * TransformIn.rotate as the angle range. The cached ObjectDataTransformBitmap9SpinUpRight for the
 * photo must hold a non-null bitmap9, and a split result must come back. Otherwise the method
 * falls back to a centred fit with no rotation and reports a null bitmap.
 */
package g3.version2.photos.transform.defineIn

import android.graphics.Bitmap
import android.graphics.Canvas
import android.graphics.Matrix
import android.graphics.PointF
import g3.version2.photos.ItemPhoto
import g3.version2.photos.transform.TransformIn
import g3.version2.photos.transform.objectdata.ObjectDataTransformBitmap9SpinUpRight
import g3.videoeditor.ease.Ease
import g3.videoeditor.ease.EasingInterpolator
import g3.videoeditor.myenum.TypeTransformIn

object TransformInSpinUpRight {
    fun getMatrix(
        typeTransformIn: TypeTransformIn,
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
        var moveNone: PointF = TransformIn.moveNone(bitmap, canvas)
        // Uniform scale limited by the tighter axis: a 1920x1080 canvas and a 960x960 bitmap give
        // min(2.0, 1.125) = 1.125.
        val scale: Float = minOf(
            canvas.width.toFloat() / bitmap.width,
            canvas.height.toFloat() / bitmap.height
        )
        val easingInterpolator =
            if (ease == null) EasingInterpolator(Ease.LINEAR) else EasingInterpolator(ease)
        // A null itemPhoto throws here, so callers must always pass one.
        val idItemPhoto = itemPhoto!!.itemPhotoData.idItemPhoto
        if (TransformIn.hashMapObjectPhotosData.containsKey(idItemPhoto)) {
            val objectDataTransformBitmap9SpinUpRight =
                (TransformIn.hashMapObjectPhotosData[idItemPhoto] as ObjectDataTransformBitmap9SpinUpRight)
            // bitmap9 only gates this branch; moveNone and the split below work on the original
            // bitmap, not bitmap9.
            if (objectDataTransformBitmap9SpinUpRight.bitmap9 != null) {
                // The object's moveNone result replaces the default, and it feeds the split point.
                moveNone = objectDataTransformBitmap9SpinUpRight.moveNone(bitmap, canvas)

                // Reference point at the left edge, vertically centred
                val p2 = objectDataTransformBitmap9SpinUpRight.getPairBitmapSpinUp2(
                    bitmap = bitmap, pointRotate = PointF(
                        moveNone.x,
                        moveNone.y + bitmap.height / 2F
                    )
                )
                // A null split result drops through to the fallback, even though bitmap9 exists.
                if (p2 != null) {
                    val pair1 = p2.first
                    val pair2 = p2.second
                    val bitmape = pair1.first
                    val offsetY = pair2.first
                    val offsetX = pair2.second
                    // Negating the offsets cancels them in centerX and centerY, so the pivot
                    // becomes (0, bitmap.height / 2).
                    moveNone.x = -offsetX
                    moveNone.y = -offsetY

                    onApplyBitmapChange?.invoke(bitmape)
                    onAlpha?.invoke(255)
                    matrix.setTranslate(moveNone.x, moveNone.y)
                    // For a 400x300 bitmap the pivot is (0, 150), the left-edge midpoint. The
                    // height is halved by integer division.
                    val centerX = moveNone.x + offsetX
                    val centerY = moveNone.y + offsetY + bitmap.height / 2
                    matrix.postScale(scale, scale, centerX, centerY)
                    matrix.postRotate(
                        TransformIn.rotate(
                            indexFrame,
                            frameStart,
                            totalFrame, 180F - 90, 0F, easingInterpolator
                        ),
                        centerX,
                        centerY
                    )
                    return matrix
                }

            }
        }
        // Fallback: no bitmap swap, full alpha and no rotation.
        onApplyBitmapChange?.invoke(null)
        onAlpha?.invoke(255)
        matrix.setTranslate(moveNone.x, moveNone.y)
        // Centre of the unrotated bitmap after the default translate; rotating by 0 leaves the
        // matrix as translate plus scale.
        val centerX = moveNone.x + bitmap.width / 2F
        val centerY = moveNone.y + bitmap.height / 2F
        matrix.postScale(scale, scale, centerX, centerY)
        matrix.postRotate(0F, centerX, centerY)
        return matrix
    }
}
