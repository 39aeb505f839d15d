/*
 * Holds the state that a Camera-based photo transform draws with: an angle in degrees, a Camera,
 * two reusable points, a frame bitmap with its canvas and paint, and a centered square crop of the
 * source. init resets both points to the origin, creates the Camera and an identity matrix, and
 * builds the bitmaps only when the item has a bitmapDraw. clearCanvas, resetMatrixOrigin and any
 * drawing through mCanvasDraw depend on that bitmap step having run.
 */
package g3.version2.photos.transform.object3d

import android.graphics.Bitmap
import android.graphics.Camera
import android.graphics.Canvas
import android.graphics.Matrix
import android.graphics.Paint
import android.graphics.Path
import android.graphics.PointF
import android.graphics.PorterDuff

import g3.version2.photos.ItemPhoto
import g3.version2.photos.transform.BaseObjectTransformPhoto

open class ObjectDataTransformWiltzer : BaseObjectTransformPhoto() {

    /**
     * Starts at 30; it is a public var, so callers may replace it.
     */
    var degrees = 30f
    lateinit var mBmAnim: Bitmap
    lateinit var mBmScaleOrigin: Bitmap
    lateinit var mCamera: Camera
    lateinit var mCanvasDraw: Canvas
    lateinit var mMatrixOrigin: Matrix
    lateinit var mPaint: Paint
    /**
     * Each point is created once and then changed in place by makePointStart or makePointEnd.
     */
    private var pointEnd: PointF? = null
    private var pointStart: PointF? = null

    private fun makePoint() {
        makePointStart(0f, 0f)
        makePointEnd(0f, 0f)
    }

    fun clearCanvas(): Canvas {
        mCanvasDraw.drawColor(0, PorterDuff.Mode.CLEAR)
        return mCanvasDraw
    }

    protected open fun createBitmap(srcBmp: Bitmap) {
        mBmAnim = Bitmap.createBitmap(srcBmp.width, srcBmp.height, Bitmap.Config.ARGB_8888)
        // Center-crop the source to a square
        val bmSquare = if (srcBmp.width >= srcBmp.height) {
            Bitmap.createBitmap(
                srcBmp, srcBmp.width / 2 - srcBmp.height / 2, 0,
                srcBmp.height, srcBmp.height
            )
        } else {
            // Portrait source: for 600x800 the y offset is 400 - 300 = 100, which crops a 600x600
            // square.
            Bitmap.createBitmap(
                srcBmp, 0, srcBmp.height / 2 - srcBmp.width / 2,
                srcBmp.width, srcBmp.width
            )
        }
        val output: Bitmap = Bitmap.createBitmap(
            bmSquare.width, bmSquare.height,
            Bitmap.Config.ARGB_8888
        )
        val canvas = Canvas(output)
        if (bmSquare != null) {
            canvas.drawBitmap(bmSquare, 0f, 0f, null)
        }
        mBmScaleOrigin = output.copy(output.config, false)
        // Everything drawn through mCanvasDraw lands in mBmAnim, and clearCanvas wipes that bitmap
        // to transparent.
        mCanvasDraw = Canvas(mBmAnim)
        mPaint = Paint()
        mPaint.alpha = 255
        mPaint.isAntiAlias = true
    }

    override fun init(itemPhoto: ItemPhoto) {
        path = Path()
        mCamera = Camera()
        makePoint()
        initMatrix()
        itemPhoto.bitmapDraw?.let { createBitmap(it) }
    }

    protected open fun initMatrix() {
        mMatrixOrigin = Matrix()
        mMatrixOrigin.reset()
    }

    /**
     * Returns the same PointF on every call after the first, so a reference a caller keeps will
     * change when this is called again.
     */
    fun makePointEnd(pX: Float, pY: Float): PointF {
        if (pointEnd == null) {
            pointEnd = PointF(pX, pY)
        } else {
            pointEnd!!.x = pX
            pointEnd!!.y = pY
        }
        return pointEnd!!
    }

    /**
     * Works the same way as makePointEnd, but for the start point.
     */
    fun makePointStart(pX: Float, pY: Float): PointF {
        if (pointStart == null) {
            pointStart = PointF(pX, pY)
        } else {
            pointStart!!.x = pX
            pointStart!!.y = pY
        }
        return pointStart!!
    }

    fun resetMatrixOrigin(): Matrix {
        mMatrixOrigin.reset()
        // For a 600x800 frame and a 600x600 square this gives a (0, 100) translation, centering
        // the square vertically.
        val with = (mBmAnim.width - mBmScaleOrigin.width) / 2f
        val height = (mBmAnim.height - mBmScaleOrigin.height) / 2f
        mMatrixOrigin.setTranslate(with, height)
        return mMatrixOrigin
    }

}
