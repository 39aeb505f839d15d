/*
 * Prepares buffers for a pull-out camera transition: init records the transition canvas size and
 * center, allocates a bitmap larger than the canvas along with its canvas, and sets up three
 * reflection matrices.
 */
package g3.version2.photos.transition.objectdata.camera

import android.graphics.Bitmap
import android.graphics.Canvas
import android.graphics.Matrix
import android.graphics.PointF

import g3.version2.photos.ItemPhoto
import g3.version2.photos.transition.objectdata.BaseObjectDataTransition

class PullOut : BaseObjectDataTransition() {
    var pMidTransition: PointF?=null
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

        // The !! throws when canvasTransition is null.
        wCanvas=canvasTransition!!.width
        hCanvas=canvasTransition.height
        pMidTransition= PointF(canvasTransition.width/2f, canvasTransition.height/2f)

        // Size is 1.4 times each canvas side, truncated, plus 2 rows; for example, 100x200 becomes
        // 140x282.
        bitmapSecondNewLarge = Bitmap.createBitmap((canvasTransition.width*1.4).toInt(), ((canvasTransition.height*1.4).toInt()+2), Bitmap.Config.ARGB_8888)
        canvasSecondNewLarge = Canvas(bitmapSecondNewLarge!!)

        // Flip x only, flip y only, and flip both, the last equal to a 180-degree turn about the
        // origin.
        matrixReflectionHoz.setScale(-1f,1f)
        matrixReflectionVer.setScale(1f,-1f)
        matrixReflectionVerHoz.setScale(-1f,-1f)
    }

    var bitmapSecondNewLarge: Bitmap?=null
    var canvasSecondNewLarge: Canvas?=null

    var matrixReflectionHoz= Matrix()
    var matrixReflectionVer= Matrix()
    var matrixReflectionVerHoz= Matrix()
}
