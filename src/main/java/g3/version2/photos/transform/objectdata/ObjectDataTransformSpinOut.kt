/*
 * Renders a two-phase spin-out animation of a photo into one reusable output bitmap, mBmAnim. init
 * builds a padded copy of the photo ringed by mirrored tiles and a 26×26 grid of mesh points.
 * onDrawBitmap then clears the output each frame. In the first half of the frame range it draws
 * the padded image rotated about the center. In the second half, warp pulls the mesh points toward
 * the center and drawBitmapMesh draws the result. init must run first, with a non-null bitmapDraw,
 * because every lateinit field is set there.
 */
package g3.version2.photos.transform.objectdata

import android.graphics.Bitmap
import android.graphics.Canvas
import android.graphics.Color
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
import kotlin.math.sqrt

class ObjectDataTransformSpinOut : BaseObjectTransformPhoto() {
    val mDxMerge = 2f
    val mDyMerge = 2f
    var mDefaultPull = 1000f
    var mMaxPull: Float = 0f

    lateinit var mCanvasDraw: Canvas
    lateinit var mPaintOrigin: Paint
    lateinit var mMatrixOrigin: Matrix
    lateinit var mBmAnim: Bitmap
    lateinit var mBmScaleOrigin: Bitmap

    private val WIDTH = 25
    private val HEIGHT = 25
    /**
     * 26×26 = 676 grid points, so verts and origs each hold 1352 floats as interleaved x,y pairs.
     */
    private val COUNT = (WIDTH + 1) * (HEIGHT + 1)
    private val verts = FloatArray(COUNT * 2)
    private val origs = FloatArray(COUNT * 2)

    private fun createBitmap(itemPhoto: ItemPhoto) {
        val bmInput = itemPhoto.bitmapDraw ?: return
        mBmAnim = Bitmap.createBitmap(
            bmInput.width,
            bmInput.height,
            Bitmap.Config.ARGB_8888
        )
        val xMatrix = Matrix()
        xMatrix.preScale(-1f, 1f)
        val hBm = Bitmap.createBitmap(bmInput, 0, 0, bmInput.width, bmInput.height, xMatrix, false)

        val yMatrix = Matrix()
        yMatrix.preScale(1f, -1f)
        val vBm = Bitmap.createBitmap(bmInput, 0, 0, bmInput.width, bmInput.height, yMatrix, false)

        val xyMatrix = Matrix()
        xyMatrix.preScale(-1f, -1f)
        val ddBm = Bitmap.createBitmap(bmInput, 0, 0, bmInput.width, bmInput.height, xyMatrix, false)

        val desWidth = bmInput.width / 2f
        val desHeight = bmInput.height / 2f

        // Doubles each dimension: a 400×300 input gives an 800×600 canvas, with the original
        // placed at (200,150).
        val width = desWidth + bmInput.width + desWidth
        val height = desHeight + bmInput.height + desHeight
        val nBm = Bitmap.createBitmap(
            width.toInt(), height.toInt(),
            Bitmap.Config.ARGB_8888
        )
        val canvas = Canvas(nBm)

        // Surround the original with mirrored copies so the mesh warp has edge content to pull in
        val left = (width - bmInput.width) / 2f
        val top = (height - bmInput.height) / 2f
        // Each mirrored tile is shifted 2px toward the original so it overlaps it: the left tile
        // starts at 200-400+2 = -198 and ends at 202, leaving no transparent seam.
        canvas.drawBitmap(hBm, desWidth - hBm.width + mDxMerge, top, null)
        canvas.drawBitmap(hBm, left + bmInput.width - mDxMerge, top, null)
        canvas.drawBitmap(vBm, left, desHeight - vBm.height + mDyMerge, null)
        canvas.drawBitmap(vBm, left, top + bmInput.height - mDxMerge, null)
        canvas.drawBitmap(ddBm, desWidth - hBm.width + mDxMerge, desHeight - vBm.height + mDyMerge, null)
        canvas.drawBitmap(ddBm, desWidth - hBm.width + mDxMerge, top + bmInput.height - mDxMerge, null)
        canvas.drawBitmap(ddBm, left + bmInput.width - mDxMerge, desHeight - vBm.height + mDyMerge, null)
        canvas.drawBitmap(ddBm, left + bmInput.width - mDxMerge, top + bmInput.height - mDxMerge, null)
        // Drawn last, so the original covers the 2px strips where the mirrored tiles overlap it.
        canvas.drawBitmap(bmInput, left, top, null)
        mBmScaleOrigin = nBm.copy(nBm.config, true)


        mCanvasDraw = Canvas(mBmAnim)


        val bitmapHeight = mBmScaleOrigin.height.toFloat()
        val bitmapWidth = mBmScaleOrigin.width.toFloat()
        // End value of the pull ramp; for the 800×600 example it is 480000.
        mMaxPull = bitmapWidth * bitmapHeight

        var index = 0
        var y = 0
        while (y <= HEIGHT) {
            // Rows are spaced evenly across the padded bitmap, for example 600/25 = 24px apart.
            val fy = bitmapHeight * y / HEIGHT
            var x = 0
            while (x <= WIDTH) {
                val fx = bitmapWidth * x / WIDTH
                verts[index * 2 + 0] = fx
                origs[index * 2 + 0] = fx
                verts[index * 2 + 1] = fy
                origs[index * 2 + 1] = fy
                index += 1
                x += 1
            }
            y += 1
        }

        mPaintOrigin = Paint()
        mPaintOrigin.isFilterBitmap = true
    }

