/*
 * Renders a spin-in photo transition into a reusable bitmap. init runs once per photo. It builds a
 * double-size image with the photo in the centre and mirrored copies around it, plus the target
 * bitmap and its canvas. Then, for each frame, onDrawBitmap clears the target, zooms and slides
 * the double-size image while rotating the canvas, and hands the result and the alpha to a
 * callback. Both methods rely on the same lateinit fields, so init must run before any draw call.
 */
package g3.version2.photos.transform.objectdata

import android.graphics.Bitmap
import android.graphics.Canvas
import android.graphics.Matrix
import android.graphics.Paint
import android.graphics.PointF
import android.graphics.PorterDuff

import g3.version2.photos.ItemPhoto
import g3.version2.photos.transform.BaseCalculatorAnimation
import g3.version2.photos.transform.BaseObjectTransformPhoto
import g3.version2.photos.transform.TransformCombo
import g3.videoeditor.ease.Ease
import g3.videoeditor.ease.EasingInterpolator

class ObjectDataTransformSpinIn : BaseObjectTransformPhoto() {
    lateinit var mBmAnim: Bitmap
    lateinit var mCanvasDraw: Canvas
    lateinit var mBmScaleOrigin: Bitmap
    lateinit var mMatrixOrigin: Matrix
    lateinit var mPaintOrigin: Paint

    /**
     * Pixels by which each mirrored copy is pulled inward, so it overlaps the centre image by 2 px
     * at its seam.
     */
    val mDxMerge: Float = 2f
    val mDyMerge: Float = 2f

    private fun createBitmap(itemPhoto: ItemPhoto) {
        // When bitmapDraw is null nothing is created and every lateinit field stays unset.
        itemPhoto.bitmapDraw?.let { bm ->
            mBmAnim = Bitmap.createBitmap(bm.width, bm.height, Bitmap.Config.ARGB_8888)

            val matrixFlipX = Matrix()
            matrixFlipX.preScale(-1f, 1f)
            val bmFlipX = Bitmap.createBitmap(
                bm,
                0,
                0,
                bm.width,
                bm.height,
                matrixFlipX,
                false
            )

            val matrixFlipY = Matrix()
            matrixFlipY.preScale(1f, -1f)
            val bmFlipY = Bitmap.createBitmap(
                bm,
                0,
                0,
                bm.width,
                bm.height,
                matrixFlipY,
                false
            )

            // Double-size canvas: the image in the centre, surrounded by mirrored copies on each side
            val bitmapMerge = Bitmap.createBitmap(
                bm.width * 2,
                bm.height * 2,
                Bitmap.Config.ARGB_8888
            )
            val canvasMerge = Canvas(bitmapMerge)
            // Vertically flipped copies go directly above and below the centre slot, and
            // horizontally flipped ones to its left and right; the four corners of the merged
            // bitmap stay transparent.
            canvasMerge.drawBitmap(
                bmFlipY,
                bm.width / 2f,
                bm.height / -2f + mDyMerge,
                null
            )
            canvasMerge.drawBitmap(
                bmFlipY,
                bm.width / 2f,
                bm.height * 1.5f - mDyMerge,
                null
            )

            canvasMerge.drawBitmap(
                bmFlipX,
                bm.width / -2f + mDxMerge,
                bm.height / 2f,
                null
            )
            canvasMerge.drawBitmap(
                bmFlipX,
                bm.width * 1.5f - mDxMerge,
                bm.height / 2f,
                null
            )

            // Drawn last so the original covers the 2 px overlaps of the mirrored copies.
            canvasMerge.drawBitmap(bm, bm.width / 2f, bm.height / 2f, null)

            // mBmAnim keeps the photo's own size, so only part of this double-size copy falls
            // inside it when drawn.
            mBmScaleOrigin = bitmapMerge.copy(bitmapMerge.config, true)
            mCanvasDraw = Canvas(mBmAnim)
            mPaintOrigin = Paint()
            mPaintOrigin.isFilterBitmap = true
        }
    }

    private fun initMatrix() {
        this.mMatrixOrigin = Matrix()
        this.mMatrixOrigin.reset()
    }

    fun clearCanvas(): Canvas {
        // Colour 0 in CLEAR mode wipes every pixel of mBmAnim to transparent, so no earlier frame
        // shows through.
        mCanvasDraw.drawColor(0, PorterDuff.Mode.CLEAR)
        return mCanvasDraw
    }

    override fun init(itemPhoto: ItemPhoto) {
        this.initMatrix()
        this.createBitmap(itemPhoto)

    }

