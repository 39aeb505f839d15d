/*
 * Draws a fun-house mirror transition that pulls a photo toward its center a little more on each
 * frame. init creates an offscreen bitmap and canvas the size of the photo and lays a 10 by 10
 * grid of mesh vertices over it, kept in origs and copied into verts. Each onDrawBitmap call
 * clears the canvas, rebuilds verts from origs with warp, and draws the given bitmap through that
 * mesh at 70% size before passing the result to the callback. init must run first, because the
 * lateinit fields and the grid are set there.
 */
package g3.version2.photos.transform.objectdata

import android.graphics.Bitmap
import android.graphics.Canvas
import android.graphics.Color
import android.graphics.Matrix
import android.graphics.PointF
import android.graphics.PorterDuff

import g3.version2.photos.ItemPhoto
import g3.version2.photos.transform.BaseCalculatorAnimation
import g3.version2.photos.transform.BaseObjectTransformPhoto
import g3.version2.photos.transform.TransformCombo
import g3.videoeditor.ease.Ease
import g3.videoeditor.ease.EasingInterpolator

import kotlin.math.min
import kotlin.math.sqrt

class ObjectDataTransformFunHouseMirror1 : BaseObjectTransformPhoto() {

    /**
     * A mesh of WIDTH by HEIGHT cells needs (WIDTH+1)*(HEIGHT+1) = 100 vertices, stored as x,y
     * pairs, so each array holds 200 floats.
     */
    private val WIDTH = 9
    private val HEIGHT = 9
    private val COUNT = (WIDTH + 1) * (HEIGHT + 1)

    lateinit var mCanvasDraw: Canvas
    lateinit var mBmAnim: Bitmap
    lateinit var mMatrixOrigin: Matrix
    private val verts = FloatArray(COUNT * 2)
    private val origs = FloatArray(COUNT * 2)


    private fun createBitmap(itemPhoto: ItemPhoto) {
        val bitmapDraw = itemPhoto.bitmapDraw ?: return
        mBmAnim =
                Bitmap.createBitmap(bitmapDraw.width, bitmapDraw.height, Bitmap.Config.ARGB_8888)

        val bitmap = mBmAnim
        //-----------------
        val bitmap_width = bitmap.width.toFloat()
        val bitmap_height = bitmap.height.toFloat()
        var index = 0
        // Vertices are laid out row by row at even steps; for a 900-wide bitmap, fx is 100 * x,
        // running from 0 to 900. With this unwarped grid, drawBitmapMesh draws a bitmap of the
        // same size undistorted.
        for (y in 0..HEIGHT) {
            val fy = bitmap_height * y / HEIGHT
            for (x in 0..WIDTH) {
                val fx = bitmap_width * x / WIDTH
                verts[index * 2 + 0] = fx
                verts[index * 2 + 1] = fy
                origs[index * 2 + 0] = fx
                origs[index * 2 + 1] = fy
                index += 1
            }
        }
        //-----------------
        mCanvasDraw = Canvas(mBmAnim)
    }


    // Moves each inner mesh vertex of the starting grid toward (cx, cy) by r pixels, at most onto
    // the center.
    private fun warp(cx: Float, cy: Float, r: Float) {
        origs.copyInto(verts)
        var i = 1
        while (i <= HEIGHT) {
            var j = 1
            while (j <= WIDTH) {
                val index = i * (WIDTH + 1) + j
                val x = verts[index * 2]
                val y = verts[index * 2 + 1]
                val dx = x - cx
                val dy = y - cy
                val dd = dx * dx + dy * dy
                // Each call starts again from origs, so a frame does not depend on the frames drawn
                // before it. No grid vertex lies on the center, so d is never 0.
                val d = sqrt(dd.toDouble()).toFloat()
                // pull is the fraction of the distance to the center that the vertex moves. With d
                // = 50 and r = 20 the vertex ends up 30 pixels from the center; once r reaches d
                // it lands on the center, so the vertices nearest the center collapse first.
                val pull = min(r, d) / d
                verts[index * 2 + 0] = x + (cx - x) * pull
                verts[index * 2 + 1] = y + (cy - y) * pull
                ++j
            }
            ++i
        }
    }

    private fun initMatrix() {
        mMatrixOrigin = Matrix()
        mMatrixOrigin.reset()
    }

    override fun init(itemPhoto: ItemPhoto) {
        initMatrix()
        createBitmap(itemPhoto)
    }

    fun clearCanvas(): Canvas {
        mCanvasDraw.drawColor(Color.TRANSPARENT, PorterDuff.Mode.CLEAR)
        return mCanvasDraw
    }

    fun resetMatrixOrigin(): Matrix {
        mMatrixOrigin.reset()
        mMatrixOrigin.setTranslate(0f, 0f)
        return mMatrixOrigin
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
        // Because the canvas is cleared first, frames outside frameStart..frameEnd leave mBmAnim
        // fully transparent.
        resetMatrixOrigin()
        clearCanvas()
        mCanvasDraw.save()
        setPointCurrent(TransformCombo.moveNone(mBmAnim, mCanvasDraw))
        // progressHalf is frameStart plus 60% of totalFrame; with totalFrame 30 and frameStart 0
        // it is 18, so scaleXYValue eases from 2 to 1 over frames 0..18.
        val progressHalf: Int = (totalFrame / 100f * 60).toInt() + frameStart //phase 1
        val frameEnd = frameStart + totalFrame //end phase 2
        if (indexFrame in frameStart..frameEnd) {
            val scaleXYValue = if (indexFrame in frameStart..progressHalf) {
                BaseCalculatorAnimation.getValueByRangeFrame(
                    indexFrame,
                    frameStart,
                    progressHalf,
                    2f,
                    1f,
                    EasingInterpolator(Ease.CUBIC_OUT)
                )
            } else 1f
            mCanvasDraw.save()
            // The mesh is drawn at 70% about the bitmap's center, which leaves a margin around the
            // pulled image inside the canvas.
            mCanvasDraw.scale(
                0.7f,
                0.7f,
                bitmap.width / 2f,
                (bitmap.height / 2f)
            )
            // The mesh is pulled one pixel further toward the center on each frame of the
            // transform, so frame n is pulled n pixels.
            val rValue = (indexFrame - frameStart).toFloat()
            warp(bitmap.width / 2f, bitmap.height / 2f, rValue)
            // drawBitmapMesh splits the bitmap evenly across the WIDTH by HEIGHT cells and draws
            // each grid point at its warped vertex; no colors or offsets are passed.
            mCanvasDraw.drawBitmapMesh(bitmap, WIDTH, HEIGHT, verts, 0, null, 0, null)
            mCanvasDraw.restore()
        }
        val x = valPointCurrent.x
        val y = valPointCurrent.y
        // The caller's matrix receives the item's placement: a translation to valPointCurrent,
        // then a scale and rotation about the bitmap's center at that point.
        matrix.setTranslate(x, y)
        matrix.postScale(
            scaleXCurrent,
            scaleYCurrent,
            x + bitmap.width / 2f,
            y + bitmap.height / 2f
        )
        matrix.postRotate(
            rotateCurrent,
            x + bitmap.width / 2f,
            y + bitmap.height / 2f
        )
        // Matches the save made at the start of the frame.
        mCanvasDraw.restore()
        onDrawSuccess(mBmAnim, alphaCurrent)
    }

}
