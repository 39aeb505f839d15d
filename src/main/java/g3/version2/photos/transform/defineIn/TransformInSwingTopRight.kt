/*
 * Builds the per-frame Matrix for a swing-in entrance that pivots on the photo's bottom-left
 * corner. It fetches the photo's object data by id and, when bitmap9 exists and
 * getPairBitmapSwingTopRight yields a pair, passes the swing bitmap to the caller. It then offsets
 * by the negated dx9/dy9, scales to fit the canvas and rotates by a keyframed angle. Failing that,
 * it passes null as the bitmap and returns a centered, fitted matrix with no rotation. Alpha is
 * reported as 255 on both paths.
 */
package g3.version2.photos.transform.defineIn

import android.graphics.Bitmap
import android.graphics.Canvas
import android.graphics.Matrix
import android.graphics.PointF

import g3.version2.photos.ItemPhoto
import g3.version2.photos.transform.TransformIn
import g3.version2.photos.transform.objectdata.ObjectDataTransformBitmap9SwingTopRight
import g3.videoeditor.ease.Ease
import g3.videoeditor.ease.EasingInterpolator
import g3.videoeditor.myenum.TypeTransformIn

import kotlin.Unit
import kotlin.math.min

object TransformInSwingTopRight {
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
        // Scale that fits the photo inside the canvas: a 1000x500 photo on a 1080x1920 canvas uses
        // min(1.08, 3.84) = 1.08.
        val radio = min(
            (canvas.width).toFloat() / bitmap.width,
            (canvas.height).toFloat() / bitmap.height
        )
        val easingInterpolator = if(ease == null) EasingInterpolator(Ease.LINEAR) else EasingInterpolator(ease)

        // The !! turns the optional itemPhoto into a precondition: null throws
        // NullPointerException.
        val idItemPhoto = itemPhoto!!.itemPhotoData.idItemPhoto
        if (TransformIn.hashMapObjectPhotosData.containsKey(idItemPhoto)) {
            // The stored data must be an ObjectDataTransformBitmap9SwingTopRight, or the cast
            // throws ClassCastException.
            val objectData = TransformIn.hashMapObjectPhotosData[idItemPhoto] as ObjectDataTransformBitmap9SwingTopRight
            objectData.bitmap9?.also {bitmap9->
                rect = objectData.moveNone(bitmap, canvas)
                // Target sits one third across and two thirds down bitmap9, shifted by rect, the
                // horizontal mirror of the top-left variant's two-thirds point.
                val pointTarget = PointF(rect.x + bitmap9.width/3f, rect.y + bitmap9.height/3f*2f)
                objectData.getPairBitmapSwingTopRight(bitmap9, pointTarget)?.also { pairBitmapSwing->
                    val pairBitmapAndPointBitmapSwing = pairBitmapSwing.first
                    val pairDx9Dy9 = pairBitmapSwing.second
                    val bitmap9Swing = pairBitmapAndPointBitmapSwing.first
                    val dx9 = pairDx9Dy9.first
                    val dy9 = pairDx9Dy9.second


                    // Both offsets are swapped and negated: x takes -dy9 and y takes -dx9.
                    rect.x = -dy9
                    rect.y = -dx9

                    onApplyBitmapChange?.invoke(bitmap9Swing)
                    onAlpha?.invoke(255)

                    matrix.setTranslate(rect.x, rect.y)

                    // pivot at the bottom-left corner of the photo
                    val x = rect.x + dy9
                    val y = rect.y + dx9 + bitmap.height
                    // Substituting rect.x = -dy9 and rect.y = -dx9 gives a pivot of (0,
                    // bitmap.height), e.g. (0, 600) for an 800x600 photo, so scaling keeps that
                    // corner fixed.
                    matrix.postScale(radio, radio, x, y)

                    // swing keyframes for the rotation angle
                    objectData.path1?.also { path ->
                        path.moveTo(-40f,-40f)
                        path.lineTo(30f,30f)
                        path.lineTo(-10f,-10f)
                        path.lineTo(0f,0f)
                        // Keyframes -40, 30, -10, 0 mirror the top-left swing's signs. The angle
                        // is eased with ease-out-expo regardless of the ease argument, and stays 0
                        // when path1 is null.
                        degree = TransformIn.rotate(indexFrame, frameStart, totalFrame, path, EasingInterpolator(Ease.EASE_OUT_EXPO))
                    }
                    matrix.postRotate(degree, x, y)

                    // Early return keeps the swing bitmap applied and skips the fallback.
                    return matrix
                }
            }
        }

        // Reached when there is no map entry, no bitmap9 or no swing pair; rect then comes from
        // TransformIn.moveNone or objectData.moveNone respectively.
        onApplyBitmapChange?.invoke(null)
        onAlpha?.invoke(255)
        matrix.setTranslate(rect.x, rect.y)
        val x = rect.x + bitmap.width / 2f
        val y = rect.y + bitmap.height/2f
        matrix.postScale(radio, radio, x, y)
        // degree is still 0 on this path, so the rotation is an identity.
        matrix.postRotate(degree, x, y)
        return matrix
    }


}
