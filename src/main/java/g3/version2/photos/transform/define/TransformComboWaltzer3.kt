/*
 * Animates one photo with two camera turns about the Y axis, both drawn into the photo's own
 * off-screen bitmap, while the returned matrix only positions that bitmap. getMatrix finds the
 * photo's ObjectDataTransformWiltzer by id and resets it. Over the first 60% of the clip it moves
 * from near mBmAnim's right edge to the resting point as the turn eases from -degrees to 0. From
 * the 30% mark to the end it moves toward the left as the turn eases from 0 to degrees. Failures
 * in guarded steps return a matrix built around the plain bitmap.
 */
package g3.version2.photos.transform.define

import android.graphics.Bitmap
import android.graphics.Canvas
import android.graphics.Matrix
import g3.version2.photos.ItemPhoto
import g3.version2.photos.transform.BaseObjectTransformPhoto
import g3.version2.photos.transform.BaseTransform
import g3.version2.photos.transform.object3d.ObjectDataTransformWiltzer
import g3.videoeditor.ease.Ease
import g3.videoeditor.ease.EasingInterpolator
import g3.videoeditor.myenum.TypeTransformCombo
import kotlin.math.min

object TransformComboWaltzer3 : BaseTransform() {
    /**
     * Each call clears and redraws the off-screen bitmap, and the camera turns end up inside it,
     * so on success the returned matrix carries only a translation.
     */
    fun getMatrix(
        hashMapObjectPhotosData: HashMap<String, BaseObjectTransformPhoto>,
        typeTransformCombo: TypeTransformCombo,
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
        // Returned as the identity, with no callback run, when the map lacks an entry for this
        // photo.
        val matrix = Matrix()
        var toX = 0F
        var toY = 0F
        var scale = 0F
        var alpha = 255
        var angle = 0F
        // !! throws NullPointerException here, outside any try, if itemPhoto is left at its null
        // default.
        val idItemPhoto = itemPhoto!!.itemPhotoData.idItemPhoto
        if (hashMapObjectPhotosData.containsKey(idItemPhoto)) {
            val pointNone = moveNone(bitmap, canvas)
            toX = pointNone.x
            toY = pointNone.y
            // The fit scale is the smaller canvas-to-bitmap ratio. For example, canvas 1920x1080
            // with bitmap 1000x1000 gives min(1.92, 1.08) = 1.08.
            scale = min(
                (canvas.width).toFloat() / bitmap.width.toFloat(),
                (canvas.height).toFloat() / bitmap.height.toFloat(),
            )
            // Fails into the catch when the stored value is not an ObjectDataTransformWiltzer.
            // Otherwise the reset and clear run before drawing, and the resting point comes from
            // mBmAnim and mCanvasDraw.
            val objectWiltzers = try {
                val wiltzers = hashMapObjectPhotosData[idItemPhoto] as ObjectDataTransformWiltzer
                wiltzers.resetMatrixOrigin()
                wiltzers.clearCanvas()
                val pointNoneAnim = moveNone(wiltzers.mBmAnim, wiltzers.mCanvasDraw)
                toX = pointNoneAnim.x
                toY = pointNoneAnim.y
                wiltzers
            } catch (_: Exception) {
                if (onApplyBitmapChange != null) {
                    onApplyBitmapChange.invoke(null)
                }
                if (onAlpha != null) {
                    onAlpha.invoke(alpha)
                }
                // Fallback matrix: translate, then apply the fit scale and angle 0 about the
                // source bitmap's center at that offset.
                matrix.setTranslate(toX, toY)
                matrix.postScale(scale, scale, toX + bitmap.width / 2f, toY + bitmap.height / 2f)
                matrix.postRotate(angle, toX + bitmap.width / 2f, toY + bitmap.height / 2f)
                return matrix
            }
            // Move-in takes 60% of the clip and move-out runs from the 30% mark to the end. For
            // totalFrame = 40, move-in spans 24 frames and lengthMoveOut = 40 - 12 = 28, so
            // move-out covers frameStart+12..frameStart+40. Frames 12 to 24 past frameStart
            // therefore run both phases.
            val lengthMoveIn = (((totalFrame.toFloat() / 100f) * 60).toInt())
            val indexFrameToEndMoveIn = frameStart + lengthMoveIn

            val lengthMoveOut = totalFrame - (((totalFrame.toFloat() / 100f) * 30).toInt())
            val indexFrameStartMoveOut = frameStart + (totalFrame - lengthMoveOut)
            val indexFrameEndMoveOut = indexFrameStartMoveOut + lengthMoveOut

            // The range includes both ends. Outside it nothing is drawn, but mBmAnim is still
            // handed to the callback.
            val flagAtFrame = frameStart <= indexFrame && indexFrame <= totalFrame + frameStart
            if (flagAtFrame) {
                try {
                    objectWiltzers.mCanvasDraw.save()
                    objectWiltzers.mCamera.save()
                    objectWiltzers.mCamera.setLocation(0f, 0f, -10f)
                    val degrees = objectWiltzers.degrees
                    // Move-in starts at mBmAnim's width minus 0.22 of the scaled origin width,
                    // e.g. 1080 - 220 = 860 for an origin width of 1000, and ends at the resting
                    // point. Over the same frames the camera turn eases from -degrees to 0.
                    if (frameStart <= indexFrame && indexFrame <= indexFrameToEndMoveIn) {
                        val interpolatorIn = EasingInterpolator(Ease.CIRC_OUT)
                        val pointStartLeftIn = objectWiltzers.makePointStart(
                            objectWiltzers.mBmAnim.width - ((objectWiltzers.mBmScaleOrigin.width * 0.22f)),
                            toY,
                        )
                        val pointEndLeftIn = objectWiltzers.makePointEnd(
                            toX,
                            toY,
                        )
                        val pointMove = move(
                            indexFrame,
                            frameStart,
                            lengthMoveIn,
                            pointStartLeftIn,
                            pointEndLeftIn,
                            interpolatorIn,
                        )
                        toX = pointMove.x
                        toY = pointMove.y

                        val valuesRotateIn = rotate(
                            indexFrame,
                            frameStart,
                            lengthMoveIn,
                            -degrees,
                            0f,
                            interpolatorIn,
                        )
                        objectWiltzers.mCamera.rotateY(valuesRotateIn)
                    }
                    // Move-out starts from the current toX, which in overlap frames is the move-in
                    // result just computed. It heads for -0.78 of the origin width (-780 for width
                    // 1000) while the turn eases from 0 to degrees. In those overlap frames both
                    // rotateY calls act on the same camera.
                    if (indexFrameStartMoveOut <= indexFrame && indexFrame <= indexFrameEndMoveOut) {
                        val interpolatorOut = EasingInterpolator(Ease.CIRC_IN)
                        val pointStartLeftIn = objectWiltzers.makePointStart(
                            toX,
                            toY,
                        )
                        val pointEndLeftIn = objectWiltzers.makePointEnd(
                            -objectWiltzers.mBmScaleOrigin.width + ((objectWiltzers.mBmScaleOrigin.width) * 0.22f),
                            toY,
                        )
                        val pointMove = move(
                            indexFrame,
                            indexFrameStartMoveOut,
                            lengthMoveOut,
                            pointStartLeftIn,
                            pointEndLeftIn,
                            interpolatorOut,
                        )
                        toX = pointMove.x
                        toY = pointMove.y

                        val valuesRotateOut = rotate(
                            indexFrame,
                            indexFrameStartMoveOut,
                            lengthMoveOut,
                            0f,
                            degrees,
                            interpolatorOut,
                        )
                        objectWiltzers.mCamera.rotateY(valuesRotateOut)
                    }
                } catch (_: Exception) {
                    if (onApplyBitmapChange != null) {
                        onApplyBitmapChange.invoke(null)
                    }
                    if (onAlpha != null) {
                        onAlpha.invoke(alpha)
                    }
                    matrix.setTranslate(toX, toY)
                    matrix.postScale(scale, scale, toX + bitmap.width / 2f, toY + bitmap.height / 2f)
                    matrix.postRotate(angle, toX + bitmap.width / 2f, toY + bitmap.height / 2f)
                    return matrix
                }

                // The camera turn pivots on mBmAnim's center by translating there, applying the
                // camera and translating back.
                try {
                    objectWiltzers.mCanvasDraw.translate(
                        (objectWiltzers.mBmAnim.width / 2).toFloat(),
                        (objectWiltzers.mBmAnim.height / 2).toFloat(),
                    )
                    objectWiltzers.mCamera.applyToCanvas(objectWiltzers.mCanvasDraw)
                    objectWiltzers.mCanvasDraw.translate(
                        -(objectWiltzers.mBmAnim.width / 2).toFloat(),
                        -(objectWiltzers.mBmAnim.height / 2).toFloat(),
                    )
                    // Canvas scaling with the untouched fit scale is baked into mBmAnim. angle
                    // stays 0, and the returned matrix adds no further scale.
                    objectWiltzers.mCanvasDraw.scale(
                        scale,
                        scale,
                        objectWiltzers.mBmAnim.width / 2f,
                        objectWiltzers.mBmAnim.height / 2f,
                    )
                    // Restoring after applyToCanvas keeps this frame's turn on the canvas for
                    // drawBitmap, and it balances the camera save above.
                    objectWiltzers.mCamera.restore()
                    objectWiltzers.mCanvasDraw.drawBitmap(
                        objectWiltzers.mBmScaleOrigin,
                        objectWiltzers.mMatrixOrigin,
                        objectWiltzers.mPaint,
                    )
                    // Balances mCanvasDraw.save(), so neither the turn nor the scale stays on
                    // mCanvasDraw afterwards.
                    objectWiltzers.mCanvasDraw.restore()
                } catch (_: Exception) {
                    if (onApplyBitmapChange != null) {
                        onApplyBitmapChange.invoke(null)
                    }
                    if (onAlpha != null) {
                        onAlpha.invoke(alpha)
                    }
                    matrix.setTranslate(toX, toY)
                    matrix.postScale(scale, scale, toX + bitmap.width / 2f, toY + bitmap.height / 2f)
                    matrix.postRotate(angle, toX + bitmap.width / 2f, toY + bitmap.height / 2f)
                    return matrix
                }
            }
            // The callbacks and the matrix share one try, so a throw from either callback goes
            // straight to the fallback, which calls both callbacks again.
            try {
                if (onApplyBitmapChange != null) {
                    onApplyBitmapChange.invoke(objectWiltzers.mBmAnim)
                }
                if (onAlpha != null) {
                    onAlpha.invoke(alpha)
                }
                matrix.setTranslate(toX, toY)
                // A factor of 1 and a zero angle leave only the translation. For example, toX =
                // 100, toY = 0 maps the bitmap's top-left corner to (100, 0).
                matrix.postScale(1f, 1f, toX + (objectWiltzers.mBmAnim.width / 2f), toY + (objectWiltzers.mBmAnim.height / 2f))
                matrix.postRotate(angle, toX + (objectWiltzers.mBmAnim.width / 2f), toY + (objectWiltzers.mBmAnim.height / 2f))
            } catch (_: Exception) {
                if (onApplyBitmapChange != null) {
                    onApplyBitmapChange.invoke(null)
                }
                if (onAlpha != null) {
                    onAlpha.invoke(alpha)
                }
                // Unlike the success path, this fallback puts the fit scale in the matrix itself,
                // pivoting on the source bitmap's center.
                matrix.setTranslate(toX, toY)
                matrix.postScale(scale, scale, toX + bitmap.width / 2f, toY + bitmap.height / 2f)
                matrix.postRotate(angle, toX + bitmap.width / 2f, toY + bitmap.height / 2f)
                return matrix
            }
        }
        return matrix
    }
}
