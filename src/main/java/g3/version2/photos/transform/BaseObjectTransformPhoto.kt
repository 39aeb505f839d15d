/*
 * Base class for photo transforms. Subclasses are set up through init, and this base supplies
 * helpers to clear a canvas, find a centred draw position and build a mirrored 3×3 tiling of a
 * photo's bitmapDraw on a canvas sized from Video.widthHeightVideo. moveNone stores its result in
 * pointCurrent, and path1 hands out the shared path after resetting it, so subclasses read and
 * replace both through the protected accessors.
 */
package g3.version2.photos.transform

import android.graphics.Bitmap
import android.graphics.Canvas
import android.graphics.Color
import android.graphics.Matrix
import android.graphics.Paint
import android.graphics.Path
import android.graphics.PointF
import android.graphics.PorterDuff

import g3.version2.photos.ItemPhoto
import g3.videoeditor.Video
import g3.videoeditor.sticker.ItemSticker

abstract class BaseObjectTransformPhoto {

    /**
     * Shared drawing path, exposed as a JVM field and through getPath/setPath; every read of path1
     * clears its contours.
     */
    @JvmField
    protected var path: Path? = null
    /**
     * Last position computed by moveNone, unless a subclass replaces it through setPointCurrent.
     */
    @JvmField
    protected var pointCurrent: PointF? = null
    var canvasAnim: Canvas?=null

    /**
     * The parameter shadows the canvasAnim property. CLEAR mode sets every pixel, alpha included,
     * to zero, and a null canvas does nothing.
     */
    fun clearCanvas(canvasAnim: Canvas?) {
        canvasAnim?.drawColor(Color.TRANSPARENT, PorterDuff.Mode.CLEAR)
    }

    abstract fun init(itemPhoto: ItemPhoto)
    /**
     * The default does nothing, so only subclasses that handle stickers need to override it.
     */
    open fun init(itemSticker: ItemSticker?) {

    }

