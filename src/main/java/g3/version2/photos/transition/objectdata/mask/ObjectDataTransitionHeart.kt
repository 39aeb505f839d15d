/*
 * Prepares a heart-shaped mask for a transition between two photos. init stores the two photos and
 * the target canvas. It makes a scratch bitmap the size of that canvas and a separate fixed 2000
 * by 2000 bitmap, and draws a heart outline filled once into the fixed bitmap through its canvas.
 * It also creates an identity matrix. clearCanvas wipes only the canvas-sized scratch layer, so
 * the heart drawn in init stays in place.
 */
package g3.version2.photos.transition.objectdata.mask

import android.graphics.Bitmap
import android.graphics.Canvas
import android.graphics.Color
import android.graphics.Matrix
import android.graphics.Paint
import android.graphics.Path
import android.graphics.PorterDuff

import g3.version2.photos.ItemPhoto
import g3.version2.photos.transition.objectdata.BaseObjectDataTransition

class ObjectDataTransitionHeart : BaseObjectDataTransition() {
    var bitmapTmp: Bitmap? = null
    var bitmapTmp1: Bitmap? = null
    var canvasTmp: Canvas? = null
    var canvasTmp1: Canvas? = null

    var matrixDefault: Matrix? = null;

    /**
     * canvasTmp1 is deliberately not cleared here. Wiping it would erase the heart, which init
     * draws only once.
     */
    fun clearCanvas() {
        if (canvasTmp != null) canvasTmp!!.drawColor(
            Color.TRANSPARENT,
            PorterDuff.Mode.CLEAR
        )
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

        bitmapTmp = Bitmap.createBitmap(
            canvasTransition!!.width,
            canvasTransition!!.height,
            Bitmap.Config.ARGB_8888
        )
        // Fixed at 2000 by 2000 whatever the canvas size. All heart coordinates below are
        // fractions of this square.
        bitmapTmp1 = Bitmap.createBitmap(
            2000,
            2000,
            Bitmap.Config.ARGB_8888
        )

        canvasTmp = Canvas(bitmapTmp!!)
        canvasTmp1 = Canvas(bitmapTmp1!!)
        matrixDefault = Matrix()



        // For 2000 by 2000, the start point is (1000, 400), the dip at the top centre. The curves
        // end in turn at (71.4, 800), the bottom tip (1000, 2000), (1928.6, 800), and back at
        // (1000, 400), closing the shape.
        val path = Path()
        path.moveTo(bitmapTmp1!!.width.toFloat() / 2, bitmapTmp1!!.height.toFloat() / 5)

        // top left side of heart
        path.cubicTo(
            5 * bitmapTmp1!!.width.toFloat() / 14, 0F,
            0F, bitmapTmp1!!.height.toFloat() / 15,
            bitmapTmp1!!.width.toFloat() / 28, 2 * bitmapTmp1!!.height.toFloat() / 5
        );
        // bottom left side of heart
        path.cubicTo(
            bitmapTmp1!!.width.toFloat() / 14,
            2 * bitmapTmp1!!.height.toFloat() / 3,
            3 * bitmapTmp1!!.width.toFloat() / 7,
            5 * bitmapTmp1!!.height.toFloat() / 6,
            bitmapTmp1!!.width.toFloat() / 2, bitmapTmp1!!.height.toFloat()
        );

        // bottom right side of heart
        path.cubicTo(
            4 * bitmapTmp1!!.width.toFloat() / 7,
            5 * bitmapTmp1!!.height.toFloat() / 6,
            13 * bitmapTmp1!!.width.toFloat() / 14,
            2 * bitmapTmp1!!.height.toFloat() / 3,
            27 * bitmapTmp1!!.width.toFloat() / 28,
            2 * bitmapTmp1!!.height.toFloat() / 5
        );

        // top right side of heart
        path.cubicTo(
            bitmapTmp1!!.width.toFloat(), bitmapTmp1!!.height.toFloat() / 15,
            9 * bitmapTmp1!!.width.toFloat() / 14, 0F,
            bitmapTmp1!!.width.toFloat() / 2, bitmapTmp1!!.height.toFloat() / 5
        );
        // A default Paint fills with opaque black. The result is a solid heart on transparent
        // pixels, so its alpha marks the heart's area.
        canvasTmp1!!.drawPath(path, Paint())
    }

}
