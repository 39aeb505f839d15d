/*
 * Draws one frame of a two-phase photo effect into the per-photo buffers of an
 * ObjectDataTransformQuarter and returns the matrix that places that buffer. The frame range is
 * split in half. The first half warps the photo with a four-point perspective that widens its
 * right edge while sliding it toward 80% of the canvas width. The second half rotates it toward
 * -35 degrees and enlarges it toward 1.5x. Both phases draw mBmScaleOrigin onto mCanvasDraw
 * through mMatrixOrigin after resetMatrixOrigin and clearCanvas; any exception falls back to a
 * null bitmap and a matrix built from the values reached so far.
 */
package g3.version2.photos.transform.define

import android.graphics.Bitmap
import android.graphics.Canvas
import android.graphics.Matrix
import android.graphics.PointF

import g3.version2.photos.ItemPhoto
import g3.version2.photos.transform.BaseObjectTransformPhoto
import g3.version2.photos.transform.BaseTransform
import g3.version2.photos.transform.object3d.ObjectDataTransformQuarter
import g3.videoeditor.ease.Ease
import g3.videoeditor.ease.EasingInterpolator
import g3.videoeditor.myenum.TypeTransformCombo
import kotlin.math.min

object TransformComboQuarter1 : BaseTransform() {

    fun getMatrix(
        hashMapObjectPhotosData: HashMap<String, BaseObjectTransformPhoto>, typeTransformCombo: TypeTransformCombo,
        indexFrame: Int, frameStart: Int, totalFrame: Int, bitmap: Bitmap, canvas: Canvas, ease: Ease? = null, itemPhoto: ItemPhoto? = null,
        onAlpha: ((Int) -> Unit)? = null, onApplyBitmapChange: ((Bitmap?) -> Unit)? = null
    ): Matrix {
        val m = Matrix()

        // itemPhoto is dereferenced unconditionally, so a call without one throws before the map
        // is checked. A missing id returns the identity matrix without firing either callback.
        val idItemPhoto = itemPhoto!!.itemPhotoData.idItemPhoto
        if (!hashMapObjectPhotosData.containsKey(idItemPhoto)) return m

        // These are fallbacks for the catch path: the centre position and fit scale (the smaller
        // ratio) of the input bitmap, with rotation 0.
        var ptMoveCenter: PointF = moveNone(bitmap, canvas)
        var rotate = 0f
        var scale = min(canvas.width.toFloat() / bitmap.width, canvas.height.toFloat() / bitmap.height)

        try {
            val obj = hashMapObjectPhotosData[idItemPhoto] as ObjectDataTransformQuarter
            obj.resetMatrixOrigin()
            obj.clearCanvas()

            // The position is recomputed for the buffer, which the returned matrix places.
            ptMoveCenter = moveNone(obj.mBmAnim, obj.mCanvasDraw)
            // Midpoint of the range, e.g. frameStart 10, totalFrame 40 gives endIn 30, startOut
            // 30, endOut 50; only the first phase runs at the shared frame.
            val endIn = (totalFrame / 100f * 50).toInt() + frameStart
            // endOut always equals frameStart + totalFrame. With an odd totalFrame such as 41 from
            // 10, half is 20, endIn is 30 and startOut is 31, so the phases share no frame.
            val startOut = frameStart + totalFrame - (endIn - frameStart)
            val endOut = startOut + (endIn - frameStart)
            val bmScaleWidth = obj.mBmScaleOrigin.width.toFloat()
            val bmScaleHeight = obj.mBmScaleOrigin.height.toFloat()
            // These offsets centre mBmScaleOrigin inside mBmAnim.
            val diffX = (obj.mBmAnim.width - bmScaleWidth) / 2
            val diffY = (obj.mBmAnim.height - bmScaleHeight) / 2

            // Outside frameStart..frameStart+totalFrame nothing is drawn, so the cleared buffer is
            // delivered and the matrix keeps the fit scale with no rotation.
            if (indexFrame in frameStart..(frameStart + totalFrame)) {

                // 0 -> endIn: Từ vị trí cũ sang bên phải animation
                if (indexFrame in frameStart..endIn) {
                    val interpolator = EasingInterpolator(Ease.EASE_OUT_EXPO)

                    // diffSpace is the horizontal bulge of the right edge, capped at 30 px.
                    // heightS, a third of the scaled height, is how far each right corner is
                    // pulled past the top and bottom.
                    val diffSpace = min(30f, (canvas.width - (obj.mBmScaleOrigin.height * scale)) / 2)
                    val heightS = (obj.mBmScaleOrigin.height * scale) / 3

                    val ptStart = PointF(bmScaleWidth, 0f)
                    val ptMoveRight = PointF(bmScaleWidth + diffSpace, 0f - heightS)

                    val x0 = move(indexFrame, frameStart, endIn - frameStart, ptMoveRight, ptStart, interpolator).x
                    val y0 = move(indexFrame, frameStart, endIn - frameStart, ptMoveRight, ptStart, interpolator).y

                    // Take a 1000x800 source at scale 1, where heightS is 266.67. The top-right
                    // corner is interpolated between (1000, 0) and (1000 + diffSpace, -266.67),
                    // and the bottom-right between (1000, 800) and (1000 + diffSpace, 1066.67).
                    // The left corners stay fixed, so the quad becomes a trapezoid that is taller
                    // on the right.
                    val ptStartUD = PointF(bmScaleWidth, bmScaleHeight)
                    val ptMoveRightUD = PointF(bmScaleWidth + diffSpace, bmScaleHeight + heightS)

                    val x1 = move(indexFrame, frameStart, endIn - frameStart, ptMoveRightUD, ptStartUD, interpolator).x
                    val y1 = move(indexFrame, frameStart, endIn - frameStart, ptMoveRightUD, ptStartUD, interpolator).y

                    val src = floatArrayOf(0f, 0f, bmScaleWidth, 0f, bmScaleWidth, bmScaleHeight, 0f, bmScaleHeight)
                    val dst = floatArrayOf(0f, 0f, x0, y0, x1, y1, 0f, bmScaleHeight)

                    // save and restore keep this canvas scale from carrying over to later draws on
                    // mCanvasDraw.
                    obj.mCanvasDraw.save()
                    // Only the x of this point is used: it is interpolated between the centre and
                    // 80% of the canvas width, then offset by diffX, while the vertical offset
                    // stays diffY.
                    val ptMoveChangePosition = move(indexFrame, frameStart, endIn - frameStart, PointF((canvas.width * 0.8f), ptMoveCenter.y), PointF(ptMoveCenter.x, ptMoveCenter.y), interpolator)
                    // setPolyToPoly replaces whatever mMatrixOrigin held, so the translation has
                    // to be posted after it.
                    obj.mMatrixOrigin.setPolyToPoly(src, 0, dst, 0, 4);
                    obj.mMatrixOrigin.postTranslate(ptMoveChangePosition.x + diffX, diffY)
                    obj.mCanvasDraw.scale(scale, scale, obj.mBmAnim.width / 2f, obj.mBmAnim.height / 2f)

                    obj.mCanvasDraw.drawBitmap(obj.mBmScaleOrigin, obj.mMatrixOrigin, obj.mPaint)
                    obj.mCanvasDraw.restore()
                }

                // startOut -> endOut: từ vị trí animation quay ra vị trí cũ
                if (indexFrame in startOut..endOut && indexFrame != endIn) {
                    val interpolator = EasingInterpolator(Ease.EASE_IN_EXPO)

                    // Both values run over the same half-length as the first phase, starting at
                    // startOut. Rotation moves between 0 and -35 degrees and scale between the fit
                    // scale and 1.5 times it; the updated values also feed the returned matrix.
                    rotate = rotate(indexFrame, startOut, endIn - frameStart, 0f, -35f, interpolator)

                    val scaleEnd = scale * 1.5f
                    scale = scale(indexFrame, startOut, endIn - frameStart, scale, scaleEnd, interpolator)
                    val pivotX = obj.mBmAnim.width / 2f
                    val pivotY = obj.mBmAnim.height / 2f

                    obj.mCanvasDraw.save()
                    // This phase has no perspective: mMatrixOrigin only gets the centring offset
                    // and a rotation about the buffer centre.
                    obj.mMatrixOrigin.postTranslate(diffX, diffY)
                    obj.mMatrixOrigin.postRotate(rotate, pivotX, pivotY)
                    obj.mCanvasDraw.scale(scale, scale, pivotX, pivotY)
                    obj.mCanvasDraw.drawBitmap(obj.mBmScaleOrigin, obj.mMatrixOrigin, obj.mPaint)

                    obj.mCanvasDraw.restore()
                }
            }

            //Trả về desBitmap + onAlpha
            onApplyBitmapChange?.invoke(obj.mBmAnim)
            onAlpha?.invoke(255)
            //Trả về matrix quét trực tiếp lên canvasDraw
            m.setTranslate(ptMoveCenter.x, ptMoveCenter.y)
            // The pivot uses the size of mBmScaleOrigin, whereas the catch path uses the size of
            // the input bitmap.
            val pivotX = ptMoveCenter.x + (obj.mBmScaleOrigin.width / 2f)
            val pivotY = ptMoveCenter.y + (obj.mBmScaleOrigin.height / 2f)
            m.postScale(scale, scale, pivotX, pivotY)
            m.postRotate(rotate, pivotX, pivotY)
        } catch (ex: Exception) {
            // This runs on any exception, including a failed cast of the map entry. null is passed
            // instead of a buffer, and the matrix uses whatever ptMoveCenter, scale and rotate
            // held when the exception was thrown.
            onApplyBitmapChange?.invoke(null)
            onAlpha?.invoke(255)

            m.setTranslate(ptMoveCenter.x, ptMoveCenter.y)
            val pivotX = ptMoveCenter.x + (bitmap.width / 2f)
            val pivotY = ptMoveCenter.y + (bitmap.height / 2f)
            m.postScale(scale, scale, pivotX, pivotY)
            m.postRotate(rotate, pivotX, pivotY)
        }

        return m
    }
}