    /**
     * Places the original at (w, h) with mirrored tiles around it, so edges meet seamlessly.
     * Positions come from the bitmap's size, while the output size comes from the video. The
     * 2-pixel offsets pull the outer tiles inward. For example, with w = 100 and a video width of
     * 100, the left tile spans 2..102, the centre 100..200, the right 198..298, and x 0..2 and
     * 298..300 stay transparent. The centre is drawn last, so it covers the overlaps. Returns null
     * when bitmapDraw is null.
     */
    fun makeBitmap9(itemPhoto: ItemPhoto): Bitmap? {
        itemPhoto.bitmapDraw?.let { bitmap ->
            val mBitmap = Bitmap.createBitmap(Video.widthHeightVideo.width * 3, Video.widthHeightVideo.height * 3, Bitmap.Config.ARGB_8888)
            val canvas = Canvas(mBitmap)
            val paint = Paint()
            paint.isAntiAlias = true
            val matrix1 = Matrix()
            matrix1.preScale(-1f, 1f)
            // mRef is flipped horizontally, mRef1 vertically and mRef2 both ways. Corners use
            // mRef2, top and bottom middles mRef1, side middles mRef, and the centre the unflipped
            // bitmap.
            val mRef = Bitmap.createBitmap(bitmap, 0, 0, bitmap.width, bitmap.height, matrix1, false)
            val matrix2 = Matrix()
            matrix2.preScale(1f, -1f)
            val mRef1 = Bitmap.createBitmap(bitmap, 0, 0, bitmap.width, bitmap.height, matrix2, false)
            val matrix3 = Matrix()
            matrix3.preScale(-1f, -1f)
            val mRef2 = Bitmap.createBitmap(bitmap, 0, 0, bitmap.width, bitmap.height, matrix3, false)
            //2
            canvas.drawBitmap(mRef2, 2f, 2f, null)
            ///3
            canvas.drawBitmap(mRef2, bitmap.width.toFloat() * 2 - 2f, 2f, null)
            ///4
            canvas.drawBitmap(mRef1, bitmap.width.toFloat(), 2f, null)
            ///5
            canvas.drawBitmap(mRef2, 2f, bitmap.height.toFloat() * 2 - 2f, null)

            ///6
            canvas.drawBitmap(mRef2, bitmap.width.toFloat() * 2 - 2f, bitmap.height.toFloat() * 2 - 2f, null)
            ///7
            canvas.drawBitmap(mRef1, bitmap.width.toFloat(), bitmap.height.toFloat() * 2 - 2f, null)
            ///8
            canvas.drawBitmap(mRef, 2f, bitmap.height.toFloat(), null)
            ///9
            canvas.drawBitmap(mRef, bitmap.width.toFloat() * 2 - 2f, bitmap.height.toFloat(), null)
            ///1
            canvas.drawBitmap(bitmap, bitmap.width.toFloat(), bitmap.height.toFloat(), null)
            return mBitmap
        }
        return null

    }
    /**
     * Uses the same grid and offsets as makeBitmap9 with other tiles. The centre is the vertical
     * flip mRef1, top and bottom middles the original, side middles mRef2 and corners mRef. Every
     * tile is thus makeBitmap9's tile flipped vertically.
     */
    fun makeBitmap9Type2(itemPhoto: ItemPhoto): Bitmap? {
        itemPhoto.bitmapDraw?.let { bitmap ->
            val mBitmap = Bitmap.createBitmap(Video.widthHeightVideo.width * 3, Video.widthHeightVideo.height * 3, Bitmap.Config.ARGB_8888)
            val canvas = Canvas(mBitmap)
            val paint = Paint()
            paint.isAntiAlias = true
            val matrix1 = Matrix()
            matrix1.preScale(-1f, 1f)
            val mRef = Bitmap.createBitmap(bitmap, 0, 0, bitmap.width, bitmap.height, matrix1, false)
            val matrix2 = Matrix()
            matrix2.preScale(1f, -1f)
            val mRef1 = Bitmap.createBitmap(bitmap, 0, 0, bitmap.width, bitmap.height, matrix2, false)
            val matrix3 = Matrix()
            matrix3.preScale(-1f, -1f)
            val mRef2 = Bitmap.createBitmap(bitmap, 0, 0, bitmap.width, bitmap.height, matrix3, false)
            //2
            canvas.drawBitmap(mRef, 2f, 2f, null)
            ///3
            canvas.drawBitmap(mRef, bitmap.width.toFloat() * 2 - 2f, 2f, null)
            ///4
            canvas.drawBitmap(bitmap, bitmap.width.toFloat(), 2f, null)
            ///5
            canvas.drawBitmap(mRef, 2f, bitmap.height.toFloat() * 2 - 2f, null)
            ///6
            canvas.drawBitmap(mRef, bitmap.width.toFloat() * 2 - 2f, bitmap.height.toFloat() * 2 - 2f, null)
            ///7
            canvas.drawBitmap(bitmap, bitmap.width.toFloat(), bitmap.height.toFloat() * 2 - 2f, null)
            ///8
            canvas.drawBitmap(mRef2, 2f, bitmap.height.toFloat(), null)
            ///9
            canvas.drawBitmap(mRef2, bitmap.width.toFloat() * 2 - 2f, bitmap.height.toFloat(), null)
            ///1
            canvas.drawBitmap(mRef1, bitmap.width.toFloat(), bitmap.height.toFloat(), null)
            return mBitmap
        }
        return null

    }

    /**
     * Centres the bitmap; for example, a 1080-wide canvas and a 540-wide bitmap give x = 540 − 270
     * = 270. The result is also stored in pointCurrent.
     */
    open fun moveNone(bitmap: Bitmap, canvas: Canvas): PointF {
        // Position that centers the bitmap on the canvas
        val pointX: Float = canvas.width / 2f - bitmap.width / 2f
        val pointY: Float = canvas.height / 2f - bitmap.height / 2f

        val point = PointF(pointX, pointY)
        pointCurrent = point
        return point
    }

    /**
     * Resets the shared path before returning it, so callers get an empty path; this is null when
     * no path was set.
     */
    val path1: Path?
        get() {
            path?.let {
                it.reset()
            }
            return path
        }

    protected fun getPath(): Path? {
        return path
    }

    protected fun getPointCurrent(): PointF? {
        return pointCurrent
    }

    protected fun setPath(path: Path?) {
        this.path = path
    }

    protected fun setPointCurrent(pointCurrent: PointF?) {
        this.pointCurrent = pointCurrent
    }


}
