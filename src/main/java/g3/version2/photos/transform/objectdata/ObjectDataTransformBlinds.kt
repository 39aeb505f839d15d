/*
 * Renders a blinds-style transition for one photo, one frame at a time. init builds a double-size
 * mosaic with the photo in the centre and mirrored copies on its four sides. onDrawBitmap then
 * draws that mosaic into a reusable photo-size bitmap, zooming it down from 1.7x, turning it up to
 * 90 degrees near the end, and covering it with growing black strips. The lateinit bitmaps,
 * canvas, matrix and paint are only assigned by init, so init has to run before onDrawBitmap or
 * clearCanvas. Each frame overwrites the same mBmAnim, which is handed to the callback together
 * with the alpha.
 */
package g3.version2.photos.transform.objectdata

import android.graphics.Bitmap
import android.graphics.Canvas
import android.graphics.Color
import android.graphics.Matrix
import android.graphics.Paint
import android.graphics.PointF
import android.graphics.PorterDuff
import android.graphics.Rect

import g3.version2.photos.ItemPhoto
import g3.version2.photos.transform.BaseCalculatorAnimation
import g3.version2.photos.transform.BaseObjectTransformPhoto
import g3.version2.photos.transform.TransformCombo
import g3.videoeditor.ease.Ease
import g3.videoeditor.ease.EasingInterpolator

class ObjectDataTransformBlinds : BaseObjectTransformPhoto() {
    lateinit var mBmAnim: Bitmap
    lateinit var mBmScaleOrigin: Bitmap
    lateinit var mCanvasDraw: Canvas
    lateinit var mMatrixOrigin: Matrix
    /**
     * Each mirrored tile is pulled 2 px toward the centre, so it overlaps the photo's edge instead
     * of leaving a seam.
     */
    val mDxMerge: Float = 2f
    val mDyMerge: Float = 2f

    lateinit var mPaintOrigin: Paint
    var mPaint: Paint = Paint()

    private  fun createBitmap(it: ItemPhoto) {
        val bitmap = it.getBitmapDraw() ?: return
        mBmAnim = Bitmap.createBitmap(
                bitmap.width,
                bitmap.height,
                Bitmap.Config.ARGB_8888
        )
        mPaint.setColor(Color.BLACK)
        mPaint.setAntiAlias(true)

        // let's flip horizontal our bitmap
        val mSrcMap = Matrix()
        mSrcMap?.preScale(-1f, 1f)
        val mBmFlipH = Bitmap.createBitmap(bitmap, 0, 0, bitmap.getWidth(), bitmap.getHeight(), mSrcMap, false)

        // let's flip vertical our bitmap
        val mSrcMapV = Matrix()
        mSrcMapV.preScale(1f, -1f)
        val mBmFlipV = Bitmap.createBitmap(bitmap, 0, 0, bitmap.getWidth(), bitmap.getHeight(), mSrcMapV, false)
        // The mosaic is 2W x 2H with the photo at (W/2, H/2). Flipped copies sit above, below,
        // left and right of it, and the four corners stay transparent.
        val mBmMerge = Bitmap.createBitmap(
                bitmap.getWidth() * 2,
                bitmap.getHeight() * 2,
                Bitmap.Config.ARGB_8888
        )
        val canvas = Canvas(mBmMerge)
        canvas?.drawBitmap(mBmFlipV, bitmap.getWidth() / 2f, -bitmap.getHeight() / 2f + mDyMerge, null)
        canvas?.drawBitmap(mBmFlipV, bitmap.getWidth() / 2f, bitmap.getHeight() * 1.5f - mDyMerge, null)
        canvas?.drawBitmap(mBmFlipH, -bitmap.getWidth() / 2f + mDxMerge, bitmap.getHeight() / 2f, null)
        canvas?.drawBitmap(mBmFlipH, bitmap.getWidth() * 1.5f - mDxMerge, bitmap.getHeight() / 2f, null)
        canvas?.drawBitmap(bitmap, bitmap.getWidth() / 2f, bitmap.getHeight() / 2f, null)
        // Takes a mutable copy of the finished mosaic, which is drawn as the source on every
        // frame.
        mBmScaleOrigin = mBmMerge.copy(mBmMerge.getConfig(), true)
        mCanvasDraw = Canvas(mBmAnim)
        mPaintOrigin = Paint()
        mPaintOrigin?.setFilterBitmap(true)
    }

    private fun initMatrix() {
        mMatrixOrigin = Matrix()
        mMatrixOrigin?.reset()
    }

