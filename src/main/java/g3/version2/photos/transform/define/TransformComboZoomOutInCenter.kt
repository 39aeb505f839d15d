/*
 * Computes one frame's matrix for a picture that is redrawn to fill the canvas and then, over the
 * frame range, scaled from 1.05 to 1 while turning from 5 to 0 degrees about its centre. getMatrix
 * finds the photo's transform data by id and draws the input, centre-cropped, into a fresh
 * canvas-sized bitmap using that data's paint. It hands this bitmap to onApplyBitmapChange and
 * alpha 255 to onAlpha, then composes translate, scale and rotate. A null itemPhoto, an unknown
 * id, a null input, or a frame outside frameStart..frameStart + totalFrame returns an identity
 * matrix with no callbacks invoked.
 */
package g3.version2.photos.transform.define

import android.graphics.Bitmap
import android.graphics.Canvas
import android.graphics.Matrix
import android.graphics.RectF

import g3.version2.photos.ItemPhoto
import g3.version2.photos.transform.BaseCalculatorAnimation
import g3.version2.photos.transform.BaseObjectTransformPhoto
import g3.version2.photos.transform.BaseTransform
import g3.version2.photos.transform.objectdata.ObjectDataTransformMoveZoomCenter
import g3.videoeditor.ease.Ease
import g3.videoeditor.ease.EasingInterpolator
import g3.videoeditor.myenum.TypeTransformCombo

object TransformComboZoomOutInCenter: BaseTransform() {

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
        var rotate = 0f
        val mtResult = Matrix()
        val idItemPhoto = itemPhoto?.itemPhotoData?.idItemPhoto
        var scale = 0f
        if (itemPhoto == null || !hashMapObjectPhotosData.containsKey(idItemPhoto)) {
            return mtResult
        }
        // The map entry must be an ObjectDataTransformMoveZoomCenter, or the cast throws. Only its
        // paint is read.
        val objectDataTransformMoveZoomCenter =
            hashMapObjectPhotosData[idItemPhoto] as ObjectDataTransformMoveZoomCenter
        val easingInterpolator = EasingInterpolator(Ease.LINEAR)

        val inputBitmap = itemPhoto.bitmapInput
        if (inputBitmap == null) {
            return mtResult
        }

        // The bounds are inclusive, so both frameStart and frameStart + totalFrame are animated.
        // Frames outside them skip the redraw, and the callbacks are not invoked.
        if (indexFrame < frameStart || indexFrame > frameStart + totalFrame) {
            return mtResult

        } else {
            // scaleReal (1.05) is the value passed for frameStart and 1 is the value for the range
            // end, so the picture shrinks to its fitted size.
            scale = BaseCalculatorAnimation.getValueByRangeFrame(
                indexFrame,
                frameStart,
                frameStart + totalFrame,
                scaleReal,
                1f,
                easingInterpolator
            )

            // Rotation uses the same range and ease, with 5 degrees at frameStart and 0 at the
            // end.
            rotate = BaseCalculatorAnimation.getValueByRangeFrame(
                indexFrame,
                frameStart,
                frameStart + totalFrame,
                5f,
                0f,
                easingInterpolator
            )

        }


        val cWidth = canvas.width
        val cHeight = canvas.height
        val wI = inputBitmap.width.toFloat()
        val hI = inputBitmap.height.toFloat()
        val cWidthF = cWidth.toFloat()
        val cHeightF = cHeight.toFloat()

        // Scale the input so it fills the canvas, centered
        val scaleFitScreen = (cWidthF / wI).coerceAtLeast(cHeightF / hI)
        // Example: a 1920x1080 canvas and a 4000x3000 input give max(0.48, 0.36) = 0.48, a
        // 1920x1440 fit and yDest = -180, so the top and bottom are cropped.
        val wFit = wI * scaleFitScreen
        val hFit = hI * scaleFitScreen
        val xDest = (cWidthF - wFit) / 2
        val yDest = (cHeightF - hFit) / 2
        val destRect = RectF(xDest, yDest, xDest + wFit, yDest + hFit)

        // A new canvas-sized bitmap is allocated on each in-range frame, in the input's config.
        val bmToan = Bitmap.createBitmap(cWidth, cHeight, inputBitmap.config)
        val canvasToan = Canvas(bmToan)

        canvasToan.drawBitmap(inputBitmap, null, destRect, objectDataTransformMoveZoomCenter.paint)
        val moveByDirection = moveNone(bmToan, canvasToan)

        // The caller gets bmToan, and the pivots below use bmToan's size, so the two go together.
        if (onApplyBitmapChange != null) {
            onApplyBitmapChange.invoke(bmToan)
        }

        if (onAlpha != null) {
            onAlpha.invoke(255)
        }

        mtResult.setTranslate(moveByDirection.x, moveByDirection.y)
        mtResult.postScale(
            scale,
            scale,
            moveByDirection.x + bmToan.width / 2.0f,
            moveByDirection.y + bmToan.height / 2.0f
        )

        // Rotation is applied after scaling, about the same translated centre, so the picture
        // turns in place without drifting.
        mtResult.postRotate(
            rotate,
            moveByDirection.x + bmToan.width / 2.0f,
            moveByDirection.y + bmToan.height / 2.0f
        )


        return mtResult
    }



}
