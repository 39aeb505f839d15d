/*
 * Sets up the bitmaps, canvas, paint and matrix that a quarter-style photo transform draws with.
 * init creates the path and an identity matrix, then builds the bitmaps only when the item has a
 * bitmapDraw. clearCanvas and resetMatrixOrigin both need that bitmap step to have run first, or
 * their lateinit fields are unset.
 */
package g3.version2.photos.transform.object3d

import android.graphics.Bitmap
import android.graphics.Canvas
import android.graphics.Matrix
import android.graphics.Paint
import android.graphics.Path
import android.graphics.PorterDuff

import g3.version2.photos.ItemPhoto
import g3.version2.photos.transform.BaseObjectTransformPhoto

open class ObjectDataTransformQuarter : BaseObjectTransformPhoto() {

    lateinit var mBmAnim: Bitmap
    lateinit var mBmScaleOrigin: Bitmap
    lateinit var mCanvasDraw: Canvas
    lateinit var mMatrixOrigin: Matrix
    lateinit var mPaint: Paint

    fun clearCanvas(): Canvas {
        mCanvasDraw.drawColor(0, PorterDuff.Mode.CLEAR)
        return mCanvasDraw
    }

    protected open fun createBitmap(srcBmp: Bitmap) {
        // The frame keeps the source's full size, so the square crop is narrower or shorter than
        // the frame by the cropped margin.
        mBmAnim = Bitmap.createBitmap(srcBmp.width, srcBmp.height, Bitmap.Config.ARGB_8888)
        // Center-crop the source to a square
        val bmSquare = if (srcBmp.width >= srcBmp.height) {
            // Landscape or square source: for 800x600 the x offset is 400 - 300 = 100, which gives
            // a 600x600 crop.
            Bitmap.createBitmap(
                srcBmp, srcBmp.width / 2 - srcBmp.height / 2, 0,
                srcBmp.height, srcBmp.height
            )
        } else {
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
        // A read-only copy, kept as the untransformed square.
        mBmScaleOrigin = output.copy(output.config, false)
        mCanvasDraw = Canvas(mBmAnim)
        mPaint = Paint()
        mPaint.alpha = 255
        mPaint.isAntiAlias = true
    }

    override fun init(itemPhoto: ItemPhoto) {
        path = Path()
        initMatrix()
        itemPhoto.bitmapDraw?.let { createBitmap(it) }
    }

    protected open fun initMatrix() {
        mMatrixOrigin = Matrix()
        mMatrixOrigin.reset()
    }

    fun resetMatrixOrigin(): Matrix {
        mMatrixOrigin.reset()
        // Centers the square in the frame: an 800x600 frame with a 600x600 square gives a (100, 0)
        // translation.
        val with = (mBmAnim.width - mBmScaleOrigin.width) / 2f
        val height = (mBmAnim.height - mBmScaleOrigin.height) / 2f
        mMatrixOrigin.setTranslate(with, height)
        return mMatrixOrigin
    }

}