    override fun init(itemPhoto: ItemPhoto) {
        initMatrix()
        createBitmap(itemPhoto)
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
            onDrawSuccess: (Bitmap, Int) -> Unit
    ) {

        resetMatrixOrigin()
        clearCanvas()
        mCanvasDraw?.save()
        setPointCurrent(TransformCombo.moveNone(mBmAnim, mCanvasDraw))

        val percent: Int = 50
        // Worked example with totalFrame = 100 and frameStart = 0: frameScale = 1 and
        // frameScaleStart = 50. frameRotateStart = 35 and frameEnd = 100. The zoom runs over
        // frames 0..50 and the rotation over 35..100, so the two overlap on 35..50.
        val frameScale: Float = (totalFrame * 1f) / 100f
        val addFrameScale = (percent * frameScale).toInt()
        // last frame of the zoom-in scale
        val frameScaleStart: Int = frameStart + addFrameScale

        val subFrameScale = (15 * frameScale).toInt()
        val frameRotateStart: Int = frameScaleStart - subFrameScale

        val frameEnd: Int = frameStart + totalFrame

        // normal
        var scale = 1f
        var rotate = 0f

        // For a frame outside the range, nothing is drawn after the clear, so the callback gets a
        // transparent bitmap.
        if (indexFrame in frameStart..frameEnd) {
            if (indexFrame in frameStart..frameScaleStart) {
                scale = BaseCalculatorAnimation.getValueByRangeFrame(
                        indexFrame,
                        frameStart,
                        frameScaleStart,
                        1.7f,
                        1f,
                        EasingInterpolator(Ease.CIRC_OUT)
                )
            }

            if(indexFrame in frameRotateStart..frameEnd) {
                rotate = BaseCalculatorAnimation.getValueByRangeFrame(
                        indexFrame,
                        frameRotateStart,
                        frameEnd,
                        0f,
                        90f,
                        EasingInterpolator(Ease.QUART_IN)
                )
            }

            mCanvasDraw.save()
            if (indexFrame in frameStart..frameScaleStart) {
                // Scaling about the centre from 1.7 down to 1 shows the mosaic's mirrored borders
                // until the scale reaches 1.
                mCanvasDraw.scale(
                        scale,
                        scale,
                        bitmap.getWidth() / 2f,
                        bitmap.getHeight() / 2f)
            }

            if(indexFrame in frameRotateStart..frameEnd) {
                mCanvasDraw.rotate(rotate, bitmap.getWidth() / 2f, bitmap.getHeight() / 2f)
            }

            // resetMatrixOrigin shifts the mosaic by (-W/2, -H/2), which puts the centred photo
            // exactly over mBmAnim. The mirrored borders lie off-canvas until rotation or scaling
            // brings them into view.
            mCanvasDraw.drawBitmap(mBmScaleOrigin, mMatrixOrigin, mPaintOrigin)

            if(indexFrame in frameRotateStart..frameEnd) {
                // Strip pitch is 8 + H/4. For H = 400 the pitch is 108, so strips end at y = 108,
                // 216, ... 540. Each strip grows upward by t from 0 to 108, which leaves the bands
                // fully black down to 540 at the last frame.
                val scaleBitmap = 8f + bitmap.getHeight() / 4f
                val t = 0f + BaseCalculatorAnimation.getValueByRangeFrame(
                        indexFrame,
                        frameRotateStart,
                        frameEnd,
                        0f,
                        scaleBitmap,
                        EasingInterpolator(Ease.QUART_IN)
                )

                // blind strips growing upward from each band edge
                for( i in (1..5)) {
                    val y: Int = (scaleBitmap * i).toInt()
                    // The strip is drawn inside the rotated canvas, so it turns with the image. It
                    // spans x from -W/2 to 2W so that it stays wide enough while rotated.
                    val r: Rect = Rect(
                            (-mBmAnim.getWidth() / 2f).toInt(),
                            y - t.toInt(),
                            mBmScaleOrigin.width,
                            y)
                    mCanvasDraw.drawRect(r, mPaint)
                }
            }
            // Undoes the scale and rotation taken at the inner save.
            mCanvasDraw.restore()
        }

        // scale rotate
        val x = valPointCurrent.x
        val y = valPointCurrent.y
        // The pivot is the centre of the bitmap once it has been placed at valPointCurrent, so the
        // caller's scale and rotation act about the bitmap's own middle.
        val px = x + bitmap.width * 0.5f
        val py = y + bitmap.height * 0.5f
        // setTranslate replaces whatever the caller's matrix held. The scale and rotation are then
        // applied after the move.
        matrix.setTranslate(x, y)
        matrix.postScale(scaleXCurrent, scaleYCurrent, px, py)
        matrix.postRotate(rotateCurrent, px, py)
        // Matches the outer save taken before the frame was drawn.
        mCanvasDraw?.restore()
        onDrawSuccess.invoke(mBmAnim, alphaCurrent)
    }

    fun clearCanvas(): Canvas {
        // CLEAR mode wipes every pixel to transparent, so nothing from the previous frame survives
        // in the reused bitmap.
        mCanvasDraw?.drawColor(Color.TRANSPARENT, PorterDuff.Mode.CLEAR)
        return mCanvasDraw
    }

    fun resetMatrixOrigin(): Matrix {
        mMatrixOrigin?.reset()
        // The mosaic is twice the size of mBmAnim, so moving it back by half of mBmAnim's size
        // lines the centred photo up with the output.
        mMatrixOrigin?.setTranslate(-mBmAnim.getWidth() * 0.5f, -mBmAnim.getHeight() / 2f)
        return mMatrixOrigin
    }

}
