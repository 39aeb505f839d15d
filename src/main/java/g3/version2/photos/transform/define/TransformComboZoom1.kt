/*
 * Computes the placement matrix for each frame of a photo that zooms over a clip split into two
 * halves. Near the clip's start and end it also paints a blurred copy over the sharp one.
 * Per-photo state is the map entry for the photo's id, cast to ObjectDataTransformZoom1. Its
 * bitmaps, paint and canvas are drawn into before mBmAnim is handed to onApplyBitmapChange, and
 * onApplyBitmapChange receives null when no blend is drawn. An exception inside the try drops to
 * fallbacks that still return a matrix, translated by point and scaled about a center.
 */
package g3.version2.photos.transform.define

import android.graphics.Bitmap
import android.graphics.Canvas
import android.graphics.Matrix
import g3.version2.photos.ItemPhoto
import g3.version2.photos.transform.BaseCalculatorAnimation
import g3.version2.photos.transform.BaseObjectTransformPhoto
import g3.version2.photos.transform.BaseTransform
import g3.version2.photos.transform.objectdata.ObjectDataTransformZoom1
import g3.videoeditor.ease.Ease
import g3.videoeditor.ease.EasingInterpolator
import g3.videoeditor.myenum.TypeTransformCombo
import java.util.HashMap
import kotlin.math.min

