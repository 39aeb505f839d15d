/*
 * Produces the per-frame matrix for a fitted photo sliding horizontally in from the left at the
 * canvas's vertical centre. The default point comes from TransformIn.moveNone. If
 * TransformIn.hashMapObjectPhotosData has data for this photo's id, TransformIn.move eases from an
 * off-left start to the centred position instead. The callers' callbacks get full alpha and a null
 * bitmap, and the matrix then applies translation followed by a centred scale.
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

object TransformInLeftToRight {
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
        // For example, a 1080x1920 canvas and a 2160x1080 bitmap give min(0.5, 1.78) = 0.5, so the
        // width after scaling is 1080.
        val scaleToFit: Float = minOf(scaleToFitWidth, scaleToFitHeight)
        val widthImageAfterScale: Float = scaleToFit * bitmap.width
        val deltaWidth: Float = bitmap.width - widthImageAfterScale

        // In the example, (2160 - 1080) / 2 = 540 is how far the scaled left edge moves right of
        // the translated x.
        val xTranslate: Float = deltaWidth / 2
        val easeInterpolator: EasingInterpolator = if (ease == null) EasingInterpolator(Ease.LINEAR) else EasingInterpolator(ease)

        // A null itemPhoto throws here, even though the parameter defaults to null.
        val idItemPhoto = itemPhoto!!.itemPhotoData.idItemPhoto
        if (TransformIn.hashMapObjectPhotosData.containsKey(idItemPhoto)) {
            val objectData: ObjectDataTransformCommon = TransformIn.hashMapObjectPhotosData[idItemPhoto] as ObjectDataTransformCommon
            val yMiddleCanvasToBitmap = canvas.height / 2f -bitmap.height / 2f
            val xMiddleCanvasToBitmap = canvas.width / 2f - bitmap.width/2f
            // In the example, the start x is -2160 + 540 = -1620, so the scaled right edge is
            // -1620 + 2160 - 540 = 0, just left of the canvas. The y stays at the centre for a
            // purely horizontal slide.
            val pointStart = objectData.makePointStart((- bitmap.width + xTranslate), yMiddleCanvasToBitmap)
            val pointEnd = objectData.makePointEnd(xMiddleCanvasToBitmap, yMiddleCanvasToBitmap)
            point = TransformIn.move(indexFrame, frameStart, totalFrame, pointStart, pointEnd, easeInterpolator)
        }


        onApplyBitmapChange?.invoke(null)
        onAlpha?.invoke(255)
        matrix.setTranslate(point.x, point.y)
        val x: Float = point.x + bitmap.width / 2f
        val y: Float = point.y + bitmap.height / 2f
        // The pivot is the translated bitmap's centre, so the point remains the unscaled bitmap's
        // top-left.
        matrix.postScale(scaleToFit, scaleToFit, x, y)
        matrix.postRotate(0f, x, y)
        return matrix
    }
}
