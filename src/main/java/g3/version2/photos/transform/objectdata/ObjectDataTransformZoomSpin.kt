/*
 * Sets up the state for a zoom-spin photo transform: a blank work bitmap and canvas, a mutable
 * copy of the source, and a zoom-blurred copy rendered through GPUImage. init builds the matrix
 * first. When the item has bitmapDraw, it creates the GPUImage and filter before the bitmaps,
 * since the blur step dereferences gpuImage. The creation steps are open to subclasses.
 */
package g3.version2.photos.transform.objectdata

import android.graphics.Bitmap
import android.graphics.Canvas
import android.graphics.Color
import android.graphics.Matrix
import android.graphics.Paint
import android.graphics.Path
import android.graphics.PorterDuff

import g3.version2.photos.ItemPhoto
import g3.version2.photos.transform.BaseObjectTransformPhoto

import jp.co.cyberagent.android.gpuimage.GPUImage
import jp.co.cyberagent.android.gpuimage.filter.GPUImageZoomBlurFilter

open class ObjectDataTransformZoomSpin() : BaseObjectTransformPhoto() {

    lateinit var mCanvasDraw: Canvas
    lateinit var mBmAnim: Bitmap
    lateinit var mBmScaleOrigin: Bitmap
    lateinit var mBmScaleOriginBlur: Bitmap
    lateinit var mPaint: Paint
    var gpuImage: GPUImage? = null
    var zoomBlurFilter: GPUImageZoomBlurFilter? = null
    lateinit var mMatrixOrigin: Matrix
    fun clearCanvas(): Canvas {
        mCanvasDraw.drawColor(Color.TRANSPARENT, PorterDuff.Mode.CLEAR)
        return mCanvasDraw
    }

    protected open fun createBitmap(bmInput: Bitmap) {
        mBmAnim = Bitmap.createBitmap(bmInput.width, bmInput.height, Bitmap.Config.ARGB_8888)
        // Draws the source at the origin into a fresh ARGB bitmap of equal size, then keeps a
        // mutable copy of it as mBmScaleOrigin.
        val mBmOScale = Bitmap.createBitmap(bmInput.width, bmInput.height, Bitmap.Config.ARGB_8888)
        Canvas(mBmOScale).drawBitmap(bmInput, 0f, 0f, null)
        mBmScaleOrigin = mBmOScale.copy(mBmOScale.config, true)
        // If the filter yields null, mBmScaleOriginBlur stays unassigned and reading it later
        // throws.
        getBitmap(BLUR_VALUE, bmInput)?.let { bmRadialBlur ->
            mBmScaleOriginBlur = bmRadialBlur.copy(bmRadialBlur.config, true)
        }
        mCanvasDraw = Canvas(mBmAnim)
        mPaint = Paint()
        mPaint.alpha = 255
        mPaint.isAntiAlias = true
    }

    /**
     * Sets the blur size, loads the bitmap, renders, and returns the filtered result. It throws if
     * initGpu has not run, because gpuImage is then null.
     */
    protected open fun getBitmap(blur: Float, bitmap: Bitmap): Bitmap? {
        zoomBlurFilter?.setBlurSize(blur)
        gpuImage?.setImage(bitmap)
        gpuImage?.setFilter(zoomBlurFilter)
        gpuImage?.requestRender()
        return gpuImage!!.bitmapWithFilterApplied
    }

    override fun init(itemPhoto: ItemPhoto) {
        initMatrix()
        itemPhoto.bitmapDraw?.let {

            initGpu(itemPhoto)
            createBitmap(it)
        }
        // Runs even when bitmapDraw is null, so path and bitmap9 are always set.
        path = Path()
        bitmap9 = makeBitmap9(itemPhoto)
    }

    protected open fun initGpu(itemPhoto: ItemPhoto) {
        gpuImage = GPUImage(itemPhoto.mainEditorActivity)
        zoomBlurFilter = GPUImageZoomBlurFilter()
    }

    protected open fun initMatrix() {
        mMatrixOrigin = Matrix()
        mMatrixOrigin.reset()
    }

    fun resetMatrixOrigin(): Matrix {
        mMatrixOrigin.reset()
        mMatrixOrigin.setTranslate(0f, 0f)
        return mMatrixOrigin
    }
    var bitmap9: Bitmap? = null
    companion object{
        /**
         * Blur size given to the zoom blur filter when the blurred copy is made.
         */
        const val BLUR_VALUE = 3f
    }
}
