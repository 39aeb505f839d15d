/*
 * Builds the per-frame Matrix that slides a photo down from above the canvas to its centered,
 * fitted position. When object data exists for the photo's id, TransformIn.move interpolates the
 * top-left point between a start and an end point with the caller's ease, or linear easing by
 * default. Without that data, the photo stays where TransformIn.moveNone places it. A single
 * return path clears the replacement bitmap, reports alpha 255 and scales about the photo's
 * center.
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

import kotlin.Unit
import kotlin.math.min

object TransformInTopToBottom {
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
        // Fit-inside factor: the smaller of the width and height ratios.
        val radio = min(
            (canvas.width).toFloat() / bitmap.width,
            (canvas.height).toFloat() / bitmap.height
        )
        val posWidth = radio * bitmap.width
        val posHeight = radio * bitmap.height
        val easingInterpolator = if(ease == null) EasingInterpolator(Ease.LINEAR) else EasingInterpolator(ease)

        // itemPhoto must be passed despite its null default; the !! throws on null.
        val idItemPhoto = itemPhoto!!.itemPhotoData.idItemPhoto
        if (TransformIn.hashMapObjectPhotosData.containsKey(idItemPhoto)) {
            // The stored entry must be an ObjectDataTransformCommon, or the cast throws.
            val objectData = TransformIn.hashMapObjectPhotosData[idItemPhoto] as ObjectDataTransformCommon
            // These are the unscaled top-left corner that centers the photo; scaling about its
            // center keeps it centered. E.g. canvas height 1920 and photo height 500 give 710.
            val posYStart = canvas.height / 2f - bitmap.height / 2f
            val posXStart = canvas.width / 2f - bitmap.width / 2f
            // start just above the canvas, end centered
            val pointStart = objectData.makePointStart(posXStart, -(bitmap.height + posHeight) / 2f)
            val pointEnd = objectData.makePointEnd(posXStart, posYStart)

            // rect becomes the interpolated position for indexFrame within
            // frameStart..frameStart+totalFrame, as computed by TransformIn.move.
            rect = TransformIn.move(indexFrame, frameStart, totalFrame, pointStart, pointEnd, easingInterpolator)
        }

        onApplyBitmapChange?.invoke(null)
        onAlpha?.invoke(255)
        matrix.setTranslate(rect.x, rect.y)
        // Scaling about the unscaled center is what makes the start point work. With height 500
        // and radio 2, start y is -(500+1000)/2 = -750, the center is -500, and the scaled photo
        // spans -1000 to 0, its bottom edge on the canvas top.
        matrix.postScale(radio, radio, rect.x + bitmap.width / 2f, rect.y + bitmap.height / 2f)
        // A 0-degree rotation leaves the matrix unchanged.
        matrix.postRotate(0f, rect.x + bitmap.width / 2f, rect.y + bitmap.height / 2f)
        return matrix
    }
}