object TransformComboZoom1 : BaseTransform() {
    /**
     * Returns identity when the photo's id has no map entry. Otherwise the result is
     * setTranslate(point) followed by postScale(currentScal) about point plus half the drawn
     * bitmap's size; with point (0, 420) and a 1080x1080 mBmAnim the pivot is (540, 960).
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
        val itemValuesTransform = Matrix()
        // itemPhoto must be non-null: the !! runs before the try, so a null here is not turned
        // into the fallback matrix.
        if (!hashMapObjectPhotosData.containsKey(itemPhoto!!.itemPhotoData.idItemPhoto)) {
            return itemValuesTransform
        }
        val point = moveNone(bitmap, canvas)

        // Fit scale: the smaller ratio keeps the whole bitmap inside the canvas; a 1080x1920
        // canvas and a 1080x1080 bitmap give min(1.0, 1.78) = 1.0.
        val scaleBegin = min(
            canvas.width / bitmap.width.toFloat(),
            canvas.height / bitmap.height.toFloat()
        )

        // Every exit below uses this value; if an exception hits before scale(...) runs, the
        // fallback still scales by scaleBegin.
        var currentScal = scaleBegin
        var error = false

        // lateinit because the cast happens inside the try; the error flag keeps the first
        // fallback from reading it when the cast threw.
        lateinit var objectDataTransformZoom1: ObjectDataTransformZoom1
        try {
            objectDataTransformZoom1 =
                hashMapObjectPhotosData[itemPhoto.itemPhotoData.idItemPhoto] as ObjectDataTransformZoom1
            // Both run on every call right after the cast, before either branch draws into
            // mCanvasDraw.
            objectDataTransformZoom1.resetMatrixOrigin()
            objectDataTransformZoom1.clearCanvas()

            // Splits totalFrame into a truncated in half and an out half: totalFrame 61 gives
            // totalFrameIn 30 and an out length of 31, and totalFrameOutEnd works out to
            // frameStart + totalFrame.
            val totalFrameIn = (totalFrame / 100f * 50).toInt()
            val totalFrameOutStart = frameStart + totalFrameIn
            val totalFrameOutEnd = totalFrameOutStart + (totalFrame - totalFrameIn)

            // The range is inclusive, so totalFrameOutStart itself belongs to the in phase; frames
            // before frameStart or after it, and every frame when totalFrameIn is 0, take the else
            // branch.
            if (indexFrame in frameStart..totalFrameOutStart && totalFrameIn != 0) {
                // This local ease shadows the parameter of the same name for the rest of the
                // branch.
                val ease =
                    EasingInterpolator(g3.videoeditor.ease.Ease.EASE_OUT_EXPO)
                val currentMaxScale = scaleBegin * 1.7f
                // scale gets the phase start, its length, then 1.7 x scaleBegin and scaleBegin;
                // the out branch passes those two values in the opposite order with EASE_IN_EXPO.
                currentScal = scale(
                    indexFrame,
                    frameStart,
                    totalFrameIn,
                    currentMaxScale,
                    currentScal,
                    ease
                )
                // This bound adds a fifth of the in phase to frameStart, so the fade window is the
                // first fifth of the in phase.
                if (indexFrame in frameStart..(frameStart + totalFrameIn / 5) && totalFrameIn != 0) {
                    // With frameStart 0 and totalFrame 60, totalFrameIn is 30 and this window is
                    // frames 0 to 6, with alpha interpolated between 255 and 0.
                    val alpha = BaseCalculatorAnimation.getValueByRangeFrame(
                        indexFrame,
                        frameStart,
                        frameStart + totalFrameIn / 5,
                        255f,
                        0f,
                        ease
                    )
                    // Only a positive alpha draws the blend and returns; otherwise, as for
                    // in-phase frames past the window, control falls to the shared tail.
                    if (alpha > 0) {
                        objectDataTransformZoom1.apply {
                            mCanvasDraw.save()
                            mMatrixOrigin.postTranslate(0f, 0f)
                            mPaint.alpha = 255
                            // The sharp bitmap goes down opaque first so the blurred copy drawn
                            // next at alpha blends over it.
                            mCanvasDraw.drawBitmap(mBmScaleOrigin, mMatrixOrigin, mPaint)
                            mPaint.alpha = alpha.toInt()
                            mCanvasDraw.drawBitmap(mBmScaleOriginBlur, mMatrixOrigin, mPaint)
                            onApplyBitmapChange?.invoke(mBmAnim)
                            onAlpha?.invoke(255)
                            itemValuesTransform.setTranslate(point.x, point.y)
                            // The pivot uses mBmAnim's size because that is the bitmap handed to
                            // the caller for this frame.
                            val centerX = point.x + (mBmAnim.width / 2f)
                            val centerY = point.y + (mBmAnim.height / 2f)
                            itemValuesTransform.postScale(
                                currentScal,
                                currentScal,
                                centerX,
                                centerY
                            )
                            itemValuesTransform.postRotate(0f, centerX, centerY)
                            mCanvasDraw.restore()
                        }
                        return itemValuesTransform
                    }
                }
            } else {
                currentScal = scale(
                    indexFrame,
                    totalFrameOutStart,
                    totalFrame - totalFrameIn,
                    currentScal,
                    scaleBegin * 1.7f,
                    EasingInterpolator(g3.videoeditor.ease.Ease.EASE_IN_EXPO)
                )

                // The window is the last fifth of the out half: for frameStart 0 and totalFrame 60
                // it spans frames 54 to 60, alpha running between 0 and 255 with QUAD_OUT. Frames
                // outside frameStart..totalFrameOutEnd also reach the else branch but fail this
                // check.
                if (indexFrame in (totalFrameOutEnd - (totalFrame - totalFrameIn) / 5)..totalFrameOutEnd && (totalFrame - totalFrameIn != 0)) {
                    val ease =
                        EasingInterpolator(g3.videoeditor.ease.Ease.QUAD_OUT)
                    val alpha = BaseCalculatorAnimation.getValueByRangeFrame(
                        indexFrame,
                        totalFrameOutEnd - (totalFrame - totalFrameIn) / 5,
                        totalFrameOutEnd,
                        0f,
                        255f,
                        ease
                    )
                    // Unlike the in phase there is no alpha > 0 check, so every frame in the
                    // window draws and returns here.
                    objectDataTransformZoom1.apply {
                        mCanvasDraw.save()
                        mMatrixOrigin.postTranslate(0f, 0f)
                        mPaint.alpha = 255
                        mCanvasDraw.drawBitmap(mBmScaleOrigin, mMatrixOrigin, mPaint)
                        mPaint.alpha = alpha.toInt()
                        mCanvasDraw.drawBitmap(mBmScaleOriginBlur, mMatrixOrigin, mPaint)
                        onApplyBitmapChange?.invoke(mBmAnim)
                        onAlpha?.invoke(255)
                        itemValuesTransform.setTranslate(point.x, point.y)
                        val centerX = point.x + (mBmAnim.width / 2f)
                        val centerY = point.y + (mBmAnim.height / 2f)
                        itemValuesTransform.postScale(
                            currentScal,
                            currentScal,
                            centerX,
                            centerY
                        )
                        itemValuesTransform.postRotate(0f, centerX, centerY)
                        mCanvasDraw.restore()
                    }
                    return itemValuesTransform
                }
            }
        } catch (e: Exception) {
            // Any exception above, including a failed cast of the map entry, sets error so the
            // mBmAnim-based tail is skipped.
            error = true
        }
        if (!error) {
            try {
                // Reached for frames that drew no blend; null tells the caller there is no
                // replacement bitmap for this frame.
                onApplyBitmapChange?.invoke(null)
                onAlpha?.invoke(255)
                itemValuesTransform.setTranslate(point.x, point.y)
                val centerX = point.x + (objectDataTransformZoom1.mBmAnim.width / 2f)
                val centerY = point.y + (objectDataTransformZoom1.mBmAnim.height / 2f)
                itemValuesTransform.postScale(currentScal, currentScal, centerX, centerY)
                itemValuesTransform.postRotate(0f, centerX, centerY)
                return itemValuesTransform
            } catch (e: Exception) {
            }
        }
        // Last fallback pivots on the input bitmap's center because the object data or its mBmAnim
        // could not be used.
        onApplyBitmapChange?.invoke(null)
        onAlpha?.invoke(255)
        itemValuesTransform.setTranslate(point.x, point.y)
        val centerX = point.x + (bitmap.width / 2f)
        val centerY = point.y + (bitmap.height / 2f)
        // Width and height use the same scale here so the fallback frame keeps its proportions.
        itemValuesTransform.postScale(currentScal, currentScal, centerX, centerY)
        itemValuesTransform.postRotate(0f, centerX, centerY)
        return itemValuesTransform
    }
}
