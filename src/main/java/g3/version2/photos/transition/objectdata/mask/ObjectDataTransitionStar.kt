/*
 * Sets up the surfaces for a star-shaped mask transition. init stores the two photos and the
 * target canvas, allocates a scratch bitmap the same size as that canvas, and paints one filled
 * five-pointed star into a large square bitmap. clearCanvas wipes only the scratch bitmap, so the
 * star survives clears, and it does nothing before init.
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

import g3.version2.photos.ItemPhoto
import g3.version2.photos.transition.objectdata.BaseObjectDataTransition

import kotlin.math.cos
import kotlin.math.sin
import kotlin.math.sqrt

class ObjectDataTransitionStar : BaseObjectDataTransition() {

    var bitmapTmp: Bitmap? = null
    var canvasTmp: Canvas? = null
    var bitmapStar: Bitmap? = null
    var canvasStar: Canvas? = null
    var matrixDefault: Matrix? = null



    fun clearCanvas() {
        canvasTmp?.drawColor(Color.TRANSPARENT, PorterDuff.Mode.CLEAR)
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

        // The !! makes a non-null canvasTransition a precondition: a null canvas throws here,
        // after the three fields above are already assigned.
        bitmapTmp = Bitmap.createBitmap(canvasTransition!!.width, canvasTransition.height, Bitmap.Config.ARGB_8888)
        canvasTmp = Canvas(bitmapTmp!!)

        // At ARGB_8888 this 5000x5000 bitmap holds 5000*5000*4 = 100,000,000 bytes, and every init
        // call allocates it again.
        bitmapStar = Bitmap.createBitmap(5000, 5000, Bitmap.Config.ARGB_8888)
        canvasStar = Canvas(bitmapStar!!)
        matrixDefault = Matrix()

        //Etoile
        val startPos = PointF(
            bitmapStar!!.width / 2f - bitmapStar!!.width/4f,
            bitmapStar!!.width / 2f + bitmapStar!!.width/4f
        )

        val endPos = PointF(
            bitmapStar!!.width / 2f - bitmapStar!!.width/4f,
            bitmapStar!!.width / 2f + bitmapStar!!.width/4f
        )



        // Exemple de dessin d'une étoile à cinq branches
        val centerX = (startPos!!.x + startPos!!.y) / 2
        // With a side of 5000, both points are (1250, 3750), so centerX and centerY each come to
        // (1250+3750)/2 = 2500, the middle of bitmapStar.
        val centerY = (endPos!!.x + endPos!!.y) / 2
        // radius = sqrt(1250² + 1250²) ≈ 1767.8, so the star spans about 732 to 4268 on each axis
        // and stays inside the bitmap.
        val radius = sqrt(((centerX - startPos!!.x) * (centerX - startPos!!.x) + (centerY - endPos!!.x) * (centerY - endPos!!.x)).toDouble())
        // The factor sin18°/cos36° ≈ 0.382 places the inner notches at about 675.2, which lines up
        // the edges of a regular pentagram.
        val innerRadius = radius * sin(18 * (Math.PI / 180)) / cos(36 * (Math.PI / 180))
        val path = Path()
        for (i in 0 until 5) {
            // Tips start at 90° and step 72°, and inner points sit 36° further on; i = 0 gives the
            // top tip (2500, ≈732.2) because y grows downward.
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
        // A default Paint fills the path in opaque black without anti-aliasing, and the rest of
        // bitmapStar stays transparent.
        canvasStar!!.drawPath(path, Paint())


    }

}
