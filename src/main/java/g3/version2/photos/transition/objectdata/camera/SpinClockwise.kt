/*
 * Sets up square working buffers for a spinning camera transition: init derives the canvas
 * diagonal, allocates two square bitmaps with canvases of that side, and records both centers plus
 * the margins that place the original canvas inside the square.
 */
package g3.version2.photos.transition.objectdata.camera

import android.graphics.Bitmap
import android.graphics.Canvas
import android.graphics.Matrix
import android.graphics.PointF

import g3.version2.photos.ItemPhoto
import g3.version2.photos.transition.objectdata.BaseObjectDataTransition
import kotlin.math.pow
import kotlin.math.sqrt

class SpinClockwise : BaseObjectDataTransition() {
    var widthCanvasNew = 0.0
    var wBitmapEdgeHor = 0
    var hBitmapEdgeVer = 0
    var pMidCanvas: PointF?=null
    var pMidCanvasNew: PointF?=null
    var wCanvas = 0
    var hCanvas = 0
    override fun init(
        itemPhoto: ItemPhoto,
        typeTransition: String,
        bitmapFirst: Bitmap?,
        bitmapSecond: Bitmap?,
        canvasTransition: Canvas?,
        isBitmapDrawChange: Boolean
    ) {

        // Diagonal length: a 300x400 canvas gives 500, so the canvas turned by any angle about its
        // center still fits within the square.
        widthCanvasNew = sqrt((canvasTransition!!.width.toDouble().pow(2.0) + canvasTransition.height.toDouble().pow(2.0)))
        wCanvas=canvasTransition.width
        hCanvas=canvasTransition.height

        pMidCanvas= PointF((wCanvas).toFloat()/2f, (hCanvas).toFloat()/2f)
        // Center of the square, (250, 250) in the 300x400 example, against (150, 200) for the
        // canvas.
        pMidCanvasNew= PointF((widthCanvasNew/2).toFloat(), (widthCanvasNew/2).toFloat())

        // The side is the diagonal truncated by toInt.
        bitmapFirstNew = Bitmap.createBitmap(widthCanvasNew.toInt(), widthCanvasNew.toInt(), Bitmap.Config.ARGB_8888)
        bitmapSecondNew = Bitmap.createBitmap(widthCanvasNew.toInt(), widthCanvasNew.toInt(), Bitmap.Config.ARGB_8888)

        // Margins that center the canvas in the square, using integer division: 300x400 inside 500
        // gives 100 at the sides and 50 at top and bottom.
        wBitmapEdgeHor = (bitmapFirstNew!!.width-canvasTransition.width)/2
        hBitmapEdgeVer = (bitmapFirstNew!!.height-canvasTransition.height)/2

        canvasFirstNew = Canvas(bitmapFirstNew!!)
        canvasSecondNew = Canvas(bitmapSecondNew!!)

        // Matrices that mirror x and y respectively.
        matrixReflectionHoz.setScale(-1f,1f)
        matrixReflectionVer.setScale(1f,-1f)

    }

    var canvasFirstNew: Canvas?=null
    var canvasSecondNew: Canvas?=null
    var bitmapFirstNew: Bitmap?=null
    var bitmapSecondNew: Bitmap?=null
    var matrixReflectionHoz= Matrix()
    var matrixReflectionVer= Matrix()

}
