package g3.version2.editor.customview.mask

import android.graphics.Bitmap
import android.graphics.Matrix
import android.graphics.PointF

/**
 * The mask shape MaskView moves, scales and turns: a bitmap of the mask's size and the matrix that
 * places it on the view. The source points are the bitmap's corners (0..7), its centre (8, 9), the
 * height handle at the top centre (10, 11), the width handle at the right centre (12, 13) and the
 * size handle at the bottom-right corner (14, 15); MaskView maps them into the destination points
 * on every draw.
 */
class StickerMaskView(private var bitmap: Bitmap, private var width: Int, private var height: Int) {

    private val mMatrix = Matrix()
    private var mapPointsSrc = FloatArray(16)
    private val mapPointsDst = FloatArray(16)

    init {
        initPoints()
    }

    private fun initPoints() {
        val w = width.toFloat()
        val h = height.toFloat()
        mapPointsSrc = floatArrayOf(
            0f, 0f,
            w, 0f,
            w, h,
            0f, h,
            w / 2f, h / 2f,
            w / 2f, 0f,
            w, h / 2f,
            w, h
        )
        mMatrix.mapPoints(mapPointsDst, mapPointsSrc)
    }

    fun getmMatrix(): Matrix = mMatrix

    fun getBitmap(): Bitmap = bitmap

    fun getMapPointsSrc(): FloatArray = mapPointsSrc

    fun getMapPointsDst(): FloatArray = mapPointsDst

    /**
     * Swaps in a resized mask; the matrix is kept, so the mask stays where it was placed.
     */
    fun changeSticker(bitmap: Bitmap, width: Int, height: Int) {
        this.bitmap = bitmap
        this.width = width
        this.height = height
        initPoints()
    }

    /**
     * Writes the bitmap's centre, mapped through the matrix, into dst; src and mapped are scratch
     * arrays of two values.
     */
    fun getMappedCenterPoint(dst: PointF, mapped: FloatArray, src: FloatArray) {
        src[0] = width / 2f
        src[1] = height / 2f
        mMatrix.mapPoints(mapped, src)
        dst.set(mapped[0], mapped[1])
    }
}
