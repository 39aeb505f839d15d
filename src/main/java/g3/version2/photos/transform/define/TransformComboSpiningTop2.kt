/*
 * Builds the per-frame placement matrix for a two-phase combo on one photo. During the first 30
 * percent of the frames the photo, shrunk to 90 percent of its fit scale, turns from -135 degrees
 * to upright. During the rest it grows toward 1.5 times the fit scale, and in the last half of
 * that phase a blurred copy is faded over the sharp one on the canvas of the per-photo data
 * object. Callers get the matrix, an alpha through onAlpha, and through onApplyBitmapChange either
 * that composited bitmap or null to keep drawing their own.
 */
package g3.version2.photos.transform.define

import android.graphics.Bitmap
import android.graphics.Canvas
import android.graphics.Matrix

import g3.version2.photos.ItemPhoto
import g3.version2.photos.transform.BaseCalculatorAnimation
import g3.version2.photos.transform.BaseObjectTransformPhoto
import g3.version2.photos.transform.BaseTransform
import g3.version2.photos.transform.objectdata.ObjectDataTransformZoomSpinningTop12
import g3.videoeditor.ease.Ease
import g3.videoeditor.ease.EasingInterpolator
import g3.videoeditor.myenum.TypeTransformCombo

import java.util.HashMap

