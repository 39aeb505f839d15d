/*
 * Builds the per-frame Matrix for a spin-in effect. The photo is translated, scaled to fit the
 * canvas, and rotated about the midpoint of its right edge. The angle comes from
 * TransformIn.rotate, given -90 and 0 as the range. Per-photo data cached in
 * TransformIn.hashMapObjectPhotosData supplies a split bitmap and its offsets. If that entry, its
 * bitmap9 or the split result is missing, a plain fit with no rotation is returned instead. Each
 * path calls onApplyBitmapChange and onAlpha before returning.
 */
package g3.version2.photos.transform.defineIn

import android.graphics.Bitmap
import android.graphics.Canvas
import android.graphics.Matrix
import android.graphics.PointF
import g3.version2.photos.ItemPhoto
import g3.version2.photos.transform.TransformIn
import g3.version2.photos.transform.objectdata.ObjectDataTransformBitmap9SpinUpLeft
import g3.videoeditor.ease.Ease
import g3.videoeditor.ease.EasingInterpolator
import g3.videoeditor.myenum.TypeTransformIn

object TransformInSpinUpLeft {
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
        // Fit factor: the smaller ratio keeps the whole bitmap inside the canvas. For a 1080x1920
        // canvas and a 2160x1080 bitmap it is min(0.5, 1.78) = 0.5.
        val scale: Float = minOf(
            canvas.width.toFloat() / bitmap.width,
            canvas.height.toFloat() / bitmap.height
        )
        // With no ease given, the angle is interpolated linearly.
        val easingInterpolator = if (ease == null) EasingInterpolator(Ease.LINEAR) else EasingInterpolator(ease)
        // itemPhoto is required even though it defaults to null; the !! throws when it is absent.
        val idItemPhoto = itemPhoto!!.itemPhotoData.idItemPhoto
        if (TransformIn.hashMapObjectPhotosData.containsKey(idItemPhoto)) {
            // The entry stored under this id must be this type, or the cast throws.
            val objectDataTransformBitmap9SpinUpLeft = (TransformIn.hashMapObjectPhotosData[idItemPhoto] as ObjectDataTransformBitmap9SpinUpLeft)
            val bitmap9 = objectDataTransformBitmap9SpinUpLeft.bitmap9
            if (bitmap9 != null) {
                moveNone = objectDataTransformBitmap9SpinUpLeft.moveNone(bitmap9, canvas)
                // Reference point inside bitmap9 used to split it
                val pointF = PointF()
                // bitmap9.width / 3 is integer division before the 2F factor, so a 1000-wide
                // bitmap9 gives 333 * 2 = 666.
                pointF.x = moveNone.x + (bitmap9.width / 3) * 2F
                pointF.y = moveNone.y + bitmap9.height / 2F
                val p2 = objectDataTransformBitmap9SpinUpLeft.getPairBitmapSpinUp2(bitmap = bitmap9, pointRotate = pointF)
                if (p2 != null) {
                    val pair1 = p2.first
                    val pair2 = p2.second
                    val bitmape = pair1.first
                    val offsetY = pair2.first
                    val offsetX = pair2.second
                    // Translating by the negated offsets makes the pivot below reduce to
                    // (bitmap.width, bitmap.height / 2), because moveNone plus offset cancels out.
                    moveNone.x = -offsetX
                    moveNone.y = -offsetY

                    // The split bitmap is handed to the caller before the matrix is returned, and
                    // alpha stays fully opaque.
                    onApplyBitmapChange?.invoke(bitmape)
                    onAlpha?.invoke(255)
                    matrix.setTranslate(moveNone.x, moveNone.y)
                    // Pivot is the right-edge midpoint: for a 400x300 bitmap it is (400, 150)
                    // whatever the offsets. bitmap.height / 2 uses integer division.
                    val centerX = moveNone.x + offsetX + bitmap.width
                    val centerY = moveNone.y + offsetY + bitmap.height / 2
                    // Both post-calls use the same pivot, so the translate applies first and the
                    // scale and spin happen around one fixed point.
                    matrix.postScale(scale, scale, centerX, centerY)
                    matrix.postRotate(
                        TransformIn.rotate(
                            indexFrame,
                            frameStart,
                            totalFrame, -90F, 0F, easingInterpolator
                        ),
                        centerX,
                        centerY
                    )
                    return matrix
                }
            }
        }
        // Reached when there is no cached entry, bitmap9 is null, or the split returns null. The
        // callback then receives null.
        onApplyBitmapChange?.invoke(null)
        onAlpha?.invoke(255)
        matrix.setTranslate(moveNone.x, moveNone.y)
        // Centre pivot with a zero rotation leaves a plain fit: translate by the default moveNone,
        // then scale about the bitmap centre.
        val centerX = moveNone.x + bitmap.width / 2F
        val centerY = moveNone.y + bitmap.height / 2F
        matrix.postScale(scale, scale, centerX, centerY)
        matrix.postRotate(0F, centerX, centerY)
        return matrix
    }
}
