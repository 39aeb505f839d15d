/*
 * Animates one photo by combining a camera turn about the Y axis, drawn into the photo's
 * off-screen bitmap, with a 2D matrix that places that bitmap on the output canvas. getMatrix
 * finds the photo's ObjectDataTransformWiltzer by id and resets it. Over the first 60% of the clip
 * the bitmap moves from near mBmAnim's right edge to its resting point while the turn eases from
 * -degrees to 0. From the 30% mark to the end, the matrix angle eases from 0 to -35 and the scale
 * to 1.5 times the fit scale. Failures in guarded steps return a matrix built around the plain
 * bitmap.
 */
package g3.version2.photos.transform.define

import android.graphics.Bitmap
import android.graphics.Canvas
import android.graphics.Matrix
import android.graphics.PointF
import g3.version2.photos.ItemPhoto
import g3.version2.photos.transform.BaseObjectTransformPhoto
import g3.version2.photos.transform.BaseTransform
import g3.version2.photos.transform.object3d.ObjectDataTransformWiltzer
import g3.videoeditor.ease.Ease
import g3.videoeditor.ease.EasingInterpolator
import g3.videoeditor.myenum.TypeTransformCombo
import kotlin.math.min

object TransformComboWaltzer4 : BaseTransform() {
    /**
     * Each call clears and redraws mBmAnim, so the bitmap given to onApplyBitmapChange and the
     * returned matrix describe the same indexFrame. Frame numbers are absolute and are compared
     * against frameStart.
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
        // Left as the identity, with neither callback run, when the map has no entry for this
        // photo.
        val matrix = Matrix()
        var toX = 0F
        var toY = 0F
        var scale = 0F
        // Never reassigned, so every onAlpha call here passes 255.
        var alpha = 255
        var angle = 0F
        // Throws NullPointerException, outside any try, when itemPhoto keeps its null default.
        val idItemPhoto = itemPhoto!!.itemPhotoData.idItemPhoto
        if (hashMapObjectPhotosData.containsKey(idItemPhoto)) {
            val pointNone = moveNone(bitmap, canvas)
            toX = pointNone.x
            toY = pointNone.y
            // The fit scale is the smaller canvas-to-bitmap ratio. For example, canvas 720x1280
            // with bitmap 1440x1440 gives min(0.5, 0.889) = 0.5.
            scale = min(
                (canvas.width).toFloat() / bitmap.width.toFloat(),
                (canvas.height).toFloat() / bitmap.height.toFloat(),
            )
            // A stored value of another type fails the cast into the catch. Otherwise reset and
            // clear run before all drawing, and the resting point is recomputed from mBmAnim and
            // mCanvasDraw.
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
                // Fallback: translate, then apply the fit scale and angle 0 about the source
                // bitmap's center at that offset.
                matrix.setTranslate(toX, toY)
                matrix.postScale(scale, scale, toX + bitmap.width / 2f, toY + bitmap.height / 2f)
                matrix.postRotate(angle, toX + bitmap.width / 2f, toY + bitmap.height / 2f)
                return matrix
            }
            // Move-in lasts 60% of the clip, and move-out runs from the 30% mark to the end. For
            // totalFrame = 60, lengthMoveIn = 36 and lengthMoveOut = 60 - 18 = 42, so move-out
            // spans frameStart+18..frameStart+60 and frames 18 to 36 run both phases.
            val lengthMoveIn = (((totalFrame.toFloat() / 100f) * 60).toInt())
            val indexFrameToEndMoveIn = frameStart + lengthMoveIn
            val lengthMoveOut = totalFrame - (((totalFrame.toFloat() / 100f) * 30).toInt())
            val indexFrameStartMoveOut = frameStart + (totalFrame - lengthMoveOut)
            val indexFrameEndMoveOut = indexFrameStartMoveOut + lengthMoveOut
            // The range includes both ends. Outside it nothing is drawn, and mBmAnim is still
            // passed on.
            val flagAtFrame = frameStart <= indexFrame && indexFrame <= frameStart + totalFrame
            if (flagAtFrame) {
                try {
                    // Matched by the restores in the drawing block when no step throws.
                    objectWiltzers.mCanvasDraw.save()
                    objectWiltzers.mCamera.save()
                    objectWiltzers.mCamera.setLocation(0f, 0f, -10f)
                    val degrees = objectWiltzers.degrees
                    // Move-in starts at mBmAnim's width minus 0.22 of the scaled origin width,
                    // e.g. 1080 - 220 = 860, and ends at the resting point. The same CIRC_OUT
                    // frames turn the camera from -degrees to 0, and that turn is baked into
                    // mBmAnim.
                    if (frameStart <= indexFrame && indexFrame <= indexFrameToEndMoveIn) {
                        val interpolatorIn = EasingInterpolator(Ease.CIRC_OUT)
                        val pointStartLeftIn = PointF(
                            objectWiltzers.mBmAnim.width - ((objectWiltzers.mBmScaleOrigin.width) * 0.22f),
                            toY,
                        )
                        val pointEndLeftIn = PointF(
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
                    // Move-out touches only angle and scale, both read by the returned matrix:
                    // angle goes from 0 to -35, and scale goes from fit to 1.5 times it, e.g. 0.5
                    // to 0.75. In overlap frames, position and camera turn still come from
                    // move-in.
                    if (indexFrameStartMoveOut <= indexFrame && indexFrame <= indexFrameEndMoveOut) {
                        val interpolatorOut = EasingInterpolator(Ease.CIRC_IN)
                        val valuesRotateOut = rotate(
                            indexFrame,
                            indexFrameStartMoveOut,
                            lengthMoveOut,
                            0f,
                            -35f,
                            interpolatorOut,
                        )
                        angle = valuesRotateOut
                        val valuesScale = scale(
                            indexFrame,
                            indexFrameStartMoveOut,
                            lengthMoveOut,
                            scale,
                            (1.5f) * scale,
                            interpolatorOut,
                        )
                        scale = valuesScale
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

                // Applying the camera between a translate to mBmAnim's center and a translate back
                // pivots the turn on that center.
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
                    // Restored after applyToCanvas, so the turn is already on the canvas for
                    // drawBitmap. The restore after drawing returns mCanvasDraw to its saved
                    // state.
                    objectWiltzers.mCamera.restore()
                    objectWiltzers.mCanvasDraw.drawBitmap(
                        objectWiltzers.mBmScaleOrigin,
                        objectWiltzers.mMatrixOrigin,
                        objectWiltzers.mPaint,
                    )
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
            // A throwing callback is retried with null, onAlpha still receives 255, and the
            // fallback matrix is returned.
            if (onApplyBitmapChange != null) {
                try {
                    onApplyBitmapChange.invoke(objectWiltzers.mBmAnim)
                } catch (_: Exception) {
                    onApplyBitmapChange.invoke(null)
                    if (onAlpha != null) {
                        onAlpha.invoke(alpha)
                    }
                    matrix.setTranslate(toX, toY)
                    matrix.postScale(scale, scale, toX + bitmap.width / 2f, toY + bitmap.height / 2f)
                    matrix.postRotate(angle, toX + bitmap.width / 2f, toY + bitmap.height / 2f)
                    return matrix
                }
            }
            // If onAlpha throws, the catch calls it again with the same value before returning the
            // fallback.
            if (onAlpha != null) {
                try {
                    onAlpha.invoke(alpha)
                } catch (_: Exception) {
                    if (onApplyBitmapChange != null) {
                        onApplyBitmapChange.invoke(null)
                    }
                    onAlpha.invoke(alpha)
                    matrix.setTranslate(toX, toY)
                    matrix.postScale(scale, scale, toX + bitmap.width / 2f, toY + bitmap.height / 2f)
                    matrix.postRotate(angle, toX + bitmap.width / 2f, toY + bitmap.height / 2f)
                    return matrix
                }
            }
            // The pivot is mBmAnim's center at the new offset. For example, a 1000x1000 mBmAnim at
            // toX = 40, toY = 460 scales and rotates about (540, 960). A negative angle turns
            // counterclockwise on screen.
            try {
                matrix.setTranslate(toX, toY)
                matrix.postScale(scale, scale, toX + (objectWiltzers.mBmAnim.width / 2f), toY + (objectWiltzers.mBmAnim.height / 2f))
                matrix.postRotate(angle, toX + (objectWiltzers.mBmAnim.width / 2f), toY + (objectWiltzers.mBmAnim.height / 2f))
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
        return matrix
    }
}
