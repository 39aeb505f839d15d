/*
 * Slides a photo in diagonally from past the bottom-right corner to the centre of the canvas.
 * getMatrix fits the bitmap with a uniform scale. When the photo's id has an
 * ObjectDataTransformCommon entry in TransformIn.hashMapObjectPhotosData, TransformIn.move
 * interpolates the translation from a corner start point to a centred end point. Without an entry,
 * the photo sits at the default point from TransformIn.moveNone.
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

object TransformInRightBottomToLeftTop {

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
        val scaledWidth = bitmap.width * scale
        val scaledHeight = bitmap.height * scale
        // deltaX and deltaY are negative when the image is enlarged. A 500 by 500 bitmap on a 1000
        // by 1000 canvas has scale 2, so deltaX = (500 - 1000) / 2 = -250.
        val deltaX = (bitmap.width - scaledWidth) / 2f
        val deltaY = (bitmap.height - scaledHeight) / 2f

        val easingInterpolatorTransform: EasingInterpolator
        if (ease == null) {
            easingInterpolatorTransform = EasingInterpolator(Ease.LINEAR)
        } else {
            easingInterpolatorTransform = EasingInterpolator(ease)
        }

        // itemPhoto must not be null despite its default, because it is dereferenced with !! to
        // get the map key.
        val idItemPhoto = itemPhoto!!.itemPhotoData.idItemPhoto
        if (TransformIn.hashMapObjectPhotosData.containsKey(idItemPhoto)) {
            val objectData: ObjectDataTransformCommon =
                TransformIn.hashMapObjectPhotosData[idItemPhoto] as ObjectDataTransformCommon

            val top = canvas.height / 2f - bitmap.height / 2f
            val left = canvas.width / 2f - bitmap.width / 2f
            // With those numbers the start x is 1000 + 250 = 1250. Scaling about the centre puts
            // the scaled image's left edge at 1250 + 250 - 500 = 1000, and the top edge lands the
            // same way, at the bottom-right corner.
            val pointStart =
                objectData.makePointStart(((canvas.width) - deltaX), ((canvas.height) - deltaY))
            // The end point centres the unscaled bitmap, and scaling about its centre keeps the
            // scaled image centred as well.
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
        // No replacement bitmap and full alpha: only the translation is animated.
        onApplyBitmapChange?.invoke(null)
        onAlpha?.invoke(255)
        matrix.setTranslate(point.x, point.y)
        matrix.postScale(scale, scale, point.x + bitmap.width / 2f, point.y + bitmap.height / 2f)
        matrix.postRotate(0f, point.x + bitmap.width / 2f, point.y + bitmap.height / 2f)
        return matrix
    }
}
