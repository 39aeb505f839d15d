/*
 * Builds the per-frame placement matrix for a split effect in which the top and bottom pieces of a
 * photo, held by a per-photo data object, are redrawn onto that object's animation canvas each
 * frame. An early window eases the fit scale from 1.5 times down to 1 with the pieces drawn flat.
 * A later, overlapping window turns the top piece toward -90 degrees and the bottom piece toward
 * 90 degrees around their own pivots. The caller receives the composited animation bitmap through
 * onApplyBitmapChange, full alpha, and a matrix centred and scaled by the input bitmap's size. If
 * the data or any bitmap is missing, it gets the plain fit matrix and a null bitmap instead.
 */
package g3.version2.photos.transform.define

import android.graphics.Bitmap
import android.graphics.Canvas
import android.graphics.Matrix

import g3.version2.photos.ItemPhoto
import g3.version2.photos.transform.BaseObjectTransformPhoto
import g3.version2.photos.transform.BaseTransform
import g3.version2.photos.transform.TransformCombo
import g3.version2.photos.transform.objectdata.ObjectDataTransformCommonTopBottom
import g3.videoeditor.ease.Ease
import g3.videoeditor.ease.EasingInterpolator
import g3.videoeditor.myenum.TypeTransformCombo

import java.util.HashMap

