/*
 * Prepares the drawing surfaces for a heart-shaped mask transition between two photos. init keeps
 * the two source bitmaps and the target canvas. It allocates two full-size transparent scratch
 * bitmaps with canvases, plus a fixed 500x500 bitmap into which it paints a filled heart, and it
 * creates fresh matrices. clearCanvas wipes only the two scratch canvases, so the heart drawn once
 * in init stays in place across frames. All surfaces start null, so init must run before
 * clearCanvas has any effect.
 */
package g3.version2.photos.transition.objectdata.mask

import android.graphics.Bitmap
import android.graphics.Canvas
import android.graphics.Matrix
import android.graphics.Paint
import android.graphics.Path
import android.graphics.PorterDuff

import g3.version2.photos.ItemPhoto
import g3.version2.photos.transition.objectdata.BaseObjectDataTransition
import g3.videoeditor.ease.Ease
import g3.videoeditor.ease.EasingInterpolator

class ObjectDataTransitionHeart1 : BaseObjectDataTransition() {
    /**
     * Built with Ease.LINEAR and created with the object, unlike the surfaces below, which stay
     * null until init.
     */
    val easingInterpolator = EasingInterpolator(Ease.LINEAR)

    var bitmapTmp: Bitmap? = null

    var bitmapTmp1: Bitmap? = null

    /**
     * Always 500x500, whatever the canvas size; the heart path below is computed from this
     * bitmap's own width and height.
     */
    var bitmapTmpHeart: Bitmap? = null

    var canvasHear: Canvas? = null

    var canvasTmp: Canvas? = null

    var canvasTmp1: Canvas? = null

    var matrixHeart1: Matrix? = null

    var matrixHeart10: Matrix? = null

    var matrixHeart11: Matrix? = null

    var matrixHeart12: Matrix? = null

    var matrixHeart14: Matrix? = null

    var matrixHeart15: Matrix? = null

    var matrixHeart16: Matrix? = null

    var matrixHeart17: Matrix? = null

    var matrixHeart18: Matrix? = null

    var matrixHeart19: Matrix? = null

    var matrixHeart2: Matrix? = null

    var matrixHeart20: Matrix? = null

    var matrixHeart21: Matrix? = null

    var matrixHeart3: Matrix? = null

    var matrixHeart4: Matrix? = null

    var matrixHeart5: Matrix? = null

    var matrixHeart6: Matrix? = null

    var matrixHeart7: Matrix? = null

    var matrixHeart8: Matrix? = null

    var matrixHeart9: Matrix? = null

    /**
     * Erases both scratch bitmaps to full transparency with PorterDuff CLEAR and skips any that
     * are still null, so a call before init does nothing; the heart bitmap is left untouched.
     */
    fun clearCanvas() {
        if (this.canvasTmp != null) {
            this.canvasTmp!!.drawColor(0, PorterDuff.Mode.CLEAR)
        }
        if (this.canvasTmp1 != null) {
            this.canvasTmp1!!.drawColor(0, PorterDuff.Mode.CLEAR)
        }
    }