object TransformComboSpiningTop2 : BaseTransform() {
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
        onApplyBitmapChange: ((Bitmap?) -> Unit)? = null
    ): Matrix {
        val mtx = Matrix()
        // itemPhoto is required despite its null default; the !! throws before anything else if it
        // is absent.
        val idItemPhoto = itemPhoto!!.itemPhotoData.idItemPhoto
        // With no per-photo data the identity matrix is returned and neither callback is invoked.
        if (!hashMapObjectPhotosData.containsKey(idItemPhoto)) return mtx
        val htmlWH = canvas.width.toFloat() / bitmap.width
        val vtmlWH = canvas.height.toFloat() / bitmap.height
        // Fit scale: the smaller of the two ratios keeps the whole bitmap inside the canvas, e.g.
        // a 500x1000 bitmap on a 1080x1920 canvas gives min(2.16, 1.92) = 1.92.
        var wh = Math.min(htmlWH, vtmlWH)
        val point = moveNone(bitmap, canvas)
        //region bitmap
        val easingInterpolator =
            if (ease == null) EasingInterpolator(Ease.LINEAR) else EasingInterpolator(
                (ease)!!
            )
        var angle = 0f

        try {
            val data: ObjectDataTransformZoomSpinningTop12 =
                hashMapObjectPhotosData[idItemPhoto] as ObjectDataTransformZoomSpinningTop12
            // The matrix and drawing canvas of the data object are reset on every call, so each
            // frame is composed from scratch rather than over the previous one.
            data.resetMatrixOrigin()
            data.clearCanvas()

            val percent = 30f
            // With totalFrame 100 and frameStart 0 the rotation spans frames 0..30 and the scale
            // phase 30..100; frame 30 is in both ranges, but the rotation branch is tested first
            // and wins.
            val frameRotate = ((totalFrame / 100f) * percent).toInt()
            val startFrameRotate = frameStart
            val endFrameRotate = startFrameRotate + frameRotate

            val frameScale = totalFrame - frameRotate
            val startFrameScale = endFrameRotate
            val endFrameScale = startFrameScale + frameScale

            // The frameRotate != 0 guard drops the rotation phase when truncation gives zero
            // frames, which happens for totalFrame below 4.
            if (startFrameRotate <= indexFrame && indexFrame <= endFrameRotate && frameRotate != 0) {
                wh *= 0.9f
                angle = rotate(
                    indexFrame,
                    startFrameRotate,
                    frameRotate,
                    -135f,
                    -0f,
                    easingInterpolator
                )
            } else if (startFrameScale <= indexFrame && indexFrame <= endFrameScale) {
                val centerX = point.x +
                        (bitmap.width / 2f )
                val centerY = point.y +
                        (bitmap.height / 2f)
                val fromScale = wh * 0.9f
                mtx.postScale(
                    fromScale,
                    fromScale,
                    centerX,
                    centerY
                )
                val interpolatorOutExpo = EasingInterpolator(Ease.EASE_OUT_EXPO)
                // The scale eases out exponentially from 0.9 to 1.5 times the fit scale across the
                // scale phase, and the result replaces wh for the matrix built afterwards.
                val toScale = scale(
                    indexFrame,
                    startFrameScale,
                    frameScale,
                    fromScale,
                    wh * 1.5f,
                    interpolatorOutExpo
                )
                wh = toScale

                val alphaTop = 200
                // The blur fade covers the second half of the scale phase: with frameScale 70
                // ending at frame 100 it runs from 65 to 100, with alpha rising from 0 to 200 on a
                // quad-out curve.
                val endFrameForAlphaOrigin = endFrameScale - frameScale / 2
                val endFrameForAlphaBlur = endFrameScale
                if (endFrameForAlphaOrigin <= indexFrame && indexFrame <= endFrameForAlphaBlur
                    && frameScale != 0
                ) {
                    val interpolatorQuadOut = EasingInterpolator(Ease.QUAD_OUT)
                    val alpha = BaseCalculatorAnimation.getValueByRangeFrame(
                        indexFrame,
                        endFrameForAlphaOrigin,
                        endFrameForAlphaBlur,
                        0f,
                        alphaTop.toFloat(),
                        interpolatorQuadOut
                    )
                    when  {
                        // Only while the fade is below its top does the composited bitmap replace
                        // the photo; once alpha reaches 200 this branch is skipped and the frame
                        // falls through to the plain matrix built after the if chain.
                        alpha < alphaTop -> {
                            val paintOrigin = data.mPaintOrigin
                            val paintOriginBlur = data.mPaintOriginBlur
                            val matrixOrigin = data.mMatrixOrigin
                            val mCanvas = data.mCanvasDraw

                            mCanvas.save()
                            val tempAlphaOrigin = 255
                            matrixOrigin.postTranslate(0f, 0f)
                            val bmScaleOrgin = data.mBmScaleOrigin
                            paintOrigin.alpha = tempAlphaOrigin

                            // The sharp copy is drawn opaque first and the blurred copy over it
                            // with the fade alpha, so the blending happens inside mBmAnim and the
                            // caller is told to draw it at full alpha.
                            mCanvas.drawBitmap(bmScaleOrgin, matrixOrigin, paintOrigin)
                            val alphaBlur = alpha.toInt()
                            val bmScaleOriginBlur = data.mBmScaleOriginBlur
                            paintOriginBlur.alpha = alphaBlur
                            mCanvas.drawBitmap(bmScaleOriginBlur, matrixOrigin, paintOriginBlur)

                            //  apply bitmap change mAnim
                            onApplyBitmapChange?.invoke(data.mBmAnim)
                            onAlpha?.invoke(255)

                            mtx.setTranslate(point.x, point.y)
                            // The scale pivot uses the size of mBmAnim, since that bitmap, not the
                            // input one, is what the caller draws with this matrix.
                            val animCenterX = point.x + data.mBmAnim.width / 2f
                            val animCenterY = point.y + data.mBmAnim.height / 2f

                            mtx.postScale(wh, wh, animCenterX, animCenterY)
                            mtx.postRotate(0f, animCenterX, animCenterY)

                            data.mCanvasDraw.restore()
                            return mtx
                        }
                    }
                }

                angle = 0f
            } else {
                // Outside both phases the caller keeps its own bitmap and gets the unrotated
                // fit-scaled matrix.
                onApplyBitmapChange?.invoke(null)
                angle = 0f
                onAlpha?.invoke(255)
                mtx.setTranslate(point.x, point.y)

                val centerX = point.x +
                        (bitmap.width / 2f )
                val centerY = point.y +
                        (bitmap.height / 2f)
                mtx.postScale(wh, wh, centerX, centerY)
                mtx.postRotate(angle, centerX, centerY)

                return mtx
            }
            // Reached after the rotation phase or after a scale frame that did not return; wh and
            // angle carry whatever those branches set.
            onApplyBitmapChange?.invoke(null)
            onAlpha?.invoke(255)

            // setTranslate replaces any earlier content of mtx; scale and rotation are then
            // applied about the bitmap's centre at its placed position.
            mtx.setTranslate(point.x, point.y)
            val centerX = point.x + bitmap.width / 2f
            val centerY = point.y + bitmap.height / 2f

            mtx.postScale(wh, wh, centerX, centerY)
            mtx.postRotate(angle, centerX, centerY)

            return mtx
        } catch (e: Exception) {
        }
        //endregion bitmap
        onApplyBitmapChange?.invoke(null)

        // Any exception in the try, such as the stored data being of another type, lands here, and
        // the matrix reuses wh and angle as far as the try had updated them.
        onAlpha?.invoke(255)

        mtx.setTranslate(point.x, point.y)
        val centerX = point.x + bitmap.width / 2f
        val centerY = point.y + bitmap.height / 2f

        mtx.postScale(wh, wh, centerX, centerY)
        mtx.postRotate(angle, centerX, centerY)

        return mtx
    }
}
