/*
 * Builds the per-frame matrix that moves a fitted photo diagonally from beyond the canvas's
 * lower-left corner to its centre. Without an entry for the photo's id in
 * TransformIn.hashMapObjectPhotosData, the point stays at TransformIn.moveNone's result. With an
 * entry, objectData turns the two corner coordinates into start and end points, and
 * TransformIn.move eases between them by frame. The matrix translates to the point, then scales
 * about the bitmap centre, so the scaled image shrinks inward from each edge by the x and y
 * translate amounts.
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

object TransformInLeftBottomToRightTop {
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
        // Using the minimum fits the image in both directions, so at least one axis exactly fills
        // the canvas.
        val scaleToFit: Float = minOf(scaleToFitWidth, scaleToFitHeight)
        val widthImageAfterScale: Float = scaleToFit * bitmap.width
        val heightImageAfterScale: Float = scaleToFit * bitmap.height
        val deltaWidth: Float = bitmap.width - widthImageAfterScale
        val deltaHeight: Float = bitmap.height - heightImageAfterScale
        val xTranslate: Float = deltaWidth / 2
        // Each is half the size lost to scaling. When scaleToFit is above 1 they are negative,
        // because the image grows outward.
        val yTranslate: Float = deltaHeight / 2
        val easeInterpolator: EasingInterpolator = if (ease == null) EasingInterpolator(Ease.LINEAR) else EasingInterpolator(ease)

        val idItemPhoto = itemPhoto!!.itemPhotoData.idItemPhoto
        if (TransformIn.hashMapObjectPhotosData.containsKey(idItemPhoto)) {
            val objectData: ObjectDataTransformCommon = TransformIn.hashMapObjectPhotosData[idItemPhoto] as ObjectDataTransformCommon
            val yMiddleCanvasToBitmap = canvas.height / 2f -bitmap.height / 2f
            val xMiddleCanvasToBitmap = canvas.width / 2f - bitmap.width/2f
            // With x = -width + xTranslate, the scaled right edge (x + width - xTranslate) sits at
            // 0. With y = canvas.height - yTranslate, the scaled top edge sits at canvas.height.
            // The image therefore starts fully off the lower-left corner.
            val pointStart = objectData.makePointStart((- bitmap.width + xTranslate), (canvas.height - yTranslate))
            val pointEnd = objectData.makePointEnd(xMiddleCanvasToBitmap, yMiddleCanvasToBitmap)
            // The frame arguments and easing decide how far along the path the photo is.
            point = TransformIn.move(indexFrame, frameStart, totalFrame, pointStart, pointEnd, easeInterpolator)
        }


        onApplyBitmapChange?.invoke(null)
        // Each frame reports full opacity and no replacement bitmap, so only the matrix animates.
        onAlpha?.invoke(255)
        matrix.setTranslate(point.x, point.y)
        val x: Float = point.x + bitmap.width / 2f
        val y: Float = point.y + bitmap.height / 2f
        matrix.postScale(scaleToFit, scaleToFit, x, y)
        matrix.postRotate(0f, x, y)
        return matrix
    }
}
