/*
 * Builds a swinging pirate-ship transition for one photo. init makes a strip four photos wide and
 * two photos tall out of the photo and its mirrored copies, plus a blurred copy of that strip.
 * onDrawBitmap then renders one frame into a reusable bitmap the size of the photo. Each frame
 * clears that bitmap, tilts the strip about the top centre in the first half and about the bottom
 * centre in the second half, fades the blurred strip over it near both ends, and passes the bitmap
 * to the callback. init must run, with a non-null bitmapDraw, before onDrawBitmap, clearCanvas or
 * resetMatrixOrigin, because they read the lateinit fields it fills.
 */
package g3.version2.photos.transform.objectdata

import android.graphics.Bitmap
import android.graphics.Canvas
import android.graphics.Color
import android.graphics.Matrix
import android.graphics.Paint
import android.graphics.PointF
import android.graphics.PorterDuff

import com.google.android.renderscript.Toolkit

import g3.version2.photos.ItemPhoto
import g3.version2.photos.transform.BaseCalculatorAnimation
import g3.version2.photos.transform.BaseObjectTransformPhoto
import g3.version2.photos.transform.TransformCombo
import g3.videoeditor.ease.Ease
import g3.videoeditor.ease.EasingInterpolator

class ObjectDataTransformPirateShip4 : BaseObjectTransformPhoto() {

    /**
     * Horizontal overlap between neighbouring tiles of the strip. With a 100 px wide photo the
     * first tile spans -46..54 and the next starts at 52, so every pair of adjacent columns shares
     * 2 px and no gap shows between them.
     */
    val mDxMerge = 2F
    /**
     * Vertical overlap. With a 100 px tall photo the top row ends at 52, the middle row covers
     * 50..150 and the bottom row starts at 148, so each row boundary shares 2 px.
     */
    val mDyMerge = 2F

    /**
     * Output frame, the same size as the photo. It is cleared and redrawn on every onDrawBitmap
     * call and passed to the callback as the same instance each time.
     */
    lateinit var mBmAnim: Bitmap
    lateinit var mCanvasDraw: Canvas
    lateinit var mPaintOrigin: Paint
    lateinit var mPaintOriginBlur: Paint
    lateinit var mMatrixOrigin: Matrix
    /**
     * Sharp mirror strip, 4w by 2h. resetMatrixOrigin shifts it so that its centre unflipped tile
     * lands on mBmAnim.
     */
    lateinit var mBmScaleOrigin: Bitmap
    lateinit var mBmScaleOriginBlur: Bitmap