    override fun init(
        itemPhoto: ItemPhoto,
        typeTransition: String,
        bitmapFirst: Bitmap?,
        bitmapSecond: Bitmap?,
        canvasTransition: Canvas?,
        isBitmapDrawChange: Boolean
    ) {
        this.bitmapFirst = bitmapFirst
        this.bitmapSecond = bitmapSecond
        this.canvasTransition = canvasTransition
        // Both scratch bitmaps match the transition canvas size. A null canvasTransition throws
        // here through !!, after the three fields above have already been set.
        bitmapTmp = Bitmap.createBitmap(canvasTransition!!.width, canvasTransition.height, Bitmap.Config.ARGB_8888)
        bitmapTmp1 =
            Bitmap.createBitmap(canvasTransition.width, canvasTransition.height, Bitmap.Config.ARGB_8888)
        bitmapTmpHeart = Bitmap.createBitmap(500, 500, Bitmap.Config.ARGB_8888)
        canvasTmp = Canvas(this.bitmapTmp!!)
        canvasTmp1 = Canvas(this.bitmapTmp1!!)
        canvasHear = Canvas(this.bitmapTmpHeart!!)

        // Each matrix starts as identity, and a repeated init replaces the old matrices, which
        // resets them.
        matrixHeart1 = Matrix()

        matrixHeart2 = Matrix()

        matrixHeart3 = Matrix()

        matrixHeart4 = Matrix()

        matrixHeart5 = Matrix()

        matrixHeart6 = Matrix()

        matrixHeart7 = Matrix()

        matrixHeart8 = Matrix()

        matrixHeart9 = Matrix()

        matrixHeart10 = Matrix()

        matrixHeart11 = Matrix()

        matrixHeart12 = Matrix()

        matrixHeart14 = Matrix()

        matrixHeart15 = Matrix()

        matrixHeart16 = Matrix()

        matrixHeart17 = Matrix()

        matrixHeart18 = Matrix()

        matrixHeart19 = Matrix()

        matrixHeart20 = Matrix()

        matrixHeart21 = Matrix()

        // Heart outline drawn into the heart bitmap, scaled to its size
        val path: Path = Path()

        // Starts at the notch between the two lobes, which is (250, 100) for the 500x500 bitmap.
        path.moveTo((this.bitmapTmpHeart!!.width.toFloat()) / 2.0f, (this.bitmapTmpHeart!!.height.toFloat()) / 5.0f)
        // Left lobe: arcs over the top-left and ends at the leftmost point, about (17.9, 200).
        path.cubicTo(
            5.0f * (this.bitmapTmpHeart!!.width.toFloat()) / 14.0f,
            0.0f,
            0.0f,
            (this.bitmapTmpHeart!!.height.toFloat()) / 15.0f,
            (this.bitmapTmpHeart!!.width.toFloat()) / 28.0f,
            2.0f * (this.bitmapTmpHeart!!.height.toFloat()) / 5.0f
        )
        // Left side: runs down to the bottom tip at (250, 500), on the bitmap's bottom edge.
        path.cubicTo(
            (this.bitmapTmpHeart!!.width.toFloat()) / 14.0f,
            2.0f * (this.bitmapTmpHeart!!.height.toFloat()) / 3.0f,
            3.0f * (this.bitmapTmpHeart!!.width.toFloat()) / 7.0f,
            5.0f * (this.bitmapTmpHeart!!.height.toFloat()) / 6.0f,
            (this.bitmapTmpHeart!!.width.toFloat()) / 2.0f,
            (this.bitmapTmpHeart!!.height.toFloat())
        )
        // Mirrors the left side, rising from the tip to about (482.1, 200).
        path.cubicTo(
            4.0f * (this.bitmapTmpHeart!!.width.toFloat()) / 7.0f,
            5.0f * (this.bitmapTmpHeart!!.height.toFloat()) / 6.0f,
            13.0f * (this.bitmapTmpHeart!!.width.toFloat()) / 14.0f,
            2.0f * (this.bitmapTmpHeart!!.height.toFloat()) / 3.0f,
            27.0f * (this.bitmapTmpHeart!!.width.toFloat()) / 28.0f,
            2.0f * (this.bitmapTmpHeart!!.height.toFloat()) / 5.0f
        )
        // Right lobe: returns to the starting notch (250, 100), so the filled outline is a closed
        // heart.
        path.cubicTo(
            this.bitmapTmpHeart!!.width.toFloat(), (this.bitmapTmpHeart!!.height.toFloat()) / 15.0f,
            9.0f * (this.bitmapTmpHeart!!.width.toFloat()) / 14.0f, 0.0f,
            (this.bitmapTmpHeart!!.width.toFloat()) / 2.0f, (this.bitmapTmpHeart!!.height.toFloat()) / 5.0f
        )

        // A default Paint fills the shape with opaque black and no antialiasing, and everything
        // outside the heart stays transparent.
        val paint = Paint()
        canvasHear!!.drawPath(
            path,
            paint
        )
    }
}
