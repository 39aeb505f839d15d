/*
 * Builds the per-frame matrix for a camera-rotated swing-in and swing-out of one photo. From the
 * photo's ObjectDataTransformWiltzer entry it clears the drawing canvas and redraws mBmScaleOrigin
 * into mBmAnim each frame, applying a Y-axis Camera rotation pivoted on that bitmap's center. The
 * bitmap's offset moves horizontally: it slides in from the left while rotating to flat, then
 * slides out to the right while rotating the other way. The returned matrix only translates
 * mBmAnim, which goes to the caller through onApplyBitmapChange. On any failure the original
 * bitmap is placed at its fit scale instead.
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
import java.util.HashMap

object TransformComboWaltzer1 : BaseTransform() {
    /**
     * itemPhoto is dereferenced with !! outside the try, so a null itemPhoto throws to the caller.
     * Each call returns a new Matrix.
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
        if (hashMapObjectPhotosData?.containsKey(idItemPhoto) == true) {

            var pointMove: PointF = moveNone(bitmap, canvas)
            // These are fractions of the source width kept on screen at the start of entry and the
            // end of exit. With 0.22 and a 1000-wide bitmap, entry starts at x -1000 + 220 = -780.
            var startXIn: Float = 0.22f
            var startXOut: Float = 0.22f
            var scaleBitmapWidth = canvas.width.toFloat() / bitmap.width.toFloat()
            var scaleBitmapHeight = canvas.height.toFloat() / bitmap.height.toFloat()
            var scaleBitmap =
                Math.min(scaleBitmapWidth, scaleBitmapHeight)
            // Fallback: show the original bitmap without the animation bitmap
            var function = fun(): Matrix {
                onApplyBitmapChange?.invoke(null)
                onAlpha?.invoke(0xFF)
                mReturn.setTranslate(pointMove.x, pointMove.y)
                mReturn.postScale(
                    scaleBitmap,
                    scaleBitmap,
                    pointMove!!.x + bitmap.width / 2f,
                    pointMove!!.y + bitmap.height / 2f
                )
                mReturn.postRotate(
                    0f,
                    pointMove!!.x + bitmap.width / 2f,
                    pointMove!!.y + bitmap.height / 2f
                )
                return mReturn

            }
            try {
                val forObjectData =
                    hashMapObjectPhotosData[idItemPhoto] as ObjectDataTransformWiltzer
                forObjectData?.resetMatrixOrigin()
                forObjectData?.clearCanvas()
                // From here the offset is computed for the animation bitmap on its own canvas. The
                // !! makes a missing mBmAnim or mCanvasDraw throw into the fallback.
                pointMove =
                    moveNone(forObjectData?.mBmAnim!!, forObjectData?.mCanvasDraw!!)

                // The entry phase takes the first 60% of the range, so totalFrame 50 with
                // frameStart 0 gives toFrameIn 30 and frames 0..30.
                val toFrameIn = totalFrame / 100f * 60
                val toFrameInForCustom: Int = frameStart + toFrameIn.toInt()

                // The exit phase starts at 30% of the range and lasts until its end
                val durationOut: Int = (totalFrame - (totalFrame / 100f * 30).toInt())
                // With totalFrame 50 and frameStart 0, durationOut is 35, frameStartOut is 15 and
                // toFrameOut is 50. Exit overlaps entry on frames 15..30, where both moves and
                // both rotations apply, and the exit move starts from the entry's result.
                val frameStartOut: Int = frameStart + (totalFrame - durationOut)
                val toFrameOut: Int = frameStartOut + durationOut
                val rotateDegree = forObjectData?.degrees!!
                // Outside the range nothing is drawn this frame, but mBmAnim is still returned at
                // the moveNone offset.
                if (indexFrame in frameStart..(frameStart + totalFrame)) {
                    // Both saves are paired with restores below, so the translate, camera and
                    // scale changes do not carry over to the next frame.
                    forObjectData?.mCanvasDraw?.save()
                    forObjectData?.mCamera?.save()
                    // The camera location is set again on every frame after the save, and its z
                    // value sets the perspective for the Y rotation.
                    forObjectData?.mCamera?.setLocation(0f, 0f, -10f)

                    if (indexFrame in frameStart..toFrameInForCustom) {
                        var easingInterpolatorForRotate: EasingInterpolator =
                            EasingInterpolator(Ease.CIRC_OUT)

                        // move and rotate take the phase length toFrameIn as their third argument,
                        // not an end frame. x runs from the entry start to the resting x, and y is
                        // unchanged.
                        pointMove = move(
                            indexFrame,
                            frameStart,
                            toFrameIn.toInt(),
                            PointF(
                                -forObjectData?.mBmScaleOrigin?.width?.toFloat()!! + (startXIn * forObjectData?.mBmScaleOrigin?.width?.toFloat()!!),
                                pointMove.y
                            ),
                            PointF(pointMove.x, pointMove.y),
                            easingInterpolatorForRotate
                        )


                        // The Y rotation goes from degrees to 0, so by the end of the entry the
                        // photo lies flat.
                        forObjectData?.mCamera?.rotateY(
                            rotate(
                                indexFrame,
                                frameStart,
                                toFrameIn.toInt(),
                                rotateDegree,
                                0f,
                                easingInterpolatorForRotate
                            )
                        )
                    }
                    if (indexFrame in frameStartOut..toFrameOut) {

                        var easingInterpolatorForRotate: EasingInterpolator =
                            EasingInterpolator(Ease.CIRC_IN)

                        // The exit moves from the current pointMove to mBmAnim's width minus 0.22
                        // of the source width.
                        pointMove = move(
                            indexFrame,
                            frameStartOut,
                            durationOut,
                            PointF(pointMove.x, pointMove.y),
                            PointF(
                                forObjectData?.mBmAnim?.width!! - (startXOut * forObjectData?.mBmScaleOrigin?.width?.toFloat()!!),
                                pointMove.y
                            ),
                            easingInterpolatorForRotate
                        )
                        // The rotation continues past flat, from 0 to minus degrees, which is the
                        // opposite sense from the entry.
                        forObjectData?.mCamera?.rotateY(
                            rotate(
                                indexFrame,
                                frameStartOut,
                                durationOut,
                                0f,
                                -rotateDegree,
                                easingInterpolatorForRotate
                            )
                        )
                    }

                    // Translating, applying the camera and translating back makes the rotation
                    // pivot on the center of mBmAnim instead of its top-left corner.
                    forObjectData?.mCanvasDraw?.translate(
                        (forObjectData?.mBmAnim?.width!! / 2).toFloat(),
                        (forObjectData?.mBmAnim?.height!! / 2).toFloat()
                    )
                    forObjectData?.mCamera?.applyToCanvas(forObjectData?.mCanvasDraw)
                    forObjectData?.mCanvasDraw?.translate(
                        -(forObjectData?.mBmAnim?.width!! / 2).toFloat(),
                        -(forObjectData?.mBmAnim?.height!! / 2).toFloat()
                    )
                    // Canvas operations act on the drawing in reverse order. The bitmap is
                    // therefore scaled about the center first and then rotated by the camera.
                    forObjectData?.mCanvasDraw?.scale(
                        scaleBitmap, scaleBitmap,
                        forObjectData?.mBmAnim?.width!! / 2f,
                        forObjectData?.mBmAnim?.height!! / 2f
                    )
                    // The rotation is already applied to the canvas, so restoring the camera drops
                    // it before the next frame sets a new one.
                    forObjectData?.mCamera?.restore()
                    forObjectData?.mCanvasDraw?.drawBitmap(
                        forObjectData?.mBmScaleOrigin,
                        forObjectData?.mMatrixOrigin!!,
                        forObjectData?.mPaint!!
                    )
                    forObjectData?.mCanvasDraw?.restore()
                }

                onApplyBitmapChange?.invoke(forObjectData?.mBmAnim)
                onAlpha?.invoke(0xFF)

                mReturn.setTranslate(pointMove.x, pointMove.y)
                // The fit scale is already drawn into mBmAnim, so no further scale here.
                mReturn.postScale(
                    1f,
                    1f,
                    pointMove!!.x + forObjectData?.mBmAnim?.width!! / 2f,
                    pointMove!!.y + forObjectData?.mBmAnim?.height!! / 2f
                )
                mReturn.postRotate(
                    0f,
                    pointMove!!.x + forObjectData?.mBmAnim?.width!! / 2f,
                    pointMove!!.y + forObjectData?.mBmAnim?.height!! / 2f
                )
                return mReturn

            } catch (ex: Exception) {
                // Any throw, including from the !! checks or the cast, ends in the fallback.
                return function()

            }


        } else {

            // With no entry for this photo, an identity matrix is returned and no callbacks run.
            return mReturn

        }
    }

}