    /**
     * Does nothing when bitmapDraw is null. In that case every lateinit field except mMatrixOrigin
     * stays unset, and a later draw throws.
     */
    private fun createBitmap(it: ItemPhoto) {
        it.bitmapDraw?.apply {
            val bmInput = this

            // Create Bitmap Draw
            mBmAnim = Bitmap.createBitmap(
                this.width, this.height, Bitmap.Config.ARGB_8888
            )

            // Convert Bitmap :: X
            val mMatrixX =
                Matrix().apply {
                    // A negative x scale flips left to right. The matching y and xy matrices below
                    // flip vertically and both ways, and each copy keeps the photo's size.
                    preScale(-1F, +1F)
                }
            val mBmImTN5X = Bitmap.createBitmap(
                this, 0, 0,
                this.width, this.height, mMatrixX, false
            )

            // Convert Bitmap :: Y
            val mMatrixY =
                Matrix().apply {
                    preScale(+1F, -1F)
                }
            val mBmImTN5Y = Bitmap.createBitmap(
                this, 0, 0,
                this.width, this.height, mMatrixY, false
            )

            // Convert Bitmap :: X - Y
            val mMatrixXY =
                Matrix().apply {
                    preScale(-1F, -1F)
                }
            val mBmImTN5XY = Bitmap.createBitmap(
                this, 0, 0,
                this.width, this.height, mMatrixXY, false
            )

            // Create Bitmap Source Scale
            val mBmImTN5Scale = Bitmap.createBitmap(
                this.width * 4, this.height * 2,
                Bitmap.Config.ARGB_8888
            )

            // Canvas for Bitmap Source Scale
            Canvas(mBmImTN5Scale).apply {

                // draw top row: Y, XY, Y, Y, XY
                this.drawBitmap(mBmImTN5Y, -bmInput.width / 2f + (mDxMerge * 2), -bmInput.height / 2f + mDyMerge, null)
                // Columns sit on half-width offsets. For a 100 px photo they start near -50, 50,
                // 150, 250 and 350 on a 400 px canvas, so the outer two are cut in half and the
                // column at 150 is centred. The top row starts at y = -48, so only its lower half
                // is kept.
                this.drawBitmap(mBmImTN5XY, bmInput.width / 2f + mDxMerge, -bmInput.height / 2f + mDyMerge, null)
                this.drawBitmap(
                    mBmImTN5XY,
                    bmInput.width * 3f + bmInput.width / 2f - (mDxMerge * 2),
                    -bmInput.height / 2f + mDyMerge,
                    null
                )
                this.drawBitmap(
                    mBmImTN5Y,
                    bmInput.width * 2f + bmInput.width / 2f - mDxMerge,
                    -bmInput.height / 2f + mDyMerge,
                    null
                )
                this.drawBitmap(mBmImTN5Y, bmInput.width + bmInput.width / 2f, -bmInput.height / 2f + mDyMerge, null)

                // draw bottom row: Y, XY, Y, Y, XY
                this.drawBitmap(mBmImTN5Y, -bmInput.width / 2f + (mDxMerge * 2), bmInput.height * 1.5f - mDyMerge, null)
                // The bottom row starts at 1.5h - 2 (148 for h = 100) on a 2h canvas, so only its
                // upper half is kept. It is drawn before the middle row, so the middle row covers
                // the shared 2 px.
                this.drawBitmap(mBmImTN5XY, bmInput.width / 2f + mDxMerge, bmInput.height * 1.5f - mDyMerge, null)
                this.drawBitmap(
                    mBmImTN5XY,
                    bmInput.width * 3f + bmInput.width / 2f - (mDxMerge * 2),
                    bmInput.height * 1.5f - mDyMerge,
                    null
                )
                this.drawBitmap(
                    mBmImTN5Y,
                    bmInput.width * 2f + bmInput.width / 2f - mDxMerge,
                    bmInput.height * 1.5f - mDyMerge,
                    null
                )
                this.drawBitmap(
                    mBmImTN5Y,
                    bmInput.width + bmInput.width / 2f,
                    bmInput.height * 1.5f - mDyMerge,
                    null
                )

                // draw middle row: Origin, X, Origin, X, Origin
                this.drawBitmap(bmInput, -bmInput.width / 2f + (mDxMerge * 2), bmInput.height / 2f, null)
                this.drawBitmap(mBmImTN5X, bmInput.width / 2f + mDxMerge, bmInput.height / 2f, null)
                this.drawBitmap(
                    bmInput,
                    bmInput.width * 3f + bmInput.width / 2f - (mDxMerge * 2),
                    bmInput.height / 2f,
                    null
                )
                this.drawBitmap(
                    mBmImTN5X,
                    bmInput.width * 2f + bmInput.width / 2f - mDxMerge,
                    bmInput.height / 2f,
                    null
                )
                // Drawn last, so it covers the overlaps of both X neighbours. This is the tile at
                // (1.5w, 0.5h) that resetMatrixOrigin maps onto the output.
                this.drawBitmap(bmInput, bmInput.width + bmInput.width / 2f, bmInput.height / 2f, null)
            }

            // The sharp strip is kept as the base layer drawn every frame.
            mBmScaleOrigin = mBmImTN5Scale.copy(mBmImTN5Scale.config, true)

            val mBlurRadius = 10
            // Toolkit.blur returns a new bitmap and leaves mBmImTN5Scale as it was.
            val bmBlur = Toolkit.blur(mBmImTN5Scale, mBlurRadius)
            mBmScaleOriginBlur = bmBlur.copy(bmBlur.config, true)

            // Canvas for BaseBitmap
            mCanvasDraw = Canvas(mBmAnim)

            // Paint
            mPaintOrigin = Paint().apply {
                this.isFilterBitmap = true
            }
            mPaintOriginBlur = Paint().apply {
                // Overwritten in every frame by the fade value.
                this.alpha = 255
                this.isFilterBitmap = true
            }
        }
    }

    /**
     * Gives mMatrixOrigin only an identity value. resetMatrixOrigin sets the real translation
     * before each frame.
     */
    private fun initMatrix() {
        mMatrixOrigin = Matrix().apply {
            this.reset()
        }
    }

    /**
     * CLEAR mode wipes mBmAnim to transparent, so a frame outside the animation range comes out
     * empty.
     */
    fun clearCanvas(): Canvas =
        mCanvasDraw.apply {
            this.drawColor(Color.TRANSPARENT, PorterDuff.Mode.CLEAR)
        }

    override fun init(itemPhoto: ItemPhoto) {
        initMatrix()
        createBitmap(itemPhoto)
    }

