/*
 * Computes one frame's matrix for a picture that is first redrawn to fill the canvas and then
 * scaled about its centre. getMatrix looks up the photo's transform data by id and draws the input
 * bitmap, centre-cropped and using that data's paint, into a new canvas-sized bitmap. It passes
 * that bitmap to onApplyBitmapChange and reports alpha 255 through onAlpha. It then builds the
 * translate, scale and rotate about the new bitmap's centre, offset by moveNone. A null itemPhoto,
 * an id missing from the map or a null input bitmap returns an identity matrix, and neither
 * callback is invoked.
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

/**
 * Builds the per-frame matrix for a zoom that shrinks the canvas-sized picture from 1.05x back to
 * 1x, centred, with no rotation.
 */
object TransformComboZoomOutCenter: BaseTransform() {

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
        val rotate = 0f
        val mtResult = Matrix()
        val idItemPhoto = itemPhoto?.itemPhotoData?.idItemPhoto
        var scale = 0f
        if (itemPhoto == null || !hashMapObjectPhotosData.containsKey(idItemPhoto)) {
            return mtResult
        }
        // The entry for this id must be an ObjectDataTransformMoveZoomCenter, or the cast throws
        // ClassCastException. Only its paint is used.
        val objectDataTransformMoveZoomCenter =
            hashMapObjectPhotosData[idItemPhoto] as ObjectDataTransformMoveZoomCenter
        // bmToan below already covers the canvas, so the zoom starts from 1.
        scale = 1f
        val easingInterpolator = EasingInterpolator(Ease.LINEAR)

        val inputBitmap = itemPhoto.bitmapInput
        if (inputBitmap == null) {
            return mtResult
        }

        // scale2 (1.05) is the value at frameStart and scale3 (1) is the value at the range end.
        val scale2 = scale * scaleReal
        val scale3 = scale
        // Linear from 1.05 at frameStart down to 1 at frameStart + totalFrame.
        scale = BaseCalculatorAnimation.getValueByRangeFrame(
            indexFrame,
            frameStart,
            frameStart + totalFrame,
            scale2,
            scale3,
            easingInterpolator
        )

        val cWidth = canvas.width
        val cHeight = canvas.height
        val wI = inputBitmap.width.toFloat()
        val hI = inputBitmap.height.toFloat()
        val cWidthF = cWidth.toFloat()
        val cHeightF = cHeight.toFloat()

        // Scale the input so it fills the canvas, centered
        val scaleFitScreen = (cWidthF / wI).coerceAtLeast(cHeightF / hI)
        // Example: a 1080x1920 canvas and a 1000x1000 input give max(1.08, 1.92) = 1.92, a
        // 1920x1920 fit and xDest = -420, so each side loses 420 px.
        val wFit = wI * scaleFitScreen
        val hFit = hI * scaleFitScreen
        val xDest = (cWidthF - wFit) / 2
        val yDest = (cHeightF - hFit) / 2
        val destRect = RectF(xDest, yDest, xDest + wFit, yDest + hFit)

        // A new bitmap is allocated on every call, with the input's config. Its bounds clip
        // whatever destRect overflows.
        val bmToan = Bitmap.createBitmap(cWidth, cHeight, inputBitmap.config)
        val canvasToan = Canvas(bmToan)

        canvasToan.drawBitmap(inputBitmap, null, destRect, objectDataTransformMoveZoomCenter.paint)
        val moveByDirection = moveNone(bmToan, canvasToan)

        // The matrix below is built for bmToan's size, so the caller must draw bmToan with it and
        // not the original bitmap.
        if (onApplyBitmapChange != null) {
            onApplyBitmapChange.invoke(bmToan)
        }

        if (onAlpha != null) {
            onAlpha.invoke(255)
        }

        // Translating first and then scaling and rotating about the translated centre keeps the
        // picture centred. Here rotate is 0, so postRotate changes nothing.
        mtResult.setTranslate(moveByDirection.x, moveByDirection.y)
        mtResult.postScale(
            scale,
            scale,
            moveByDirection.x + bmToan.width / 2.0f,
            moveByDirection.y + bmToan.height / 2.0f
        )
        mtResult.postRotate(
            rotate,
            moveByDirection.x + bmToan.width / 2.0f,
            moveByDirection.y + bmToan.height / 2.0f
        )

        return mtResult
    }



}
