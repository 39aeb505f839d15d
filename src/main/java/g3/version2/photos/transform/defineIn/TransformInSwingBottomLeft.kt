/*
 * Builds the per-frame Matrix for a swing-in that pivots at the top-right corner of the photo. The
 * photo is scaled to fit and turned by an angle that TransformIn.rotate reads from points appended
 * to the cached path1, eased with EASE_OUT_EXPO. The cached
 * ObjectDataTransformBitmap9SwingBottomLeft provides moveNone, the split bitmap and the offsets.
 * If that entry, its bitmap9 or the split result is missing, a centred fit with zero rotation is
 * returned and null goes to onApplyBitmapChange.
 */
package g3.version2.photos.transform.defineIn

import android.graphics.Bitmap
import android.graphics.Canvas
import android.graphics.Matrix
import android.graphics.PointF
import g3.version2.photos.ItemPhoto
import g3.version2.photos.transform.TransformIn
import g3.version2.photos.transform.objectdata.ObjectDataTransformBitmap9SwingBottomLeft
import g3.videoeditor.ease.Ease
import g3.videoeditor.ease.EasingInterpolator
import g3.videoeditor.myenum.TypeTransformIn

object TransformInSwingBottomLeft {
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
        // The smaller axis ratio wins, so the whole bitmap fits. A 720x1280 canvas and a 1440x720
        // bitmap give min(0.5, 1.78) = 0.5.
        val scale: Float = minOf(
            canvas.width.toFloat() / bitmap.width,
            canvas.height.toFloat() / bitmap.height
        )
        val easingInterpolator =
            if (ease == null) EasingInterpolator(Ease.LINEAR) else EasingInterpolator(ease)
        // Requires a non-null itemPhoto; the !! throws otherwise.
        val idItemPhoto = itemPhoto!!.itemPhotoData.idItemPhoto
        if (TransformIn.hashMapObjectPhotosData.containsKey(idItemPhoto)) {
            val objectDataTransformBitmap9SwingBottomLeft =
                (TransformIn.hashMapObjectPhotosData[idItemPhoto] as ObjectDataTransformBitmap9SwingBottomLeft)
            val bitmap9 = objectDataTransformBitmap9SwingBottomLeft.bitmap9
            if (bitmap9 != null) {
                moveNone = objectDataTransformBitmap9SwingBottomLeft.moveNone(
                    bitmap,
                    canvas
                )
                // Reference point inside bitmap9 used to split it
                val p2 = objectDataTransformBitmap9SwingBottomLeft.getPairBitmapSwingBottomLeft(
                    bitmap = bitmap9, pointRotate = PointF(
                        moveNone.x + (bitmap9.width / 3f) * 2,
                        moveNone.y + bitmap9.height / 3f
                    )
                )
                if (p2 != null) {
                    val pair1 = p2.first
                    val pair2 = p2.second
                    val bitmape = pair1.first
                    val offsetY = pair2.first
                    val offsetX = pair2.second
                    // Negating the offsets makes centerX and centerY reduce to (bitmap.width, 0),
                    // the top-right corner.
                    moveNone.x = -offsetX
                    moveNone.y = -offsetY
                    // Alpha stays fully opaque, and the split bitmap is delivered to the caller
                    // before the matrix.
                    onApplyBitmapChange?.invoke(bitmape)
                    onAlpha?.invoke(255)
                    matrix.setTranslate(moveNone.x, moveNone.y)
                    // For a 400x300 bitmap the pivot is (400, 0), whatever the offsets.
                    val centerX = moveNone.x + offsetX + bitmap.width
                    val centerY = moveNone.y + offsetY
                    matrix.postScale(scale, scale, centerX, centerY)
                    // Without a path1 the angle stays 0, so only the translate and scale apply.
                    var degrees = 0f
                    val path = objectDataTransformBitmap9SwingBottomLeft.path1
                    if (path != null) {
                        // Appended on every call with equal x and y: -40, 30, -10, 0. These are
                        // the negated and shifted counterparts of the bottom-centre swing's 45,
                        // -30, 10, 0.
                        path.moveTo(-40f, -40f)
                        path.lineTo(30f, 30f)
                        path.lineTo(-10f, -10f)
                        path.lineTo(0f, 0f)
                        // Fixed exponential ease-out; the ease argument has no effect on this
                        // swing.
                        val easingInterpolator1 = EasingInterpolator(Ease.EASE_OUT_EXPO)

                        degrees =
                            TransformIn.rotate(
                                indexFrame,
                                frameStart,
                                totalFrame,
                                path,
                                easingInterpolator1
                            )
                    }
                    // Rotating about the scale pivot keeps the top-right corner in place during
                    // the swing.
                    matrix.postRotate(degrees, centerX, centerY)
                    return matrix
                }

            }
        }
        // Fallback: the callback gets null, and the image stays fully opaque and unrotated.
        onApplyBitmapChange?.invoke(null)
        onAlpha?.invoke(255)
        matrix.setTranslate(moveNone.x, moveNone.y)
        // Pivot at the bitmap centre after the default translate; the zero rotation leaves the fit
        // unchanged.
        val centerX = moveNone.x + bitmap.width / 2F
        val centerY = moveNone.y + bitmap.height / 2F
        matrix.postScale(scale, scale, centerX, centerY)
        matrix.postRotate(0F, centerX, centerY)
        return matrix
    }
}
