/*
 * Builds the drawing state for a flip-style photo transform. It holds a full-size transparent
 * output bitmap with its canvas, an immutable centered square copy of the photo, an opaque
 * anti-aliased paint, a Camera and a matrix. init must run first and needs a non-null bitmapDraw;
 * otherwise the lateinit bitmaps stay unset and resetMatrixOrigin throws.
 */
package g3.version2.photos.transform.object3d

import android.graphics.Bitmap
import android.graphics.Camera
import android.graphics.Canvas
import android.graphics.Color
import android.graphics.Matrix
import android.graphics.Paint
import android.graphics.Path
import android.graphics.PorterDuff

import g3.version2.photos.ItemPhoto
import g3.version2.photos.transform.BaseObjectTransformPhoto

open class ObjectDataTransformFlip1 : BaseObjectTransformPhoto() {
    var degrees: Float = 70f
    lateinit var mCamera: Camera
    lateinit var mBmAnim: Bitmap
    lateinit var mCanvasDraw: Canvas
    lateinit var mPaint: Paint
    lateinit var mMatrixOrigin: Matrix
    lateinit var mBmScaleOrigin: Bitmap


    fun clearCanvas(): Canvas {
        mCanvasDraw.drawColor(Color.TRANSPARENT, PorterDuff.Mode.CLEAR)
        return mCanvasDraw
    }

    override fun init(itemPhoto: ItemPhoto) {
        setPath(Path())
        mCamera = Camera()
        initMatrix()
        itemPhoto.bitmapDraw?.let { createBitmap(it) }
    }

    protected open fun initMatrix() {
        mMatrixOrigin = Matrix()
        mMatrixOrigin.reset()
    }

    fun resetMatrixOrigin(): Matrix {
        mMatrixOrigin.reset()
        // These offsets center the square in mBmAnim. For 1920x1080, translateX = (1920-1080)/2 =
        // 420 and translateY = 0.
        val translateX = (mBmAnim.width.toFloat() - mBmScaleOrigin.width) / 2f
        val translateY = (mBmAnim.height.toFloat() - mBmScaleOrigin.height) / 2f
        mMatrixOrigin.setTranslate(translateX, translateY)
        return mMatrixOrigin
    }

    protected open fun createBitmap(srcBmp: Bitmap) {

        mBmAnim = Bitmap.createBitmap(srcBmp.width, srcBmp.height, Bitmap.Config.ARGB_8888)

        // Same centered square crop as the angle transform, with the side equal to the shorter
        // photo dimension.
        val firstScale: Bitmap = if (srcBmp.width >= srcBmp.height) {
            Bitmap.createBitmap(
                srcBmp,
                (srcBmp.width / 2) - (srcBmp.height / 2),
                0,
                srcBmp.height,
                srcBmp.height,
            )
        } else {
            Bitmap.createBitmap(
                srcBmp,
                0,
                (srcBmp.height / 2) - (srcBmp.width / 2),
                srcBmp.width,
                srcBmp.width
            )
        }

        //create alpha for current bitmap
        val copyBitmap = Bitmap.createBitmap(firstScale.width, firstScale.height, Bitmap.Config.ARGB_8888)
        // Redrawing the crop into a new ARGB_8888 bitmap gives mBmScaleOrigin an alpha channel,
        // whatever the source config.
        val canvas = Canvas(copyBitmap)
        if (firstScale != null) {
            canvas.drawBitmap(firstScale, 0f, 0f, null)
        }
        //update
        mBmScaleOrigin = copyBitmap.copy(copyBitmap.config, false)
        mCanvasDraw = Canvas(mBmAnim)
        mPaint = Paint()

        // An alpha of 255 draws fully opaque.
        mPaint.alpha = 255
        mPaint.isAntiAlias = true

    }
}
