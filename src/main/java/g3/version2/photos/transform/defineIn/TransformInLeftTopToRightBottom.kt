/*
 * Returns the per-frame matrix that moves a fitted photo diagonally from beyond the canvas's
 * top-left corner to its centre. The point is TransformIn.moveNone's unless
 * TransformIn.hashMapObjectPhotosData has an entry for this photo's id. In that case,
 * TransformIn.move eases it between objectData's start and end points. The translation is set
 * before a scale pivoted on the translated bitmap's centre, so the scaled image stays centred on
 * point + half the bitmap size.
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

object TransformInLeftTopToRightBottom {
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
        onApplyBitmapChange: ((Bitmap?) -> Unit)? = null,
    ): Matrix {

        val matrix = Matrix()
        var point = TransformIn.moveNone(bitmap, canvas)
        val scaleToFitWidth: Float = canvas.width.toFloat() / bitmap.width
        val scaleToFitHeight: Float = canvas.height.toFloat() / bitmap.height
        // For example, a 1080x1920 canvas and a 2000x1000 bitmap give min(0.54, 1.92) = 0.54, so
        // the scaled size is 1080x540.
        val scaleToFit: Float = minOf(scaleToFitWidth, scaleToFitHeight)
        val widthImageAfterScale: Float = scaleToFit * bitmap.width
        val heightImageAfterScale: Float = scaleToFit * bitmap.height
        val deltaWidth: Float = bitmap.width - widthImageAfterScale
        val deltaHeight: Float = bitmap.height - heightImageAfterScale
        val xTranslate: Float = deltaWidth / 2
        // In the example, the x offset is (2000 - 1080) / 2 = 460 and the y offset is (1000 - 540)
        // / 2 = 230.
        val yTranslate: Float = deltaHeight / 2
        val easeInterpolator: EasingInterpolator = if (ease == null) EasingInterpolator(Ease.LINEAR) else EasingInterpolator(ease)


        // itemPhoto must not be null, or !! throws.
        val idItemPhoto = itemPhoto!!.itemPhotoData.idItemPhoto
        if (TransformIn.hashMapObjectPhotosData.containsKey(idItemPhoto)) {
            val objectData: ObjectDataTransformCommon = TransformIn.hashMapObjectPhotosData[idItemPhoto] as ObjectDataTransformCommon
            val yMiddleCanvasToBitmap = canvas.height / 2f -bitmap.height / 2f
            val xMiddleCanvasToBitmap = canvas.width / 2f - bitmap.width/2f
            // In the example, the start is (-1540, -770), so the scaled right edge (-1540 + 2000 -
            // 460) and bottom edge (-770 + 1000 - 230) both land on 0. The image starts just
            // outside the top-left.
            val pointStart = objectData.makePointStart((- bitmap.width + xTranslate), (- bitmap.height + yTranslate))
            // This end point centres the bitmap on the canvas.
            val pointEnd = objectData.makePointEnd(xMiddleCanvasToBitmap, yMiddleCanvasToBitmap)
            point = TransformIn.move(indexFrame, frameStart, totalFrame, pointStart, pointEnd, easeInterpolator)
        }

        onApplyBitmapChange?.invoke(null)
        // Full opacity and a null bitmap are reported on every frame, including frames with no
        // entry for the photo.
        onAlpha?.invoke(255)
        matrix.setTranslate(point.x, point.y)

        val x: Float = point.x + bitmap.width / 2f
        val y: Float = point.y + bitmap.height / 2f
        // Scaling about (x, y) keeps the translated centre in place while the image shrinks or
        // grows to the fitted size.
        matrix.postScale(scaleToFit, scaleToFit, x, y)
        matrix.postRotate(0f, x, y)

        return matrix
    }
}
