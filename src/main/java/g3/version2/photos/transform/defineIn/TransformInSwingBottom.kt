/*
 * Builds the per-frame Matrix for a swing-in that pivots at the top centre of the photo. After
 * fitting the photo to the canvas, it swings through the points appended to the cached path1, with
 * a fixed exponential ease-out. The cached ObjectDataTransformBitmap9SwingBottom supplies
 * moveNone, the split bitmap and its offsets. If that entry, its bitmap9 or the split result is
 * missing, a centred, unrotated fit is returned and the bitmap callback gets null.
 */
package g3.version2.photos.transform.defineIn

import android.graphics.Bitmap
import android.graphics.Canvas
import android.graphics.Matrix
import android.graphics.PointF
import g3.version2.photos.ItemPhoto
import g3.version2.photos.transform.TransformIn
import g3.version2.photos.transform.objectdata.ObjectDataTransformBitmap9SwingBottom
import g3.videoeditor.ease.Ease
import g3.videoeditor.ease.EasingInterpolator
import g3.videoeditor.myenum.TypeTransformIn

object TransformInSwingBottom {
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
        // Scale so the bitmap fits inside the canvas on both axes; for a 1000x500 canvas and a
        // 500x500 bitmap it is min(2, 1) = 1.
        val scale: Float = minOf(
            canvas.width.toFloat() / bitmap.width,
            canvas.height.toFloat() / bitmap.height
        )
        // This eased interpolator is never read on this effect's paths, because the swing uses its
        // own EASE_OUT_EXPO and the fallback does not rotate.
        val easingInterpolator =
            if (ease == null) EasingInterpolator(Ease.LINEAR) else EasingInterpolator(ease)
        // Throws when itemPhoto is null, so a photo must always be passed.
        val idItemPhoto = itemPhoto!!.itemPhotoData.idItemPhoto
        if (TransformIn.hashMapObjectPhotosData.containsKey(idItemPhoto)) {
            val objectDataTransformBitmap9SwingBottom =
                (TransformIn.hashMapObjectPhotosData[idItemPhoto] as ObjectDataTransformBitmap9SwingBottom)
            val bitmap9 = objectDataTransformBitmap9SwingBottom.bitmap9
            if (bitmap9 != null) {
                moveNone = objectDataTransformBitmap9SwingBottom.moveNone(bitmap, canvas)
                // Reference point inside bitmap9 used to split it
                val p2 = objectDataTransformBitmap9SwingBottom.getPairBitmapSwingBottom(
                    bitmap = bitmap9, pointRotate = PointF(
                        moveNone.x + bitmap9.width / 2,
                        moveNone.y + bitmap9.height / 3)
                )
                if (p2 != null) {
                    val pair1 = p2.first
                    val pair2 = p2.second
                    val bitmape = pair1.first
                    val offsetY = pair2.first
                    val offsetX = pair2.second
                    // With the offsets negated, the pivot below reduces to (bitmap.width / 2, 0),
                    // the top-centre of the bitmap.
                    moveNone.x = -offsetX
                    moveNone.y = -offsetY

                    // The split bitmap is passed out before the matrix, and alpha is fixed at 255.
                    onApplyBitmapChange?.invoke(bitmape)
                    onAlpha?.invoke(255)
                    matrix.setTranslate(moveNone.x, moveNone.y)
                    // For a 400x300 bitmap the pivot is (200, 0); the width is halved by integer
                    // division.
                    val centerX = moveNone.x + offsetX + bitmap.width/2
                    val centerY = moveNone.y + offsetY
                    matrix.postScale(scale, scale, centerX, centerY)
                    // Stays 0 when path1 is null, so the photo is drawn unrotated at the swing
                    // pivot.
                    var degrees = 0f
                    val path = objectDataTransformBitmap9SwingBottom.path1
                    if (path != null) {
                        // These four points are added to path1 on every call, each with equal x
                        // and y: 45, -30, 10, 0.
                        path.moveTo(45f, 45f)
                        path.lineTo(-30f, -30f)
                        path.lineTo(10f, 10f)
                        path.lineTo(0f, 0f)
                        val easingInterpolator1 =
                            EasingInterpolator(Ease.EASE_OUT_EXPO)
                        degrees =
                            TransformIn.rotate(
                                indexFrame,
                                frameStart,
                                totalFrame,
                                path,
                                easingInterpolator1
                            )
                    }
                    // Rotation about the same pivot as the scale keeps the top-centre fixed while
                    // the photo swings.
                    matrix.postRotate(degrees, centerX, centerY)
                    return matrix
                }

            }
        }
        // Fallback when there is no cached entry, bitmap9 is null or the split returns null.
        onApplyBitmapChange?.invoke(null)
        onAlpha?.invoke(255)
        matrix.setTranslate(moveNone.x, moveNone.y)
        // Centre pivot with zero rotation yields only the translate plus fit scale.
        val centerX = moveNone.x + bitmap.width / 2F
        val centerY = moveNone.y + bitmap.height / 2F
        matrix.postScale(scale, scale, centerX, centerY)
        matrix.postRotate(0F, centerX, centerY)
        return matrix
    }
}
