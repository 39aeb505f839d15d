/*
 * Builds the per-frame Matrix for an entry animation that moves a photo, scaled to fit the canvas,
 * from a start point beyond the right edge and above the top of the canvas toward the centre.
 * getMatrix looks up the photo's ObjectDataTransformCommon in the shared
 * TransformIn.hashMapObjectPhotosData by idItemPhoto. It turns the start and end positions into
 * points through that object and lets TransformIn.move choose the position for indexFrame. Alpha
 * stays 255 and rotation stays 0, and both callbacks fire before the matrix is returned.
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

object TransformInRightTopToLeftBottom {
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
        var rotation = 0f
        // Fit scale is the smaller of the two canvas-to-bitmap ratios. For example, a 1080x1920
        // canvas and a 2160x2160 bitmap give min(0.5, 0.889) = 0.5.
        var scale = min(
            canvas.width.toFloat().div(bitmap.width),
            canvas.height.toFloat().div(bitmap.height)
        )
        val newWidth = bitmap.width * scale
        val newHeight = bitmap.height * scale
        // The pads are the pixels the bitmap loses when it is scaled. In the example, newWidth and
        // newHeight are 1080, so padWidth and padHeight are both 1080.
        val padWidth = bitmap.width - newWidth
        val padHeight = bitmap.height - newHeight
        val interpolator = if (easing == null) {
            EasingInterpolator(Ease.LINEAR)
        } else {
            EasingInterpolator(easing)
        }



        val objectDataTransformCommon: ObjectDataTransformCommon
        // itemPhoto must be non-null, or the !! throws. Without a map entry, pointStart keeps the
        // moveNone result.
        val idItemPhoto = itemPhoto!!.itemPhotoData.idItemPhoto
        if (TransformIn.hashMapObjectPhotosData.containsKey(idItemPhoto)) {
            objectDataTransformCommon =
                TransformIn.hashMapObjectPhotosData[idItemPhoto] as ObjectDataTransformCommon
            // xEnd is built from heights and yEnd from widths, but the call below passes yEnd as
            // the x argument, so the end x still comes from widths. In the example it is 540 -
            // 1080 = -540, which puts the scaled bitmap's centre at the canvas centre.
            val xEnd = (canvas.height / 2f) - bitmap.height / 2f
            val yEnd = (canvas.width / 2f) - bitmap.width / 2f
            // In the example, start x = 1080 - 540 = 540 and start y = -2160 + 540 = -1620. The
            // scaled content then spans x 1080 to 2160 and y -1080 to 0, which is fully off the
            // canvas to the right and above.
            val pointStartX = ((canvas.width) - (padWidth / 2f))
            val pointStartY = -(bitmap.height).toFloat() + (padHeight / 2f)
            val pointFrom = objectDataTransformCommon.makePointStart(pointStartX , pointStartY)
            val pointEnd = objectDataTransformCommon.makePointEnd(yEnd, xEnd)
            pointStart = TransformIn.move(
                indexFrame,
                frameStart,
                totalFrame,
                pointFrom,
                pointEnd,
                interpolator
            )
        }

        onApplyBitmapChange?.invoke(null)
        onAlpha?.invoke(alpha)
        // The translate is set first, and scale and rotate are post-applied around the centre of
        // the translated, unscaled bitmap. As a result the image shrinks about that centre rather
        // than about its top-left corner.
        matrix.setTranslate(pointStart.x, pointStart.y)

        val pivotPointX: Float = pointStart.x + (bitmap.width) / 2f
        val pivotPointY: Float = pointStart.y + (bitmap.height) / 2f
        matrix.postScale(scale, scale, pivotPointX, pivotPointY)
        matrix.postRotate(rotation, pivotPointX, pivotPointY)


        return matrix
    }
}
