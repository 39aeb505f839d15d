/*
 * Sets up the surfaces for a star mask transition. init keeps the two photos and the target
 * canvas, allocates two scratch bitmaps the size of that canvas, and creates a paint and eleven
 * identity matrices. It then draws a five-pointed star on a small square bitmap and enlarges it
 * into bitmapStarScale. clearCanvas empties both scratch bitmaps and leaves the star bitmaps
 * untouched; before init it does nothing.
 */
package g3.version2.photos.transition.objectdata.mask

import android.graphics.Bitmap
import android.graphics.Canvas
import android.graphics.Color
import android.graphics.Matrix
import android.graphics.Paint
import android.graphics.Path
import android.graphics.PointF
import android.graphics.PorterDuff
import android.util.Log

import g3.version2.photos.ItemPhoto
import g3.version2.photos.transition.objectdata.BaseObjectDataTransition

import kotlin.math.cos
import kotlin.math.sin
import kotlin.math.sqrt

class ObjectDataTransitionStar1 : BaseObjectDataTransition() {

    var bitmapTmp: Bitmap? = null
    var canvasTmp: Canvas? = null

    /**
     * This is a second scratch surface the same size as bitmapTmp, and clearCanvas wipes the two
     * together.
     */
    var bitmapTmp1: Bitmap? = null
    var canvasTmp1: Canvas? = null

    var bitmapStar: Bitmap? = null
    var canvasStar: Canvas? = null
    var bitmapStarScale: Bitmap? = null
    var canvasStarScale: Canvas? = null

    var matrixDefaut: Matrix? = null
    var matrixStar1: Matrix? = null
    var matrixStar2: Matrix? = null
    var matrixStar3: Matrix? = null
    var matrixStar4: Matrix? = null
    var matrixStar5: Matrix? = null
    var matrixStar6: Matrix? = null
    var matrixStar7: Matrix? = null
    var matrixStar8: Matrix? = null
    var matrixStar9: Matrix? = null
    var matrixStar10: Matrix? = null

    var paintDefaut: Paint? = null


    fun clearCanvas() {

        canvasTmp?.drawColor(Color.TRANSPARENT, PorterDuff.Mode.CLEAR)
        canvasTmp1?.drawColor(Color.TRANSPARENT, PorterDuff.Mode.CLEAR)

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

        Log.d("TRANSITION_STAR","ObjectDataTransitionStar1 init")

        // The !! makes a non-null canvasTransition a precondition, and both scratch bitmaps copy
        // its width and height.
        bitmapTmp = Bitmap.createBitmap(canvasTransition!!.width, canvasTransition.height, Bitmap.Config.ARGB_8888)
        bitmapTmp1 = Bitmap.createBitmap(canvasTransition.width, canvasTransition.height, Bitmap.Config.ARGB_8888)

        canvasTmp = Canvas(bitmapTmp!!)
        canvasTmp1 = Canvas(bitmapTmp1!!)

        // The star is drawn at 500x500, which is 1,000,000 bytes at ARGB_8888, and enlarged at the
        // end of init.
        bitmapStar = Bitmap.createBitmap(500, 500, Bitmap.Config.ARGB_8888)
        canvasStar = Canvas(bitmapStar!!)

        // Each init call replaces all eleven matrices with new identity matrices, dropping any
        // transforms set on the previous ones.
        matrixDefaut = Matrix()
        matrixStar1 = Matrix()
        matrixStar2 = Matrix()
        matrixStar3 = Matrix()
        matrixStar4 = Matrix()
        matrixStar5 = Matrix()
        matrixStar6 = Matrix()
        matrixStar7 = Matrix()
        matrixStar8 = Matrix()
        matrixStar9 = Matrix()
        matrixStar10 = Matrix()

        paintDefaut = Paint()



        // Exemple de dessin d'une étoile à cinq branches
        val startPos = PointF(
            bitmapStar!!.width / 2f - bitmapStar!!.width/4f,
            bitmapStar!!.width / 2f + bitmapStar!!.width/4f
        )

        val endPos = PointF(
            bitmapStar!!.width / 2f - bitmapStar!!.width/4f,
            bitmapStar!!.width / 2f + bitmapStar!!.width/4f
        )

        val centerX = (startPos!!.x + startPos!!.y) / 2
        // Both points are (125, 375), giving a centre of (250, 250). From there, radius =
        // sqrt(125² + 125²) ≈ 176.8 and innerRadius ≈ 0.382·176.8 ≈ 67.5.
        val centerY = (endPos!!.x + endPos!!.y) / 2
        val radius = sqrt(((centerX - startPos!!.x) * (centerX - startPos!!.x) + (centerY - endPos!!.x) * (centerY - endPos!!.x)).toDouble())
        val innerRadius = radius * sin(18 * (Math.PI / 180)) / cos(36 * (Math.PI / 180))
        val path = Path()
        for (i in 0 until 5) {
            // Outer tips start at 90° and step 72°, and each inner notch lies 36° further on.
            // Because y grows downward, i = 0 gives the top tip at (250, ≈73.2).
            val outerX = centerX - radius * cos((i * 72 + 90) * (Math.PI / 180))
            val outerY = centerY - radius * sin((i * 72 + 90) * (Math.PI / 180))
            if (i == 0) {
                path.moveTo(outerX.toFloat(), outerY.toFloat())
            } else {
                path.lineTo(outerX.toFloat(), outerY.toFloat())
            }
            val innerX = centerX - innerRadius * cos((i * 72 + 90 + 36) * (Math.PI / 180))
            val innerY = centerY - innerRadius * sin((i * 72 + 90 + 36) * (Math.PI / 180))
            path.lineTo(innerX.toFloat(), innerY.toFloat())
        }
        path.close()
        // A default Paint fills the star in opaque black without anti-aliasing, on an otherwise
        // transparent bitmap.
        canvasStar!!.drawPath(path, Paint())



        // This scales the star 8x to 4000x4000, which is 64,000,000 bytes. With filter set to
        // false, each source pixel becomes an 8x8 block, so the edges stay hard, and the top tip
        // moves to about (2000, 586).
        bitmapStarScale =  Bitmap.createScaledBitmap(bitmapStar!!,4000,4000,false)

    }

}
