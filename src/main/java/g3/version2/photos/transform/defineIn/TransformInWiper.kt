/*
 * Builds the per-frame Matrix for a wiper entrance: the photo rocks back and forth about its
 * bottom-center. It looks up this photo's object data by id and, when bitmap9 exists and
 * getPairBitmapSpinUp1 returns a pair, hands the resulting bitmap to the caller. It then cancels
 * the returned offset, scales to fit and rotates by a keyframed angle. Otherwise it passes null as
 * the bitmap and returns a centered, fitted matrix with no rotation. Alpha is reported as 255
 * either way.
 */
package g3.version2.photos.transform.defineIn

import android.graphics.Bitmap
import android.graphics.Canvas
import android.graphics.Matrix
import android.graphics.PointF

import g3.version2.photos.ItemPhoto
import g3.version2.photos.transform.TransformIn
import g3.version2.photos.transform.objectdata.ObjectDataTransformBitmap9Wiper
import g3.videoeditor.ease.Ease
import g3.videoeditor.ease.EasingInterpolator
import g3.videoeditor.myenum.TypeTransformIn

import kotlin.Unit
import kotlin.math.min

object TransformInWiper {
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
        var rect = TransformIn.moveNone(bitmap, canvas)
        var degree = 0f
        // Fit-inside scale: min of width and height ratios, so the whole photo stays on the
        // canvas.
        val radio = min(
            (canvas.width).toFloat() / bitmap.width,
            (canvas.height).toFloat() / bitmap.height
        )
        val easingInterpolator = if(ease == null) EasingInterpolator(Ease.LINEAR) else EasingInterpolator(ease)

        // The !! requires a non-null itemPhoto even though the parameter defaults to null.
        val idItemPhoto = itemPhoto!!.itemPhotoData.idItemPhoto
        if (TransformIn.hashMapObjectPhotosData.containsKey(idItemPhoto)) {
            // The stored entry must be an ObjectDataTransformBitmap9Wiper, or the cast throws
            // ClassCastException.
            val objectData = TransformIn.hashMapObjectPhotosData[idItemPhoto] as ObjectDataTransformBitmap9Wiper
            objectData.bitmap9?.also {bitmap9->
                rect = objectData.moveNone(bitmap, canvas)
                // Target is horizontally centered and two thirds down bitmap9, offset by rect.
                val pointTarget = PointF(rect.x + bitmap9.width/2, rect.y + bitmap9.height/3*2f)
                objectData.getPairBitmapSpinUp1(bitmap9, pointTarget)?.also { pairBitmapSwing->
                    val pairBitmapAndPointBitmapSwing = pairBitmapSwing.first
                    val pairDx9Dy9 = pairBitmapSwing.second
                    val bitmap9Swing = pairBitmapAndPointBitmapSwing.first
                    val dx9 = pairDx9Dy9.first
                    val dy9 = pairDx9Dy9.second


                    // x takes the negated second offset and y the negated first, moving the
                    // drawing back by the offset the pair reports.
                    rect.x = -dy9
                    rect.y = -dx9

                    onApplyBitmapChange?.invoke(bitmap9Swing)
                    onAlpha?.invoke(255)

                    matrix.setTranslate(rect.x, rect.y)

                    // pivot at the bottom-center of the photo
                    val x = rect.x + dy9+ bitmap.width/2
                    // Since rect.x = -dy9 and rect.y = -dx9, the pivot reduces to (bitmap.width/2,
                    // bitmap.height). Bitmap.width is an Int, so the half truncates: an 801x600
                    // photo pivots at (400, 600).
                    val y = rect.y + dx9 + bitmap.height
                    matrix.postScale(radio, radio, x, y)

                    // swing keyframes for the rotation angle
                    objectData.path1?.also { path ->
                        path.moveTo(-35f,-35f)
                        path.lineTo(30f,30f)
                        path.lineTo(-20f,-20f)
                        path.lineTo(10f,10f)
                        path.lineTo(0f,0f)
                        // Keyframes -35, 30, -20, 10, 0 give more swings than the corner variants,
                        // each smaller. The angle is eased with ease-out-expo, not the caller's
                        // ease, and is 0 when path1 is null.
                        degree = TransformIn.rotate(indexFrame, frameStart, totalFrame, path, EasingInterpolator(Ease.EASE_OUT_EXPO))
                    }
                    matrix.postRotate(degree, x, y)

                    // Returning here keeps the new bitmap applied and skips the fallback.
                    return matrix
                }
            }
        }

        // Fallback when there is no entry, no bitmap9 or no pair; rect is from
        // TransformIn.moveNone or from objectData.moveNone if bitmap9 existed.
        onApplyBitmapChange?.invoke(null)
        onAlpha?.invoke(255)
        matrix.setTranslate(rect.x, rect.y)
        val x = rect.x + bitmap.width / 2f
        val y = rect.y + bitmap.height/2f
        matrix.postScale(radio, radio, x, y)
        // degree is never changed on this path, so this rotation has no effect.
        matrix.postRotate(degree, x, y)
        return matrix
    }


}
