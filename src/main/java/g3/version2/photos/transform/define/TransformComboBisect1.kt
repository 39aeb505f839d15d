/*
 * Builds the matrix for a split transition in which two halves of a photo slide apart vertically
 * over the effect's full duration, after first settling from an enlarged size during the first
 * half. When the stored object data holds the animation bitmap and both halves, getMatrix clears
 * the animation canvas, moves the left half up and the right half down, draws both onto that
 * canvas and hands the animation bitmap to onApplyBitmapChange. Otherwise it reports null and
 * places the photo itself. In both cases the returned matrix translates the drawn bitmap and
 * scales it to fit the canvas about its centre.
 */
package g3.version2.photos.transform.define

import android.graphics.Bitmap
import android.graphics.Canvas
import android.graphics.Matrix
import android.graphics.PointF

import g3.version2.photos.ItemPhoto
import g3.version2.photos.transform.BaseCalculatorAnimation
import g3.version2.photos.transform.BaseObjectTransformPhoto
import g3.version2.photos.transform.BaseTransform
import g3.version2.photos.transform.objectdata.ObjectDataTransformCommonLeftRight
import g3.videoeditor.ease.Ease
import g3.videoeditor.ease.EasingInterpolator
import g3.videoeditor.myenum.TypeTransformCombo

import java.util.HashMap

object TransformComboBisect1 : BaseTransform() {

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
        onAlpha: ((Int) -> Unit?)? = null,
        onApplyBitmapChange: ((bitmapNew: Bitmap?) -> Unit?)? = null
    ): Matrix {
        val matrix = Matrix()
        // itemPhoto defaults to null but is required here; a photo with no entry in the map gets
        // an identity matrix and no callbacks.
        val idPhoto = itemPhoto!!.itemPhotoData.idItemPhoto
        if (!hashMapObjectPhotosData.containsKey(idPhoto)) {
            return matrix
        }
        val point = moveNone(bitmap, canvas)
        // This fit factor keeps the whole bitmap inside the canvas: a 2160x1440 bitmap on a
        // 1080x1920 canvas gives min(0.5, 1.33) = 0.5.
        val scale = minOf(
            canvas.width.toFloat() / bitmap.width,
            canvas.height.toFloat() / bitmap.height
        )

        // The cast throws if the entry is any other kind of object data.
        val objectPhoto = hashMapObjectPhotosData[idPhoto] as ObjectDataTransformCommonLeftRight

        val centerX = bitmap.width / 2

        val bitmapLeft = objectPhoto.bitmapLeft
        val bitmapRight = objectPhoto.bitmapRight

        //time paddingPreview
        val timePaddingContent = ((totalFrame / 100f) * 50).toInt()
        // timePaddingContent is half of totalFrame, truncated (45 frames give 22), and this value
        // is the last frame of the effect.
        val timePaddingContentEnd = frameStart + totalFrame

        val bitmapAnim = objectPhoto.bitmapAnim
        val frameStartTimeContentPadding = frameStart + timePaddingContent


        var pointAniamtion: PointF? = null
        if (bitmapAnim != null && bitmapLeft != null && bitmapRight != null) {
            val canvasAnim = objectPhoto.canvasAnim

            if (canvasAnim != null) {
                pointAniamtion = moveNone(bitmapAnim, canvasAnim)
            }

            // This throws when canvasAnim is null, since pointAniamtion is then never set.
            pointAniamtion!!


            var matrixLeft = objectPhoto.matrixLeft1
            var matrixRight = objectPhoto.matrixRight1

            if (matrixLeft != null && matrixRight != null) {
                // The postTranslate and postScale calls below compose onto whatever matrixLeft1
                // and matrixRight1 already hold; neither matrix is reset in this method.
                objectPhoto.clearCanvas(canvasAnim)

                // The left half runs from the resting y to twice the canvas height above the top
                // across the whole effect; the right half mirrors this downward and sits at x =
                // half the source bitmap width.
                val pointLeft = BaseCalculatorAnimation.getValueByRangeFrame(
                    indexFrame, frameStart, timePaddingContentEnd,
                    pointAniamtion.y,
                    (-canvas.height * 2).toFloat(),
                    EasingInterpolator(Ease.EASE_IN_EXPO)
                )
                matrixLeft.postTranslate(pointAniamtion.x, pointLeft)

                val pointRight = BaseCalculatorAnimation.getValueByRangeFrame(
                    indexFrame, frameStart, timePaddingContentEnd,
                    pointAniamtion.y,
                    (canvas.height * 2).toFloat(),
                    EasingInterpolator(Ease.EASE_IN_EXPO)
                )
                matrixRight.postTranslate((centerX * 1f), pointRight)


                // This runs only in the first half; the zero check skips it when half of
                // totalFrame truncates to 0, e.g. totalFrame 1.
                if (frameStart <= indexFrame && indexFrame <= frameStartTimeContentPadding && timePaddingContent != 0) {
                    val easeIn = EasingInterpolator(Ease.EASE_OUT_EXPO)

                    val centerXZoom = bitmapAnim.width / 2
                    val centerYZoom = bitmapAnim.height / 2

                    // Settles from 1.5x to unscaled size over the first half, pivoting on the
                    // animation bitmap's centre.
                    val startScale = 1.5f
                    val endScale = 1f

                    val scaleByFrame = scale(
                        indexFrame,
                        frameStart,
                        timePaddingContent,
                        startScale,
                        endScale,
                        easeIn
                    )
                    // It uses the same arguments as above, so both halves always get the same
                    // scale.
                    val scaleByFrameRight = scale(
                        indexFrame,
                        frameStart,
                        timePaddingContent,
                        startScale,
                        endScale,
                        easeIn
                    )

                    // The scale is applied after the translation, so the pivot is the centre of
                    // the animation bitmap in canvasAnim coordinates.
                    matrixLeft.postScale(
                        scaleByFrame,
                        scaleByFrame,
                        centerXZoom.toFloat(),
                        centerYZoom.toFloat()
                    )

                    matrixRight.postScale(
                        scaleByFrameRight,
                        scaleByFrameRight,
                        centerXZoom.toFloat(),
                        centerYZoom.toFloat()
                    )
                }


                if (canvasAnim != null) {
                    // The left half is drawn first, so the right half covers it where they
                    // overlap.
                    canvasAnim.drawBitmap(
                        bitmapLeft,
                        matrixLeft,
                        objectPhoto.paint
                    )
                }

                if (canvasAnim != null) {
                    canvasAnim.drawBitmap(
                        bitmapRight,
                        matrixRight,
                        objectPhoto.paint
                    )
                }

            }

            // The caller is told to draw bitmapAnim instead of the photo, at full alpha.
            onApplyBitmapChange?.invoke(bitmapAnim)
            onAlpha?.invoke(255)


            matrix.setTranslate(pointAniamtion.x, pointAniamtion.y)
            val px = pointAniamtion.x + (bitmap.width / 2f)
            val py = pointAniamtion.y + (bitmap.height / 2f)

            matrix.postScale(
                scale, scale,
                px, py
            )

            matrix.postRotate(0f, px, py)
            return matrix
        } else {
            onApplyBitmapChange?.invoke(null)
            onAlpha?.invoke(255)

            matrix.setTranslate(point.x, point.y)
            val px = point.x + (bitmap.width / 2f)
            val py = point.y + (bitmap.height / 2f)

            matrix.postScale(
                scale, scale,
                px, py
            )

            matrix.postRotate(0f, px, py)
            return matrix
        }

    }
}
