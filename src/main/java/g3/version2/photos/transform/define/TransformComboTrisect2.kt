/*
 * Builds the per-frame placement matrix for a three-strip combo transition of one photo. It reads
 * the strip bitmaps, an animation bitmap and canvas, and three strip matrices from
 * TransformCombo's shared data. It clears the animation canvas and lays the left, center and right
 * strips side by side. During the first half of the range it animates the strips, then draws them.
 * The returned matrix places the animation bitmap at a scale that eases from 1 toward 0 over the
 * whole range. If a needed object is missing or a step throws, the original bitmap is placed at
 * its fit scale instead.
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
import g3.version2.photos.transform.TransformCombo
import g3.version2.photos.transform.objectdata.ObjectDataTransformCommonLeftRightVertical
import g3.videoeditor.ease.Ease
import g3.videoeditor.ease.EasingInterpolator
import g3.videoeditor.myenum.TypeTransformCombo
import java.util.HashMap

object TransformComboTrisect2 : BaseTransform() {
    /**
     * itemPhoto must be non-null because it is dereferenced with !! before the try, so a null
     * throws to the caller. Each call returns a new Matrix. onApplyBitmapChange and onAlpha fire
     * only on paths that reach one of the two local functions below.
     */
    fun getMatrix(hashMapObjectPhotosData: HashMap<String, BaseObjectTransformPhoto>,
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
        val mReturn = Matrix()

        val idItemPhoto = itemPhoto!!.itemPhotoData.idItemPhoto
        // Only the parameter map is checked here, while the data itself is read from
        // TransformCombo.hashMapObjectPhotosData inside the try.
        if (hashMapObjectPhotosData?.containsKey(idItemPhoto) == true) {

            var pointMove: PointF = moveNone(bitmap, canvas)


            var scaleBitmapWidth =
                canvas.width.toFloat() / bitmap.width.toFloat()

            var scaleBitmapHeight =
                canvas.height.toFloat() / bitmap.height.toFloat()

            // The fit-inside scale takes the smaller ratio so the whole bitmap stays on the
            // canvas. For example, a 1000x500 bitmap on a 500x500 canvas gives min(0.5, 1.0) =
            // 0.5.
            var scaleBitmap = Math.min(scaleBitmapWidth, scaleBitmapHeight)
            // Captured before any change to scaleBitmap or pointMove, so the fallback uses these
            // starting values.
            var scaleBitmapOld = scaleBitmap
            val pointMoveOld = pointMove

            // Fallback: show the original bitmap without the animation bitmap
            var function = fun(): Matrix {
                onApplyBitmapChange?.invoke(null)
                // 0xFF is full opacity on the 0-255 alpha scale.
                onAlpha?.invoke(0xFF)

                // Uses the starting offset and scale, whatever pointMove and scaleBitmap hold when
                // it is called.
                mReturn.setTranslate(pointMoveOld.x, pointMoveOld.y)
                mReturn.postScale(
                    scaleBitmapOld,
                    scaleBitmapOld,
                    pointMoveOld.x + bitmap.width / 2f,
                    pointMoveOld.y + bitmap.height / 2f
                )
                mReturn.postRotate(
                    0f,
                    pointMoveOld.x + bitmap.width / 2f,
                    pointMoveOld.y + bitmap.height / 2f
                )
                return mReturn

            }
            try {
                // A missing entry or one of another type makes this cast throw, and the catch
                // turns that into the fallback. After the cast, forObjectData cannot be null.
                val forObjectData =
                    TransformCombo.hashMapObjectPhotosData[idItemPhoto] as ObjectDataTransformCommonLeftRightVertical
                val bitmapLeft = forObjectData?.bitmapLeftCenterVertical
                val bitmapCenter = forObjectData?.bitmapCenterVertical
                val bitmapRight = forObjectData?.bitmapRightCenterVertical

                // The first half of the range is truncated to an int, so totalFrame 30 gives 15
                // and totalFrame 1 gives 0. With frameStart 100 and totalFrame 30, the strips move
                // on frames 100..115 and the scale changes over 100..130.
                val toFrameLeft = (totalFrame / 100f * 50).toInt()
                val frameStartLeft: Int = frameStart
                val toFrameAll: Int = (frameStart + totalFrame)
                val toFrameLeftForCustom = frameStartLeft + toFrameLeft
                val bmAnim = forObjectData?.bitmapAnim

                // Each missing piece of drawing data returns the fallback before anything is drawn
                // into the animation canvas.
                if (bmAnim == null) {
                    return function()
                } else {
                    if (bitmapLeft == null) {
                        return function()

                    } else {
                        if (bitmapCenter == null) {
                            return function()

                        } else {
                            if (bitmapRight == null) {
                                return function()

                            } else {
                                val canvasAnim = forObjectData?.canvasAnim
                                if (canvasAnim == null) {
                                    return function()

                                } else {
                                    // From here on, the animation fallback places the animation
                                    // bitmap's offset, while still pivoting on the original
                                    // bitmap's half size.
                                    pointMove = moveNone(bmAnim, canvasAnim)

                                    val matrixLeft = forObjectData?.matrixLeft1
                                    val matrixCenter = forObjectData?.getmatrixCenter()
                                    val matrixRight = forObjectData?.matrixRight1

                                    // Hands the animation bitmap to the caller with the current scale
                                    val functionAnim = fun(): Matrix {
                                        onApplyBitmapChange?.invoke(bmAnim)
                                        onAlpha?.invoke(0xFF)

                                        mReturn.setTranslate(pointMove.x, pointMove.y)
                                        mReturn.postScale(
                                            scaleBitmap,
                                            scaleBitmap,
                                            pointMove!!.x + bitmap.width / 2f,
                                            pointMove!!.y + bitmap.height / 2f
                                        )

                                        return mReturn
                                    }

                                    // Without the strip matrices the animation canvas is not
                                    // redrawn this frame. functionAnim still runs with the fit
                                    // scale, because scaleBitmap is only replaced further down.
                                    if (matrixLeft == null) {
                                        return functionAnim()

                                    } else {
                                        if (matrixRight == null) {
                                            return functionAnim()

                                        } else {
                                            if (matrixCenter == null) {
                                                return functionAnim()

                                            } else {
                                                // The canvas is cleared and each matrix is reset
                                                // with setTranslate because the matrices live in the
                                                // shared object data. Without this, transforms from
                                                // earlier frames would pile up.
                                                forObjectData.clearCanvas(canvasAnim)
                                                matrixLeft.setTranslate(0f, 0f)
                                                // The center strip starts right after the left
                                                // strip's width. The right strip sits flush with the
                                                // original bitmap's right edge, so a 900-wide bitmap
                                                // with a 300-wide right strip puts it at x 600.
                                                matrixCenter.setTranslate(bitmapLeft!!.width.toFloat(), 0f)
                                                matrixRight.setTranslate(bitmap.width.toFloat() - bitmapRight.width.toFloat(), 0f)
                                                // Strip motion runs only in the first half of the
                                                // range, and the toFrameLeft check skips it when
                                                // that half is empty. After this window the matrices
                                                // keep only their layout translations.
                                                if (indexFrame in frameStartLeft..toFrameLeftForCustom && toFrameLeft != 0) {
                                                    var easingInterpolatorForRotate: EasingInterpolator = EasingInterpolator(Ease.QUINT_OUT)
                                                    // The left strip enters from above, with its
                                                    // vertical offset going from minus its height to 0.
                                                    matrixLeft.postTranslate(
                                                        0f,
                                                        BaseCalculatorAnimation.getValueByRangeFrame(indexFrame, frameStartLeft, toFrameLeftForCustom, -bitmapLeft.height.toFloat(), 0f, easingInterpolatorForRotate)
                                                    )

                                                    // The center strip turns from -125 degrees to
                                                    // upright about the middle of the animation bitmap.
                                                    // This rotation is applied after its layout
                                                    // translation.
                                                    matrixCenter.postRotate(
                                                        BaseCalculatorAnimation.getValueByRangeFrame(indexFrame, frameStartLeft, toFrameLeftForCustom, -125f, 0f, easingInterpolatorForRotate),
                                                        (bmAnim.width / 2).toFloat(),
                                                        (bmAnim.height / 2).toFloat()
                                                    )
                                                    // The right strip enters from below, and its start
                                                    // offset uses the left strip's height.
                                                    matrixRight.postTranslate(
                                                        0f,
                                                        BaseCalculatorAnimation.getValueByRangeFrame(indexFrame, frameStartLeft, toFrameLeftForCustom, bitmapLeft.height.toFloat(), 0f, easingInterpolatorForRotate)
                                                    )
                                                }
                                                // Over the full range the output scale goes from 1
                                                // to 0 on a QUINT_IN curve. It replaces the fit
                                                // scale that functionAnim would otherwise use.
                                                scaleBitmap = BaseCalculatorAnimation.getValueByRangeFrame(
                                                    indexFrame,
                                                    frameStartLeft,
                                                    toFrameAll,
                                                    1f,
                                                    0f,
                                                    EasingInterpolator(Ease.QUINT_IN)
                                                )
                                                canvasAnim.drawBitmap(
                                                    bitmapLeft,
                                                    matrixLeft,
                                                    forObjectData.paint
                                                )
                                                canvasAnim.drawBitmap(
                                                    bitmapRight,
                                                    matrixRight,
                                                    forObjectData.paint
                                                )

                                                // The center strip is drawn last, so it stays on top
                                                // wherever the rotating strip overlaps its
                                                // neighbours.
                                                canvasAnim?.drawBitmap(
                                                    bitmapCenter,
                                                    matrixCenter,
                                                    forObjectData.paint
                                                )

                                                return functionAnim()
                                            }


                                        }
                                    }
                                }
                            }

                        }
                    }
                }

            } catch (ex: Exception) {
                // Any exception, including a failed cast or a null dereference, ends in the
                // fallback with the starting offset and fit scale.
                return function()

            }

        } else {

            // With no entry for this photo, an identity matrix is returned and no callback is
            // invoked.
            return mReturn

        }
    }
}
