/*
 * Computes one frame's matrix for a two-phase effect: a zoom-out with a fading blurred layer, then
 * a spin. getMatrix uses shared state held by the photo's ObjectDataTransformZoomSpin: its origin
 * matrix, draw canvas, paint, prepared bitmaps and path1. It resets that matrix and clears the
 * canvas on every call before drawing. In the first half, the sharp and blurred bitmaps are
 * composited onto mCanvasDraw and mBmAnim is returned to the caller with a shrinking scale. In the
 * second half, bitmap9 is rotated using path1. Any other frame, a missing bitmap9 or an exception
 * falls back to a matrix for the passed bitmap, with null sent to onApplyBitmapChange. An unknown
 * id returns an identity matrix with no callbacks invoked.
 */
package g3.version2.photos.transform.define

import android.graphics.Bitmap
import android.graphics.Canvas
import android.graphics.Matrix

import g3.version2.photos.ItemPhoto
import g3.version2.photos.transform.BaseCalculatorAnimation
import g3.version2.photos.transform.BaseObjectTransformPhoto
import g3.version2.photos.transform.BaseTransform
import g3.version2.photos.transform.objectdata.ObjectDataTransformZoomSpin
import g3.videoeditor.ease.Ease
import g3.videoeditor.ease.EasingInterpolator
import g3.videoeditor.myenum.TypeTransformCombo
import kotlin.math.min

