/*
 * Builds the per-frame matrix that slides a photo up from below the canvas to its centre, fitted
 * inside the canvas without cropping. getMatrix starts from the point TransformIn.moveNone gives.
 * Only when TransformIn.hashMapObjectPhotosData holds an entry for this photo's id does it replace
 * that point with TransformIn.move's eased point between a start below the bottom edge and a
 * centred end. The point becomes a translation, followed by a scale about the translated bitmap's
 * centre.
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

object TransformInBottomToTop {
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
        var point = TransformIn.moveNone(bitmap, canvas)
        val scaleToFitWidth: Float = canvas.width.toFloat() / bitmap.width
        val scaleToFitHeight: Float = canvas.height.toFloat() / bitmap.height
        // The smaller ratio keeps the whole image inside the canvas. For example, a 1080x1920
        // canvas and a 2000x1000 bitmap give min(0.54, 1.92) = 0.54.
        val scaleToFit: Float = minOf(scaleToFitWidth, scaleToFitHeight)
        val widthImageAfterScale: Float = scaleToFit * bitmap.width
        val heightImageAfterScale: Float = scaleToFit * bitmap.height
        val deltaHeight: Float = bitmap.height - heightImageAfterScale
        // Scaling about the centre moves the top edge down by half the lost height. In the
        // example, (1000 - 540) / 2 = 230.
        val yTranslate: Float = deltaHeight / 2
        val easeInterpolator: EasingInterpolator = if (ease == null) EasingInterpolator(Ease.LINEAR) else EasingInterpolator(ease)


        // itemPhoto must be non-null despite its default, otherwise !! throws.
        val idItemPhoto = itemPhoto!!.itemPhotoData.idItemPhoto
        if (TransformIn.hashMapObjectPhotosData.containsKey(idItemPhoto)) {
            // The cast throws if the stored object is not an ObjectDataTransformCommon.
            val objectData: ObjectDataTransformCommon = TransformIn.hashMapObjectPhotosData[idItemPhoto] as ObjectDataTransformCommon
            val yMiddleCanvasToBitmap = canvas.height / 2f -bitmap.height / 2f
            val xMiddleCanvasToBitmap = canvas.width / 2f - bitmap.width/2f
            // With y = canvas.height - yTranslate, the scaled top edge (y + yTranslate) lands
            // exactly on canvas.height, so the image starts just out of view below.
            val pointStart = objectData.makePointStart(xMiddleCanvasToBitmap, (canvas.height - yTranslate))
            // This end point puts the bitmap's centre on the canvas centre.
            val pointEnd = objectData.makePointEnd(xMiddleCanvasToBitmap, yMiddleCanvasToBitmap)
            point = TransformIn.move(indexFrame, frameStart, totalFrame, pointStart, pointEnd, easeInterpolator)
        }


        onApplyBitmapChange?.invoke(null)
        onAlpha?.invoke(255)
        // The translate must come first, because postScale then shrinks the image around the
        // translated bitmap's centre, which stays fixed.
        matrix.setTranslate(point.x, point.y)
        val x: Float = point.x + bitmap.width / 2f
        val y: Float = point.y + bitmap.height / 2f
        matrix.postScale(scaleToFit, scaleToFit, x, y)
        matrix.postRotate(0f, x, y)
        return matrix
    }
}
