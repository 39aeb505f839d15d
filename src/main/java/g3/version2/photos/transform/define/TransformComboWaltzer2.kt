/*
 * Animates one photo by combining a camera turn about the Y axis, drawn into the photo's own
 * off-screen bitmap, with a 2D matrix that places that bitmap on the output canvas. getMatrix
 * finds the photo's ObjectDataTransformWiltzer by id and resets it. Over the first 60% of the clip
 * it moves the bitmap from left of the frame to its resting point while the camera turn eases from
 * degrees to 0. From the 30% mark to the end it eases the matrix angle from 0 to 30 and the scale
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

object TransformComboWaltzer2 : BaseTransform() {
    /**
     * Each call clears and redraws the photo's off-screen bitmap, so the bitmap passed to
     * onApplyBitmapChange and the returned matrix belong to the same indexFrame.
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
        // Stays the identity when the map holds no entry for this photo, and in that case neither
        // callback runs.
        val matrix = Matrix()
        var toX = 0F
        var toY = 0F
        var scale = 0F
        var alpha = 255
        var angle = 0F
        // itemPhoto defaults to null, but !! throws NullPointerException on null here, outside
        // every try, so callers must pass it.
        val idItemPhoto = itemPhoto!!.itemPhotoData.idItemPhoto
        if (hashMapObjectPhotosData.containsKey(idItemPhoto)) {
            val pointNone = moveNone(bitmap, canvas)
            toX = pointNone.x
            toY = pointNone.y
            // The fit scale is the smaller canvas-to-bitmap ratio. For example, canvas 1080x1920
            // with bitmap 2160x1920 gives min(0.5, 1.0) = 0.5.
            scale = min(
                (canvas.width).toFloat() / bitmap.width.toFloat(),
                (canvas.height).toFloat() / (bitmap.height.toFloat()),
            )
            // A map value of another type fails the cast and lands in the catch. Otherwise
            // resetMatrixOrigin and clearCanvas run before any drawing, and the resting point is
            // recomputed from mBmAnim and mCanvasDraw.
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
                // Every catch uses the same fallback: translate to toX/toY, then apply the fit
                // scale and angle 0 about the source bitmap's center at that offset.
                matrix.setTranslate(toX, toY)
                matrix.postScale(scale, scale, toX + bitmap.width / 2f, toY + bitmap.height / 2f)
                matrix.postRotate(angle, toX + bitmap.width / 2f, toY + bitmap.height / 2f)
                return matrix
            }
            // Move-in covers the first 60% of the clip and move-out runs from the 30% mark to the
            // end, so the two overlap in between. totalFrame = 100 gives lengthMoveIn = 60 and
            // lengthMoveOut = 100 - 30 = 70, so move-out spans frameStart+30..frameStart+100.
            // toInt() truncates, so totalFrame = 25 gives 15 and 25 - 7 = 18.
            val lengthMoveIn = (((totalFrame / 100f) * 60).toInt())
            val indexFrameToEndMoveIn = frameStart + lengthMoveIn
            val lengthMoveOut = totalFrame - (((totalFrame / 100f) * 30).toInt())
            val indexFrameStartMoveOut = frameStart + (totalFrame - lengthMoveOut)
            val indexFrameEndMoveOut = indexFrameStartMoveOut + lengthMoveOut
            // The range includes both ends. Frames outside it skip all drawing, yet mBmAnim is
            // still passed to onApplyBitmapChange below.
            val flagAtFrame = frameStart <= indexFrame && indexFrame <= frameStart + totalFrame
            if (flagAtFrame) {
                try {
                    objectWiltzers.mCanvasDraw.save()
                    objectWiltzers.mCamera.save()
                    objectWiltzers.mCamera.setLocation(0f, 0f, -10f)
                    val degrees = objectWiltzers.degrees
                    // Move-in starts x at -0.78 of the scaled origin width (width 1000 gives -780)
                    // and ends at the resting toX/toY. The same frames and CIRC_OUT easing turn
                    // the camera from degrees to 0, and that turn lands in mBmAnim, not in the
                    // returned matrix.
                    if (frameStart <= indexFrame && indexFrame <= indexFrameToEndMoveIn) {
                        val interpolatorIn = EasingInterpolator(Ease.CIRC_OUT)
                        val pointStartLeftIn = PointF(
                            -objectWiltzers.mBmScaleOrigin.width + ((objectWiltzers.mBmScaleOrigin.width) * 0.22f),
                            toY,
                        )
                        val pointEndLeftIn = PointF(toX, toY)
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
                            degrees,
                            0f,
                            interpolatorIn,
                        )
                        objectWiltzers.mCamera.rotateY(valuesRotateIn)
                    }
                    // Move-out alters only angle and scale, which feed the returned matrix: angle
                    // goes from 0 to 30, and scale goes from the fit scale to 1.5 times it, e.g.
                    // 0.5 to 0.75. In overlap frames, position and camera turn still come from
                    // move-in.
                    if (indexFrameStartMoveOut <= indexFrame && indexFrame <= indexFrameEndMoveOut) {
                        val interpolatorOut = EasingInterpolator(Ease.CIRC_IN)
                        val valuesRotateOut = rotate(
                            indexFrame,
                            indexFrameStartMoveOut,
                            lengthMoveOut,
                            0f,
                            30f,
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

                try {
                    // Translating to mBmAnim's center, applying the camera and translating back
                    // makes the Y turn pivot on that center instead of the top-left corner.
                    objectWiltzers.mCanvasDraw.translate(
                        (objectWiltzers.mBmAnim.width / 2).toFloat(),
                        (objectWiltzers.mBmAnim.height / 2).toFloat(),
                    )
                    objectWiltzers.mCamera.applyToCanvas(objectWiltzers.mCanvasDraw)
                    objectWiltzers.mCanvasDraw.translate(
                        -(objectWiltzers.mBmAnim.width / 2).toFloat(),
                        -(objectWiltzers.mBmAnim.height / 2).toFloat(),
                    )
                    // The camera is restored after applyToCanvas, so this frame's turn is already
                    // on the canvas for drawBitmap. The later canvas restore then returns
                    // mCanvasDraw to its saved state.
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
            // If this callback throws, it is called again with null, onAlpha still gets 255, and
            // the fallback matrix is returned.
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
            // Scale and rotate pivot on mBmAnim's center at the new offset. For example, a
            // 1080x1920 mBmAnim at toX = 100, toY = 0 pivots on (640, 960). The fallbacks pivot on
            // the source bitmap instead.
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