object TransformComboZoomSpin: BaseTransform() {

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
        onAlpha:((Int) -> Unit)? = null,
        onApplyBitmapChange:((bitmap1: Bitmap?) -> Unit)? = null
    ): Matrix {
        val scaleReal = 1.05f
        val matrix = Matrix()
        // itemPhoto must be non-null here: the !! throws NullPointerException outside the try
        // block, despite the null default.
        val idItemPhoto = itemPhoto!!.itemPhotoData.idItemPhoto
        if (!hashMapObjectPhotosData.containsKey(idItemPhoto)) {
            return matrix
        }
        var moveByDirection = moveNone(bitmap, canvas)
        // This is a fit-inside scale, unlike the fill scale used by the other transforms. Example:
        // a 1080x1920 canvas and a 1080x1080 bitmap give min(1, 1.78) = 1.
        var scale =
            min(canvas.width.toFloat() / bitmap.width, canvas.height.toFloat() / bitmap.height)
        var rotation = 0f
        try {
            val objectDataTransformZoomSpin =
                hashMapObjectPhotosData[idItemPhoto] as ObjectDataTransformZoomSpin
            // Each call starts from a reset origin matrix and a cleared draw canvas, so earlier
            // frames' compositing is not kept.
            objectDataTransformZoomSpin.resetMatrixOrigin()
            objectDataTransformZoomSpin.clearCanvas()
            val percent = 50
            // Example: with totalFrame = 30, value50PercentFrame is 15, and both limitFrame1 and
            // value50PercentFrameRight are frameStart + 15. With 31 frames, the truncation gives
            // 15, and the right half starts at frameStart + 16.
            val value50PercentFrame = (totalFrame / 100.0f * percent).toInt()
            val value50PercentFrameRight = frameStart + (totalFrame - value50PercentFrame)
            val limitFrame1 = frameStart + value50PercentFrame
            var isTimeDraw1 = false
            // When totalFrame is 0 or 1, value50PercentFrame truncates to 0, and the first phase
            // is skipped entirely.
            if (indexFrame in frameStart..limitFrame1 && value50PercentFrame != 0) {
                isTimeDraw1 = true
            }
            if (isTimeDraw1) {
                // First half: zoom out while the blurred copy fades away
                val easingInterpolatorZoom = EasingInterpolator(Ease.EASE_OUT_EXPO)

                // The scale eases with EASE_OUT_EXPO from scaleReal times the fit scale down to
                // the fit scale. This reassigned value is also what the fallback matrix uses if
                // this phase does not return.
                scale = scale(
                    indexFrame,
                    frameStart,
                    percent,
                    scaleReal * scale,
                    scale,
                    easingInterpolatorZoom
                )

                // The fade window ends at frameStart + value50PercentFrame / 2, a quarter of the
                // range.
                val isTimeDraw = indexFrame in frameStart..frameStart + value50PercentFrame / 2
                if (isTimeDraw) {
                    // Alpha for the blurred layer goes from 255 at frameStart toward 0 at the end
                    // of the quarter window.
                    val value = BaseCalculatorAnimation.getValueByRangeFrame(
                        indexFrame,
                        frameStart,
                        frameStart + value50PercentFrame / 2,
                        255.0f,
                        0.0f,
                        easingInterpolatorZoom
                    )

                    // When alpha reaches 0, nothing is drawn, and control goes on to the
                    // second-half check. First-half frames past the fade end in the fallback,
                    // still using the zoomed scale.
                    if (value > 0.0f) {
                        objectDataTransformZoomSpin.mCanvasDraw.save()
                        objectDataTransformZoomSpin.mMatrixOrigin.postTranslate(
                            0.0f,
                            0.0f
                        )
                        // The sharp bitmap is drawn fully opaque first, then the blurred one on
                        // top at the fading alpha, so the blur fades out over the sharp image.
                        objectDataTransformZoomSpin.mPaint.setAlpha(255)
                        objectDataTransformZoomSpin.mCanvasDraw.drawBitmap(
                            objectDataTransformZoomSpin.mBmScaleOrigin,
                            objectDataTransformZoomSpin.mMatrixOrigin,
                            objectDataTransformZoomSpin.mPaint
                        )
                        objectDataTransformZoomSpin.mPaint.setAlpha(value.toInt())
                        objectDataTransformZoomSpin.mCanvasDraw.drawBitmap(
                            objectDataTransformZoomSpin.mBmScaleOriginBlur,
                            objectDataTransformZoomSpin.mMatrixOrigin,
                            objectDataTransformZoomSpin.mPaint
                        )
                        if (onApplyBitmapChange != null) {
                            // The matrix below is centred on mBmAnim's size, so the caller must
                            // draw mBmAnim and not the original bitmap.
                            onApplyBitmapChange.invoke(objectDataTransformZoomSpin.mBmAnim)
                        }
                        if (onAlpha != null) {
                            onAlpha.invoke(255)
                        }
                        // Rotation is still 0 in this phase.
                        matrix.setTranslate(
                            moveByDirection.x,
                            moveByDirection.y
                        )
                        matrix.postScale(
                            scale,
                            scale,
                            moveByDirection.x + objectDataTransformZoomSpin.mBmAnim.width / 2.0f,
                            moveByDirection.y + objectDataTransformZoomSpin.mBmAnim.height / 2.0f
                        )
                        matrix.postRotate(
                            rotation,
                            moveByDirection.x + objectDataTransformZoomSpin.mBmAnim.width / 2.0f,
                            moveByDirection.y + objectDataTransformZoomSpin.mBmAnim.height / 2.0f
                        )
                        objectDataTransformZoomSpin.mCanvasDraw.restore()
                        return matrix
                    }
                }
            }
            // Example: with frameStart 0 and totalFrame 30, this phase covers frames 15..30, and
            // frames 8..14 reach neither return.
            if (indexFrame in value50PercentFrameRight..value50PercentFrameRight + value50PercentFrame) {
                // Second half: spin the zoomed bitmap
                val bmZoomSpin = objectDataTransformZoomSpin.bitmap9
                if (bmZoomSpin != null) {
                    // The offset is recomputed for bitmap9 using the data object's own moveNone.
                    moveByDirection = objectDataTransformZoomSpin.moveNone(bmZoomSpin, canvas)
                    val easingInterpolator = EasingInterpolator(Ease.EASE_IN_EXPO)
                    val path2 = objectDataTransformZoomSpin.path1
                    // If path1 is null, no spin is applied; the rotation stays 0, and the matrix
                    // still uses the fit scale.
                    if (path2 != null) {
                        path2.moveTo(0.0f, 0.0f)
                        path2.lineTo(90.0f, 90.0f)
                        // The rotation angle comes from path2 and the EASE_IN_EXPO interpolator,
                        // starting at value50PercentFrameRight and running for value50PercentFrame
                        // frames.
                        rotation = rotate(
                            indexFrame, value50PercentFrameRight, value50PercentFrame,
                            path2, easingInterpolator
                        )
                    }

                    if (onApplyBitmapChange != null) {
                        onApplyBitmapChange.invoke(bmZoomSpin)
                    }

                    if (onAlpha != null) {
                        onAlpha.invoke(255)
                    }

                    // The pivots use bitmap9's size, matching the bitmap handed to the caller
                    // above.
                    matrix.setTranslate(
                        moveByDirection.x,
                        moveByDirection.y
                    )

                    matrix.postScale(
                        scale,
                        scale,
                        moveByDirection.x + bmZoomSpin.width / 2.0f,
                        moveByDirection.y + bmZoomSpin.height / 2.0f
                    )
                    matrix.postRotate(
                        rotation,
                        moveByDirection.x + bmZoomSpin.width / 2.0f,
                        moveByDirection.y + bmZoomSpin.height / 2.0f
                    )

                    return matrix
                }
            }
        } catch (exception: Exception) {
            // Any failure falls through to the plain matrix below
        }
        // The fallback is reached on a frame outside both phases, a first-half frame after the
        // fade, a null bitmap9, or any exception such as a failed cast. Null is passed to
        // onApplyBitmapChange here.
        if (onApplyBitmapChange != null) {
            onApplyBitmapChange.invoke(null)
        }
        if (onAlpha != null) {
            onAlpha.invoke(255)
        }
        // The fallback pivots on the passed bitmap's centre, using whatever scale and rotation
        // values were set before control left the try block.
        matrix.setTranslate(
            moveByDirection.x,
            moveByDirection.y
        )
        matrix.postScale(
            scale,
            scale,
            moveByDirection.x + bitmap.width / 2.0f,
            moveByDirection.y + bitmap.height / 2.0f
        )
        matrix.postRotate(
            rotation,
            moveByDirection.x + bitmap.width / 2.0f,
            moveByDirection.y + bitmap.height / 2.0f
        )
        return matrix

    }
}