    /**
     * Always calls onDrawSuccess with mBmAnim and alphaCurrent unchanged, even for frames outside
     * frameStart..frameStart+totalFrame, which yield a blank bitmap. The matrix argument is filled
     * with the caller's translate, scale and rotate but is not used for drawing here.
     */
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
        onDrawSuccess: (Bitmap?, Int) -> Unit,
    ) {
        // Reset
        resetMatrixOrigin()
        // mBmAnim still holds the previous frame, so it must be cleared before anything is drawn.
        clearCanvas()

        // Save Canvas
        mCanvasDraw.save()

        // Move BaseBitmap to CanvasDraw
        pointCurrent = TransformCombo.moveNone(mBmAnim, mCanvasDraw)

        // One percent of the duration in frames. For example, totalFrame 60 with frameStart 0
        // gives marks at 15, 30, 45 and 60. toInt truncates, so with totalFrame 3 the mark
        // frame_25 equals frameStart.
        val N_M = totalFrame / 100f
        val frame_50 = frameStart + (50 * N_M).toInt()
        val frame_25 = frameStart + (25 * N_M).toInt()
        val frame_75 = frameStart + (75 * N_M).toInt()
        val frame_100 = frameStart + totalFrame

        // The range is inclusive, so frameStart + totalFrame still draws.
        if (indexFrame in frameStart..frame_100) {
            // Animation
            val alphaBlurValue =
                if (indexFrame in frameStart..frame_25) {
                    // The blur fades out over the first quarter, stays off through the middle half
                    // and fades back in over the last quarter. A boundary frame such as frame_25
                    // takes the earlier branch because the checks run in order.
                    BaseCalculatorAnimation.getValueByRangeFrame(
                        indexFrame, frameStart, frame_25,
                        255F, 0F,
                        EasingInterpolator(Ease.EASE_OUT_EXPO)
                    )
                } else if (indexFrame in frame_25..frame_75) {
                    0F
                } else {
                    BaseCalculatorAnimation.getValueByRangeFrame(
                        indexFrame, frame_75, frame_100,
                        0F, 255F,
                        EasingInterpolator(Ease.EASE_OUT_EXPO)
                    )
                }


            // Value RotateZ For Scale
            val valueRotateZ =
                if (indexFrame in frameStart..frame_50) {
                    // The tilt goes from 75 degrees to 0 over the first half with a decelerating
                    // curve, then back to 75 with an accelerating one. The photo is upright only
                    // near frame_50.
                    BaseCalculatorAnimation.getValueByRangeFrame(
                        indexFrame, frameStart, frame_50,
                        75F, 0F,
                        EasingInterpolator(Ease.CUBIC_OUT)
                    )
                } else {
                    BaseCalculatorAnimation.getValueByRangeFrame(
                        indexFrame, frame_50, frame_100,
                        0F, 75F,
                        EasingInterpolator(Ease.CUBIC_IN)
                    )
                }

            //  Draw Blur // Rotate For Scale
            mPaintOriginBlur.alpha = alphaBlurValue.toInt()
            // This inner save confines the rotation, and the restore below drops it before the
            // matrix work.
            mCanvasDraw.save()

            // Rotate
            if (indexFrame in frameStart..frame_50) {
                // The pivot is the top centre while swinging in and the bottom centre while
                // swinging out. Positive degrees turn clockwise on an Android canvas. The pivot
                // uses the size of the bitmap argument, not of mBmAnim, and the mirrored tiles
                // fill the corners that the tilt exposes.
                mCanvasDraw.rotate(valueRotateZ, (bitmap.width / 2F), 0F)
            } else {
                mCanvasDraw.rotate(valueRotateZ, (bitmap.width / 2F), (bitmap.height).toFloat())
            }

            // Draw Origin
            mCanvasDraw.drawBitmap(
                mBmScaleOrigin, mMatrixOrigin, mPaintOrigin
            )

            // Draw Scale Blur
            if (alphaBlurValue > 0F) {
                // Drawn over the sharp strip with the same matrix, so at alpha 255 only the blur
                // shows. It is skipped at 0, when it would add nothing.
                mCanvasDraw.drawBitmap(
                    mBmScaleOriginBlur, mMatrixOrigin, mPaintOriginBlur
                )
            }

            // Restore
            mCanvasDraw.restore()
        }

        // Matrix for current position, scale and rotation
        matrix.setTranslate(valPointCurrent.x, valPointCurrent.y)
        // Overwrites the caller's matrix. Scale and rotation pivot on the centre of bitmap placed
        // at valPointCurrent, so point (10, 20) with a 100x50 bitmap gives a pivot of (60, 45).
        matrix.postScale(
            scaleXCurrent, scaleYCurrent,
            valPointCurrent.x + bitmap.width / 2F, valPointCurrent.y + bitmap.height / 2F
        )
        matrix.postRotate(
            rotateCurrent,
            valPointCurrent.x + bitmap.width / 2F, valPointCurrent.y + bitmap.height / 2F
        )

        // Restore
        mCanvasDraw.restore()

        // Callback
        onDrawSuccess.invoke(mBmAnim, alphaCurrent)
    }


    /**
     * Translating by (-1.5w, -0.5h) of mBmAnim's size, for example (-150, -50) at 100x100, puts
     * the strip's centre unflipped tile at the output's top-left. The mirrored tiles stay just
     * outside the frame until the rotation brings them into view.
     */
    fun resetMatrixOrigin(): Matrix =
        mMatrixOrigin.apply {
            this.reset()
            this.setTranslate(-mBmAnim.width * 1.5f, -mBmAnim.height / 2f)
        }

}
