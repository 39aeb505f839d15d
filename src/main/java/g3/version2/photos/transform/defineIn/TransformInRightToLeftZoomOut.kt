/*
 * Brings a photo in from the right while zooming it from twice its fit scale down to the fit
 * scale. When the photo's id has an ObjectDataTransformCommon entry in
 * TransformIn.hashMapObjectPhotosData, TransformIn.move interpolates the position and
 * TransformIn.scale interpolates the zoom. Both use the same frame range and easing. Without an
 * entry, the photo sits at the TransformIn.moveNone point at the plain fit scale.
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

object TransformInRightToLeftZoomOut {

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
        // This starts as the fit scale and is overwritten with the animated value only after
        // deltaX and the scale range have been taken from it.
        var scale = min(
            canvas.width.toFloat() / bitmap.width, canvas.height.toFloat() / bitmap.height
        )

        val easingInterpolatorTransform: EasingInterpolator
        if (ease == null) {
            easingInterpolatorTransform = EasingInterpolator(Ease.LINEAR)
        } else {
            easingInterpolatorTransform = EasingInterpolator(ease)
        }

        val scaledWidth = bitmap.width * scale
        val scaledHeight = bitmap.height * scale
        // deltaX is taken from the doubled start scale, so on the first frame the left edge of
        // the scaled image sits at the right edge of the canvas.
        val deltaX = (bitmap.width - scaledWidth * 2f) / 2f

        // itemPhoto must not be null despite its default, because it is dereferenced with !! to
        // get the map key.
        val idItemPhoto = itemPhoto!!.itemPhotoData.idItemPhoto
        if (TransformIn.hashMapObjectPhotosData.containsKey(idItemPhoto)) {
            val objectData: ObjectDataTransformCommon =
                TransformIn.hashMapObjectPhotosData[idItemPhoto] as ObjectDataTransformCommon

            val top = canvas.height / 2f - bitmap.height / 2f
            val left = canvas.width / 2f - bitmap.width / 2f
            // Example: a 500 wide bitmap on a 1000 wide canvas has fit scale 2, so deltaX = (500 -
            // 2000) / 2 = -750 and the start x is 1750. At the start scale of 4 the image is 2000
            // wide, and its left edge is at 1750 + 250 - 1000 = 1000.
            val pointStart = objectData.makePointStart(canvas.width - deltaX, top)
            // (left, top) centres the unscaled bitmap, so at the end scale the scaled image is
            // centred.
            val pointEnd = objectData.makePointEnd(left, top)

            point = TransformIn.move(
                indexFrame,
                frameStart,
                totalFrame,
                pointStart,
                pointEnd,
                easingInterpolatorTransform
            )
            // The scale runs from twice the fit scale down to the fit scale over the same frames
            // and easing as the move. The start-edge alignment and the final centring therefore
            // hold on the same frames.
            scale = TransformIn.scale(
                indexFrame, frameStart, totalFrame, 1 * 2f * scale, scale, easingInterpolatorTransform
            )
        }
        // No replacement bitmap and full alpha: only the position and the zoom change.
        onApplyBitmapChange?.invoke(null)
        onAlpha?.invoke(255)
        matrix.setTranslate(point.x, point.y)
        matrix.postScale(scale, scale, point.x + bitmap.width / 2f, point.y + bitmap.height / 2f)
        matrix.postRotate(0f, point.x + bitmap.width / 2f, point.y + bitmap.height / 2f)
        return matrix
    }
}