object TransformComboSplitUpDown1 : BaseTransform() {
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
        val idItemPhoto = itemPhoto!!.itemPhotoData.idItemPhoto
        // With no per-photo entry the identity matrix is returned and neither callback is invoked.
        if (!hashMapObjectPhotosData.containsKey(idItemPhoto)) return mtx
        val htmlWH = canvas.width.toFloat() / bitmap.width
        val vtmlWH = canvas.height.toFloat() / bitmap.height
        // Fit scale: the smaller ratio keeps the photo inside the canvas, and it is the base value
        // the first window scales from.
        var wh = Math.min(htmlWH, vtmlWH)
        val point = moveNone(bitmap, canvas)
        //region bitmap
        try {
            // A ClassCastException here, or any other failure in this block, falls through to the
            // fallback matrix after the catch.
            val data: ObjectDataTransformCommonTopBottom =
                TransformCombo.hashMapObjectPhotosData[idItemPhoto] as ObjectDataTransformCommonTopBottom
            val bitmapTop = data.bitmapTop
            val bitmapBottom = data.bitmapBottom
            val percent = 70f
            // Window lengths for totalFrame 100 and frameStart 0: the first window runs frames
            // 0..70, and frameScale is 100 - 20 = 80, so the second starts at 20 and ends at 100.
            // On the overlap 20..70 both independent ifs run, and the second clears and redraws
            // the canvas while wh keeps the value the first one set.
            val frameRotate = ((totalFrame / 100f) * percent).toInt()
            val startFrameRotate = frameStart
            val endFrameRotate = startFrameRotate + frameRotate

            val percent2 = 20f
            val frameScale = totalFrame - (totalFrame / 100f * percent2).toInt()
            val startFrameScale = frameStart + (totalFrame - frameScale)
            val endFrameScale = startFrameScale + frameScale

            val bitmapAnim = data.bitmapAnim
            // All three bitmaps must exist; otherwise nothing is drawn and the plain matrix with a
            // null bitmap is returned.
            if (bitmapAnim != null && bitmapTop != null && bitmapBottom != null) {
                val matrixTop = data.getmatrixTop()
                val mCanvas = data.canvasAnim
                val matrixBottom = data.getmatrixBottom()

                if (startFrameRotate <= indexFrame && indexFrame <= endFrameRotate) {
                    // Clearing first keeps the previous frame's pieces from staying on the canvas.
                    data.clearCanvas(mCanvas)
                    val easingRotate = EasingInterpolator(Ease.EASE_OUT_EXPO)

//region MUST MUST MUST
                    val maxScale = wh * 1.5f
                    val minScale = wh * 1.0f
                    // In this window wh eases from 1.5 to 1.0 times the fit scale with an
                    // exponential ease out, while the pieces themselves get no rotation.
                    wh = scale(
                        indexFrame,
                        startFrameRotate,
                        frameRotate,
                        maxScale,
                        minScale,
                        easingRotate
                    )
//endregion

                    val halfBitmapRotate1 = bitmapTop.width * 0.5f
                    val halfBitmapRotate1PivotX = bitmapTop.height * 1f

                    matrixTop?.setTranslate(
                        0f, 0f
                    )

                    matrixTop?.postRotate(
                        0f,
                        halfBitmapRotate1,
                        halfBitmapRotate1PivotX
                    )

                    val heightBottomAnchorTop = bitmapAnim.height / 2
                    val halfBitmapRotate2 = bitmapBottom.width * 0.5f
                    val halfBitmapRotate2PivotX = bitmapBottom.height * 1f

                    // The bottom piece is placed half of bitmapAnim's height down,
                    // integer-divided, so a 1001-pixel-high bitmapAnim puts it at 500.
                    matrixBottom?.setTranslate(
                        0f, heightBottomAnchorTop.toFloat()
                    )

                    matrixBottom?.postRotate(
                        0f, halfBitmapRotate2, halfBitmapRotate2PivotX
                    )

                    //region RotateTop
                    if (matrixTop != null && mCanvas != null) {
                        mCanvas.drawBitmap(bitmapTop, matrixTop, data.paint)
                    }
                    //endregion RotateTop

                    //region RotateBottom
                    if (matrixBottom != null && mCanvas != null) {
                        mCanvas.drawBitmap(bitmapBottom, matrixBottom, data.paint)
                    }
                    //endregion RotateBottom
                }
                // In the later window both pieces turn with an exponential ease in, so the
                // movement is slow at first and fastest at the end of the window.
                if (startFrameScale <= indexFrame && indexFrame <= endFrameScale) {
                    val deg = 90f
                    val easingToRotate: EasingInterpolator
                    val centerX1: Float
                    val hBitmapAnim: Float
                    val centerY1: Float

                    data.clearCanvas(mCanvas)
                    easingToRotate = EasingInterpolator(Ease.EASE_IN_EXPO)

                    //region TOP calcu rotate pivot
                    hBitmapAnim = bitmapAnim.height / 4f
                    // The top piece pivots on bitmapAnim's horizontal centre, a quarter of its
                    // height down from the top edge.
                    centerX1 = bitmapAnim.width / 2f

                    val rotateInit1 = 0f
                    val rotateTo1 = -deg

                    // The angle for the top piece goes from 0 toward -90 degrees across the
                    // window; the bottom piece uses the opposite sign, so the halves turn in
                    // opposite directions.
                    val mAngle1 = rotate(
                        indexFrame,
                        startFrameScale, frameScale,
                        rotateInit1, rotateTo1,
                        easingToRotate
                    )

                    matrixTop?.setTranslate(
                        0f, 0f
                    )

                    matrixTop?.postRotate(
                        mAngle1,
                        centerX1,
                        hBitmapAnim
                    )
                    //endregion TOP calcu rotate pivot

                    //region BOTTOM calcu rotate pivot
                    val hBitmapAnim2 = bitmapAnim.height * 0.75f
                    // The bottom pivot, at three quarters of bitmapAnim's height, lies a
                    // quarter-height below the offset at which the bottom piece is placed.
                    val centerX2 = bitmapAnim.width / 2f
                    val heightBottomAnchorTop = bitmapAnim.height / 2
                    val rotateInit2 = 0f
                    val rotateTo2 = deg
                    val mAngle2 = rotate(
                        indexFrame,
                        startFrameScale, frameScale,
                        rotateInit2, rotateTo2,
                        easingToRotate
                    )


                    matrixBottom?.setTranslate(
                        0f, heightBottomAnchorTop.toFloat()
                    )

                    matrixBottom?.postRotate(
                        mAngle2,
                        centerX2,
                        hBitmapAnim2
                    )
                    //endregion BOTTOM calcu rotate pivot

                    //region BOTTOM
                    if (matrixBottom != null && mCanvas != null) {
                        //must draw bottom first top above bottom
                        mCanvas.drawBitmap(bitmapBottom, matrixBottom, data.paint)
                    }
                    //endregion BOTTOM

                    //region TOP
                    if (matrixTop != null && mCanvas != null) {
                        mCanvas.drawBitmap(bitmapTop, matrixTop, data.paint)
                    }
                    //endregion TOP
                }

                //  apply bitmap change mAnim
                onApplyBitmapChange?.invoke(bitmapAnim)

                // Full alpha is used because all layering happens inside bitmapAnim. The bitmap
                // above is handed over on every frame the bitmaps exist, even outside both
                // windows, where the canvas keeps whatever was last drawn.
                onAlpha?.invoke(255)

                //region fix mis bitmap anchor
                mtx.setTranslate(point.x, point.y)
                // The centre comes from the input bitmap's size, not bitmapAnim's. wh is between
                // 1.5 and 1.0 times the fit scale inside the first window and the plain fit scale
                // otherwise.
                val centerX = point.x + bitmap.width / 2f
                val centerY = point.y + bitmap.height / 2f

                mtx.postScale(wh, wh, centerX, centerY)
                mtx.postRotate(0f, centerX, centerY)
                //endregion fix mis bitmap anchor

                return mtx
            }

        } catch (e: Exception) {
        }
        //endregion bitmap
        onApplyBitmapChange?.invoke(null)

        // Fallback for missing data, missing bitmaps or an exception; wh is the plain fit scale
        // unless the first window had already eased it before a throw.
        onAlpha?.invoke(255)

        //region fix mis bitmap anchor
        mtx.setTranslate(point.x, point.y)
        val centerX = point.x + bitmap.width / 2f
        val centerY = point.y + bitmap.height / 2f

        mtx.postScale(wh, wh, centerX, centerY)
        mtx.postRotate(0f, centerX, centerY)
        //endregion fix mis bitmap anchor

        return mtx
    }
}
