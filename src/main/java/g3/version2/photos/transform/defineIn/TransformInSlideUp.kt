/*
 * Builds the per-frame Matrix for an entry that moves a fit-scaled photo from a start y of half
 * the canvas height up to the centre while fading it in. A per-photo ObjectDataTransformCommon
 * from TransformIn.hashMapObjectPhotosData turns the start and end positions into points.
 * TransformIn.move places the photo for each frame, and TransformIn.alpha gives the opacity handed
 * to onAlpha. Without a map entry, the photo stays at the moveNone position with full alpha.
 */
package g3.version2.photos.transform.defineIn

import android.graphics.Bitmap
import android.graphics.Canvas
import android.graphics.Matrix
import android.graphics.PointF
import g3.version2.photos.ItemPhoto
import g3.version2.photos.transform.TransformIn
import g3.version2.photos.transform.objectdata.ObjectDataTransformCommon
import g3.videoeditor.ease.Ease
import g3.videoeditor.ease.EasingInterpolator
import g3.videoeditor.myenum.TypeTransformIn
import kotlin.math.min

object TransformInSlideUp {
    fun getMatrix(
        typeTransformIn: TypeTransformIn,
        indexFrame: Int,
        frameStart: Int,
        totalFrame: Int,
        bitmap: Bitmap,
        canvas: Canvas,
        easing: Ease? = null,
        itemPhoto: ItemPhoto? = null,
        onAlpha: ((Int) -> Unit)? = null,
        onApplyBitmapChange: ((Bitmap?) -> Unit)? = null
    ): Matrix {
        val matrix = Matrix()
        var pointStart: PointF = TransformIn.moveNone(
            bitmap = bitmap,
            canvas = canvas
        )
        var alpha = 255
        val xnew = canvas.width.toFloat().div(bitmap.width)
        val ynew = canvas.height.toFloat().div(bitmap.height)
        var scale = min(xnew,ynew)
        val interpolator = if (easing == null) {
            EasingInterpolator(Ease.LINEAR)
        } else {
            EasingInterpolator(easing)
        }

        val objectDataTransformCommon: ObjectDataTransformCommon
        // itemPhoto must be non-null, or the !! throws.
        val idItemPhoto = itemPhoto!!.itemPhotoData.idItemPhoto
        if (TransformIn.hashMapObjectPhotosData.containsKey(idItemPhoto)) {
            objectDataTransformCommon =
                TransformIn.hashMapObjectPhotosData[idItemPhoto] as ObjectDataTransformCommon
            // Example: a 1080x1920 canvas and a 1080x1080 bitmap put the end at (0, 420) and the
            // start y at 960, so the photo travels upward by 540. The start x is kept from
            // moveNone, so the slide is purely vertical only when that x equals xEnd.
            val xEnd = (canvas.width / 2f) - bitmap.width / 2f
            val yEnd = (canvas.height / 2f) - bitmap.height / 2f
            val pointStartX = pointStart.x
            val pointStartY = (canvas.height)/2f
            // On the first frame, the moveNone point itself is changed to the same y as the
            // slide's start and alpha is set to 0, so that frame shows nothing. The slide and fade
            // run from the next frame on.
            if(indexFrame == frameStart) {
                pointStart.y = (canvas.height)/2f
                alpha = 0
            } else {
                val pointFrom =
                    objectDataTransformCommon.makePointStart(x = pointStartX, y = pointStartY)
                val pointEnd = objectDataTransformCommon.makePointEnd(xEnd, yEnd)
                pointStart = TransformIn.move(
                    indexFrame,
                    frameStart,
                    totalFrame,
                    pointFrom,
                    pointEnd,
                    interpolator
                )
                alpha =
                    TransformIn.alpha(indexFrame, frameStart, totalFrame, 0f, 255f)
            }
        }


        // The angle passed to postRotate is 0, so the matrix is just the translate plus a fit
        // scale about the bitmap's centre.
        onApplyBitmapChange?.invoke(null)
        onAlpha?.invoke(alpha)
        matrix.setTranslate(pointStart.x, pointStart.y)

        val pivotPointX: Float = pointStart.x + (bitmap.width) / 2f
        val pivotPointY: Float = pointStart.y + (bitmap.height) / 2f
        matrix.postScale(scale, scale, pivotPointX, pivotPointY)
        matrix.postRotate(0f, pivotPointX, pivotPointY)
        return matrix
    }
}