    private fun initMatrix() {
        mMatrixOrigin = Matrix()
        mMatrixOrigin.reset()
    }

    /**
     * Moves each mesh point from its rest position toward (cx, cy). The step advances by 2 because
     * the arrays hold x,y pairs.
     */
    private fun warp(cx: Float, cy: Float, variability: Float) {
        var i = 0
        while (i < COUNT * 2) {
            val dx = cx - origs[i + 0]
            val dy = cy - origs[i + 1]
            val di = dx * dx + dy * dy

            val distance: Float = sqrt(di)

            // This equals 10·variability/d³. With variability 1000 and d = 100, value = 0.01, so
            // the point moves 1% of the way to the center. A point at d = 0 gives an infinite
            // value and snaps to the center.
            val value = variability / (di * (distance / 10f))

            // Points whose factor reaches 1 are pinned to the center instead of overshooting past
            // it. With variability 480000, every point within about 168px collapses.
            if (value >= 1f) {
                verts[i + 0] = cx
                verts[i + 1] = cy
            } else {
                verts[i + 0] = origs[i + 0] + dx * value
                verts[i + 1] = origs[i + 1] + dy * value
            }
            i += 2
        }
    }

    fun clearCanvas(): Canvas {
        // CLEAR mode wipes the reused bitmap to transparent so the previous frame does not show
        // through.
        mCanvasDraw.drawColor(Color.TRANSPARENT, PorterDuff.Mode.CLEAR)
        return mCanvasDraw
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
        onDrawSuccess: (bitmap: Bitmap, alphaCurrent: Int) -> Unit
    ) {
        clearCanvas()
        mCanvasDraw.save()
        pointCurrent = TransformCombo.moveNone(mBmAnim, mCanvasDraw)
        // This is the midpoint of the range, 50% of totalFrame. With totalFrame 40 and frameStart
        // 10, frames 10–30 rotate and frames 31–50 warp.
        val endFrameOneQuarterTime = (totalFrame / 100f * 50).toInt() + frameStart
        val endFrame = totalFrame + frameStart
        if (indexFrame in frameStart..endFrame) {
            mCanvasDraw.save()
            if (indexFrame in frameStart..endFrameOneQuarterTime) {
                // Shifts the doubled bitmap by half the output size so the original photo lines up
                // with mBmAnim and the mirrored border spills outside it.
                resetMatrixOrigin1()
                val angle = BaseCalculatorAnimation.getValueByRangeFrame(
                    indexFrame,
                    frameStart,
                    endFrameOneQuarterTime,
                    75f,
                    0f,
                    EasingInterpolator(Ease.CUBIC_OUT)
                )
                // The angle eases from 75° down to 0° around the output center.
                mCanvasDraw.rotate(angle, mBmAnim.width / 2f, mBmAnim.height / 2f)
                mCanvasDraw.drawBitmap(mBmScaleOrigin, mMatrixOrigin, mPaintOrigin)
            } else {
                resetMatrixOrigin2()
                // Does for the mesh, which is drawn without a matrix, the same alignment that the
                // matrix does in the first phase.
                mCanvasDraw.translate(
                    mBmAnim.width / -2f,
                    mBmAnim.height / -2f
                )
                // The pull grows from 1000 to mMaxPull with cubic-in easing, so the collapse
                // speeds up toward the end.
                val valueW = BaseCalculatorAnimation.getValueByRangeFrame(
                        indexFrame,
                        endFrameOneQuarterTime,
                        endFrame,
                        mDefaultPull,
                        mMaxPull,
                        EasingInterpolator(Ease.CUBIC_IN)
                    )
                // After the translate, the padded image's center maps onto the output's center.
                warp(mBmScaleOrigin.width / 2f, mBmScaleOrigin.height / 2f, valueW)
                mCanvasDraw.drawBitmapMesh(
                    mBmScaleOrigin, WIDTH, HEIGHT, verts, 0, null, 0, mPaintOrigin
                )
            }
            mCanvasDraw.restore()
        }
        // Fills the caller's matrix with the placement, then scales and rotates about the bitmap's
        // center.
        matrix.setTranslate(valPointCurrent.x, valPointCurrent.y)
        val centerX = valPointCurrent.x + bitmap.width / 2f
        val centerY = valPointCurrent.y + bitmap.height / 2f
        matrix.postScale(scaleXCurrent, scaleYCurrent, centerX, centerY)
        matrix.postRotate(rotateCurrent, centerX, centerY)
        // Balances the save made before the phase drawing began.
        mCanvasDraw.restore()
        onDrawSuccess.invoke(mBmAnim, alphaCurrent)
    }


    fun resetMatrixOrigin1(): Matrix {
        mMatrixOrigin.reset()
        mMatrixOrigin.setTranslate(-mBmAnim.width / 2f, -mBmAnim.height / 2f)
        return mMatrixOrigin
    }

    fun resetMatrixOrigin2(): Matrix {
        mMatrixOrigin.reset()
        mMatrixOrigin.setTranslate(0f, 0f)
        return mMatrixOrigin
    }


}