    fun onDrawBitmap(
        totalFrame: Int,
        frameStart: Int,
        indexFrame: Int,
        bitmap: Bitmap,
        valPointCurrent: PointF,
        matrix: Matrix,
        alphaCurrent: Int,
        scaleXCurrent: Float,
        scaleYCurrent: Float,
        rotateCurrent: Float,
        onDrawSuccess: (drawWithAnimation: Bitmap?, alpha: Int) -> Unit
    ) {

        resetMatrixOrigin()
        clearCanvas()
        mCanvasDraw.save()
        pointCurrent = TransformCombo.moveNone(mBmAnim, mCanvasDraw)

        // Splits the span into 30% zoom and 40% slide-back within the whole rotation range; e.g.
        // totalFrame 50, frameStart 10 gives percentFrame 0.5, frameScale 25, frameTranslateX 45,
        // frameRotateZ 60.
        val percentFrame = totalFrame / 100f
        val frameScale = frameStart + (30 * percentFrame).toInt()
        val frameTranslateX = frameScale + (percentFrame * 40).toInt()
        val frameRotateZ = frameStart + totalFrame

        // Outside the range nothing is drawn, and the callback still receives the cleared,
        // transparent mBmAnim.
        if (frameStart <= indexFrame && indexFrame <= frameRotateZ) {
            var scale = 1f
            var translateX = 0f

            // The first phase zooms from 1.8 down to 1 and slides left by up to 20% of the width.
            // The second branch slides back to 0, and later frames keep scale 1 and offset 0. At
            // indexFrame equal to frameScale the first branch wins.
            if (frameStart <= indexFrame && indexFrame <= frameScale) {
                scale = BaseCalculatorAnimation.getValueByRangeFrame(
                    indexFrame, frameStart, frameScale, 1.8f, 1f, EasingInterpolator(
                        Ease.CUBIC_OUT
                    )
                )
                translateX = BaseCalculatorAnimation.getValueByRangeFrame(
                    indexFrame,
                    frameStart,
                    frameScale,
                    0f,
                    -0.2f * mBmAnim.width,
                    EasingInterpolator(
                        Ease.CUBIC_OUT
                    )
                )

            } else if (frameScale <= indexFrame && indexFrame <= frameTranslateX) {
                translateX = BaseCalculatorAnimation.getValueByRangeFrame(
                    indexFrame, frameScale, frameTranslateX, -0.2f * mBmAnim.width, 0f,
                    EasingInterpolator(Ease.QUAD_IN)
                )
            }

            // Rotation covers the whole range, going from 0 to -70 degrees, which Canvas applies
            // counterclockwise.
            val angle = BaseCalculatorAnimation.getValueByRangeFrame(
                indexFrame,
                frameStart,
                frameRotateZ,
                0f,
                -70f,
                EasingInterpolator(
                    Ease.EASE_IN_EXPO
                )
            )

            mCanvasDraw.save()

            if (frameStart <= indexFrame && indexFrame <= frameScale) {
                // The pivot sits at the left edge's vertical middle, so the zoom spreads rightward
                // from the left side.
                mCanvasDraw.scale(
                    scale,
                    scale,
                    0f,
                    bitmap.height / 2f
                )
            }

            mCanvasDraw.rotate(
                angle,
                bitmap.width / 2f,
                bitmap.height / 2f
            )

            // Added after the centring translate from resetMatrixOrigin, so the slide exposes a
            // mirrored copy instead of empty space.
            mMatrixOrigin.postTranslate(translateX, 0f)

            mCanvasDraw.drawBitmap(
                mBmScaleOrigin,
                mMatrixOrigin,
                mPaintOrigin
            )

            mCanvasDraw.restore()
        }

        // matrix is filled in place for the caller: a translate to valPointCurrent, then scale and
        // rotation about the bitmap's centre at that position.
        matrix.setTranslate(
            valPointCurrent.x,
            valPointCurrent.y
        )

        val pivotXCurrent = valPointCurrent.x + bitmap.width / 2f
        val pivotYCurrent = valPointCurrent.y + bitmap.height / 2f

        matrix.postScale(
            scaleXCurrent,
            scaleYCurrent,
            pivotXCurrent,
            pivotYCurrent
        )
        matrix.postRotate(
            rotateCurrent,
            pivotXCurrent,
            pivotYCurrent
        )

        // Matches the save made before the range check, so saves and restores stay balanced
        // whether or not the animation was drawn.
        mCanvasDraw.restore()

        onDrawSuccess(
            mBmAnim,
            alphaCurrent
        )
    }

    fun resetMatrixOrigin(): Matrix {
        mMatrixOrigin.reset()
        // Shifts the double-size image by half the target size so its centre slot lines up with
        // mBmAnim; for a 100×80 photo the 200×160 merge moves by (-50, -40), putting the original
        // at (0, 0).
        mMatrixOrigin.setTranslate(
            -0.5f * mBmAnim.width,
            mBmAnim.height / -2f
        )
        return mMatrixOrigin
    }
}
