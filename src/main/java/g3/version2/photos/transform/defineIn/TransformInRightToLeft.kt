/*
 * Slides a photo in horizontally from beyond the right edge of the canvas to its centre. getMatrix
 * computes a uniform fit scale that stays fixed throughout. If TransformIn.hashMapObjectPhotosData
 * holds an ObjectDataTransformCommon for the photo's id, TransformIn.move moves the translation
 * from an off-screen start to the centred end with the chosen easing. Otherwise the default point
 * from TransformIn.moveNone is used.
 */
package g3.version2.photos.transform.defineIn

import android.graphics.Bitmap
import android.graphics.Canvas
import android.graphics.Matrix
import g3.version2.photos.ItemPhoto
import g3.version2.photos.transform.TransformIn
import g3.version2.photos.transform.objectdata.ObjectDataTransformCommon
import g3.videoeditor.ease.Ease
import g3.videoeditor.ease.EasingInterpolator
import g3.videoeditor.myenum.TypeTransformIn
import kotlin.math.min

object TransformInRightToLeft {

    fun getMatrix(
        typeTransformIn: TypeTransformIn,
        indexFrame: Int,
        frameStart: Int,
        totalFrame: Int,
        bitmap: Bitmap,
        canvas: Canvas,
        ease: Ease? = null,
        itemPhoto: ItemPhoto? = null,
        onAlpha: ((alpha: Int) -> Unit)? = null,
        onApplyBitmapChange: ((Bitmap?) -> Unit)? = null
    ): Matrix {
        val matrix = Matrix()
        var point = TransformIn.moveNone(bitmap, canvas)
        val scale = min(
            canvas.width.toFloat() / bitmap.width, canvas.height.toFloat() / bitmap.height
        )

        val easingInterpolatorTransform: EasingInterpolator
        if (ease == null) {
            // A null ease means linear timing.
            easingInterpolatorTransform = EasingInterpolator(Ease.LINEAR)
        } else {
            easingInterpolatorTransform = EasingInterpolator(ease)
        }

        val scaledWidth = bitmap.width * scale
        // Example: a 500 wide bitmap on a 1000 by 1000 canvas has scale 2, so deltaX = 250. A
        // start x of 1250 puts the scaled image's left edge at 1250 - 250, which lands exactly
        // on x = 1000, the canvas's right edge.
        val deltaX = (scaledWidth - bitmap.width) / 2

        // itemPhoto must not be null despite its default, because it is dereferenced with !! to
        // get the map key.
        val idItemPhoto = itemPhoto!!.itemPhotoData.idItemPhoto
        if (TransformIn.hashMapObjectPhotosData.containsKey(idItemPhoto)) {
            val objectData: ObjectDataTransformCommon =
                TransformIn.hashMapObjectPhotosData[idItemPhoto] as ObjectDataTransformCommon

            val top = canvas.height / 2f - bitmap.height / 2f
            val left = canvas.width / 2f - bitmap.width / 2f
            // Both points use top for y, so the move is purely horizontal.
            val pointStart = objectData.makePointStart(((canvas.width) + deltaX), top)
            // (left, top) centres the unscaled bitmap, and scaling about its centre keeps the
            // scaled image centred.
            val pointEnd = objectData.makePointEnd(left, top)

            point = TransformIn.move(
                indexFrame,
                frameStart,
                totalFrame,
                pointStart,
                pointEnd,
                easingInterpolatorTransform
            )
        }
        onApplyBitmapChange?.invoke(null)
        onAlpha?.invoke(255)
        // The scale pivot is the bitmap's centre relative to point, which is why the start x is
        // offset by deltaX rather than by the scaled width.
        matrix.setTranslate(point.x, point.y)
        matrix.postScale(scale, scale, point.x + bitmap.width / 2f, point.y + bitmap.height / 2f)
        matrix.postRotate(0f, point.x + bitmap.width / 2f, point.y + bitmap.height / 2f)
        return matrix
    }
}
