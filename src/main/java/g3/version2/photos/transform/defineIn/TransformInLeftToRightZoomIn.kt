/*
 * Builds the per-frame matrix that slides a photo in from the left at the canvas's vertical centre
 * while its scale is animated up to the fit-to-canvas size. Position and scale both depend on the
 * photo's id being in TransformIn.hashMapObjectPhotosData. With the entry, TransformIn.move eases
 * the point and TransformIn.scale eases the scale, both using the same frame arguments and
 * interpolator. Without it, the point is TransformIn.moveNone's and the scale stays at scaleToFit.
 * The matrix translates first, then scales by the chosen value about the bitmap's translated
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
import kotlin.math.absoluteValue

object TransformInLeftToRightZoomIn {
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
        val scaleToFit: Float = minOf(scaleToFitWidth, scaleToFitHeight)
        val widthImageAfterScale: Float = scaleToFit * bitmap.width
        val heightImageAfterScale: Float = scaleToFit * bitmap.height
        // absoluteValue keeps this non-negative, so if scaleToFit exceeds 1, the value is sw -
        // width rather than width - sw.
        val deltaWidth: Float = (widthImageAfterScale - bitmap.width).absoluteValue
        // This offset comes from the fitted width, not the animated scale, so the start position
        // does not follow the scale on each frame.
        val xTranslate: Float = deltaWidth / 2
        val easeInterpolator = if (ease == null) EasingInterpolator(Ease.LINEAR) else EasingInterpolator(ease)

        // scaleToFit is the fallback when no entry exists. It is also the end value passed to
        // TransformIn.scale.
        var scale: Float = scaleToFit

        val idItemPhoto = itemPhoto!!.itemPhotoData.idItemPhoto
        if (TransformIn.hashMapObjectPhotosData.containsKey(idItemPhoto)) {
            val objectData: ObjectDataTransformCommon = TransformIn.hashMapObjectPhotosData[idItemPhoto] as ObjectDataTransformCommon
            val yMiddleCanvasToBitmap = canvas.height / 2f -bitmap.height / 2f
            val xMiddleCanvasToBitmap = canvas.width / 2f - bitmap.width/2f
            // The start x is -width + xTranslate and the y is the vertical centre, so the slide is
            // horizontal.
            val pointStart = objectData.makePointStart((- bitmap.width + xTranslate), yMiddleCanvasToBitmap)
            val pointEnd = objectData.makePointEnd(xMiddleCanvasToBitmap, yMiddleCanvasToBitmap)
            point = TransformIn.move(indexFrame, frameStart, totalFrame, pointStart, pointEnd, easeInterpolator)

            // Grows from nothing to the fitted size while sliding in
            scale = TransformIn.scale(indexFrame, frameStart, totalFrame, 0f, scale, easeInterpolator)


        }


        onApplyBitmapChange?.invoke(null)
        onAlpha?.invoke(255)
        matrix.setTranslate(point.x, point.y)
        val x: Float = point.x + bitmap.width / 2f
        val y: Float = point.y + bitmap.height / 2f
        // This uses the animated scale instead of scaleToFit. A smaller scale shrinks the image
        // toward its translated centre.
        matrix.postScale(scale, scale, x, y)
        matrix.postRotate(0f, x, y)
        return matrix
    }
}
