/*
 * Builds the per-frame Matrix for a swing-in entrance that pivots on the photo's bottom-right
 * corner. It looks up this photo's object data by id and, when bitmap9 is present and a swing pair
 * comes back, passes the swing bitmap to the caller, cancels the returned offset, scales to fit
 * and rotates by an angle taken from keyframes in path1. Otherwise it clears the replacement
 * bitmap and returns a fitted, centered, unrotated matrix. Both return paths report alpha 255, and
 * each matrix is built as translate, then post-scale, then post-rotate.
 */
package g3.version2.photos.transform.defineIn

import android.graphics.Bitmap
import android.graphics.Canvas
import android.graphics.Matrix
import android.graphics.PointF

import g3.version2.photos.ItemPhoto
import g3.version2.photos.transform.TransformIn
import g3.version2.photos.transform.objectdata.ObjectDataTransformBitmap9SwingTopLeft
import g3.videoeditor.ease.Ease
import g3.videoeditor.ease.EasingInterpolator
import g3.videoeditor.myenum.TypeTransformIn

import kotlin.Unit
import kotlin.math.min

object TransformInSwingTopLeft {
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
        // Fit-inside factor, the smaller of the two axis ratios: an 800x600 photo on a 1080x1920
        // canvas gets min(1.35, 3.2) = 1.35, so the whole photo stays visible.
        val radio = min(
            (canvas.width).toFloat() / bitmap.width,
            (canvas.height).toFloat() / bitmap.height
        )
        val easingInterpolator = if(ease == null) EasingInterpolator(Ease.LINEAR) else EasingInterpolator(ease)

        // itemPhoto has a null default, but the !! makes it required: calling without it throws
        // NullPointerException.
        val idItemPhoto = itemPhoto!!.itemPhotoData.idItemPhoto
        if (TransformIn.hashMapObjectPhotosData.containsKey(idItemPhoto)) {
            // The cast assumes the entry stored for this id is an
            // ObjectDataTransformBitmap9SwingTopLeft; any other type throws ClassCastException.
            val objectData = TransformIn.hashMapObjectPhotosData[idItemPhoto] as ObjectDataTransformBitmap9SwingTopLeft
            // If bitmap9 or the swing pair is null, control falls through to the fallback below,
            // keeping the rect from objectData.moveNone.
            objectData.bitmap9?.also {bitmap9->
                rect = objectData.moveNone(bitmap, canvas)
                // Target sits two thirds across and two thirds down bitmap9, shifted by rect.
                val pointTarget = PointF(rect.x + bitmap9.width/3f*2f, rect.y + bitmap9.height/3f*2f)
                objectData.getPairBitmapSwingTopLeft(bitmap9, pointTarget)?.also { pairBitmapSwing->
                    val pairBitmapAndPointBitmapSwing = pairBitmapSwing.first
                    val pairDx9Dy9 = pairBitmapSwing.second
                    val bitmap9Swing = pairBitmapAndPointBitmapSwing.first
                    val dx9 = pairDx9Dy9.first
                    val dy9 = pairDx9Dy9.second


                    // The pair's second value is negated into x and its first into y, so the
                    // translation moves back by the offset the swing pair reports.
                    rect.x = -dy9
                    rect.y = -dx9

                    onApplyBitmapChange?.invoke(bitmap9Swing)
                    onAlpha?.invoke(255)

                    matrix.setTranslate(rect.x, rect.y)

                    // pivot at the bottom-right corner of the photo
                    val x = rect.x + dy9 + bitmap.width
                    val y = rect.y + dx9 + bitmap.height
                    // With rect.x = -dy9 and rect.y = -dx9, the pivot reduces to (bitmap.width,
                    // bitmap.height), e.g. (800, 600), whatever offset came back.
                    matrix.postScale(radio, radio, x, y)

                    // swing keyframes for the rotation angle
                    objectData.path1?.also { path ->
                        path.moveTo(40f,40f)
                        path.lineTo(-30f,-30f)
                        path.lineTo(10f,10f)
                        path.lineTo(0f,0f)
                        // Keyframes 40, -30, 10, 0 form a damping swing. The angle always uses
                        // ease-out-expo, not the caller's ease; if path1 is null, degree stays 0.
                        degree = TransformIn.rotate(indexFrame, frameStart, totalFrame, path, EasingInterpolator(Ease.EASE_OUT_EXPO))
                    }
                    matrix.postRotate(degree, x, y)

                    // Returning here skips the fallback, so the swing bitmap is not cleared.
                    return matrix
                }
            }
        }

        // Fallback: null clears any replacement bitmap, and the pivot moves to the photo's center.
        onApplyBitmapChange?.invoke(null)
        onAlpha?.invoke(255)
        matrix.setTranslate(rect.x, rect.y)
        val x = rect.x + bitmap.width / 2f
        val y = rect.y + bitmap.height / 2f
        matrix.postScale(radio, radio, x, y)
        // degree is set only inside the swing branch, so here it is 0 and the rotation does
        // nothing.
        matrix.postRotate(degree, x, y)
        return matrix
    }


}
