/*
 * Cuts a region out of a bitmap9 around the point where its left third line meets its top third
 * line, and caches it. init builds bitmap9, clears pairBitmapCut and calls checkBitmapCut, which
 * fills the cache through getPairBitmapSwingBottomRight. The getter then returns the same pair
 * until the next init.
 */
package g3.version2.photos.transform.objectdata

import android.graphics.Bitmap
import android.graphics.Path
import android.graphics.PointF

import g3.version2.photos.ItemPhoto
import g3.version2.photos.transform.BaseObjectTransformPhoto
import kotlin.math.sqrt

class ObjectDataTransformBitmap9SwingBottomRight: BaseObjectTransformPhoto() {


    var bitmap9: Bitmap? = null

    /**
     * Cached result: the cropped bitmap, PointF(pivot x, h0), then the offsets bb and bbb. Null
     * means not yet computed.
     */
    var pairBitmapCut: Pair<Pair<Bitmap, PointF>, Pair<Float, Float>>? = null


    private fun checkBitmapCut(itemPhoto: ItemPhoto?){

        if(itemPhoto == null) return

        if(itemPhoto.canvasDraw != null && bitmap9 != null){

            pointCurrent = moveNone(bitmap9!!, itemPhoto.canvasDraw!!)



            if(pointCurrent != null && pairBitmapCut == null){
                // The pivot is pointCurrent plus one third of the width and one third of the
                // height, which is the crossing the crop is built around.
                pairBitmapCut = getPairBitmapSwingBottomRight(bitmap9!!, PointF(pointCurrent!!.x + (bitmap9!!.width / 3f), pointCurrent!!.y + (bitmap9!!.height / 3f)))
            }}

    }

    private fun getBitmapCut(bitmap9: Bitmap, pointRotate: PointF): Pair<Pair<Bitmap, PointF>, Pair<Float, Float>> {



        val width = (bitmap9.width  / 3f)

        val height = (bitmap9.height / 3f)



        val h0 = sqrt(width * width + height * height)

        val h0_s = (bitmap9!!.width / 3f)
        val h0_h = (bitmap9!!.height / 3f)

        val hyp = (sqrt((width * width + width * width).toDouble()) / 2)



        // From the crossing, the right and down points reach h0, while the left and up points
        // reach only hyp. For 300x300 they are (241.4,100), (100,241.4), (29.3,100) and
        // (100,29.3).
        val pointsH0_s = PointF(h0_s + h0 , h0_h)
        val pointsH0_hh = PointF(h0_s , h0_h + h0)
        val pointsH0_sss = PointF((h0_s - hyp).toFloat(), h0_h )
        val pointsH0_hhh = PointF(h0_s , (h0_h - hyp).toFloat())






        // построить точки

        val pointTL = PointF(pointsH0_sss.x, pointsH0_hhh.y)
        val pointBR = PointF(pointsH0_s.x, pointsH0_hh.y)

        // The width is measured from the corners before clamping, so the clamped points change
        // only bb and bbb.
        val points_w_CutW = pointBR.x - pointTL.x



        // проверить на размер

        if (pointsH0_s.x > bitmap9.width) pointsH0_s.x = bitmap9.width.toFloat()
        if (pointsH0_hh.y > bitmap9.height) pointsH0_hh.y = bitmap9.height.toFloat()
        if (pointsH0_sss.x < 0f) pointsH0_sss.x = 0f
        if (pointsH0_hhh.y < 0f) pointsH0_hhh.y = 0f



        // область вырезки

        var x = pointTL.x.toInt()
        var y = pointTL.y.toInt()



        if(x !in 0..bitmap9.width) x = 0
        if(y !in 0..bitmap9.height) y = 0
        // Width and height are cut back to the bitmap edge, and height is measured from the bottom
        // corner down from y. For 300x300 the region is 212 square, starting at (29,29).
        val widthNew = if(x + points_w_CutW.toInt() > bitmap9.width) bitmap9.width - pointTL.x.toInt() else points_w_CutW.toInt()
        val heightNew = if(pointBR.y > bitmap9.height) bitmap9.height - y.toFloat() else pointBR.y - y





        // An exception from createBitmap is not caught here, so it reaches the caller of the
        // getter.
        val bitmap = Bitmap.createBitmap(bitmap9, x, y, widthNew, heightNew.toInt())


        // Both offsets equal hyp (70.7 for 300x300), unless the left or top point was clamped to
        // 0.
        val bb = pointsH0_sss.y - pointsH0_hhh.y
        val bbb = pointsH0_hhh.x - pointsH0_sss.x



        return Pair(Pair(bitmap, PointF(pointRotate.x, h0)), Pair(bb, bbb))
    }


    fun getPairBitmapSwingBottomRight(bitmap: Bitmap, pointRotate: PointF): Pair<Pair<Bitmap, PointF>, Pair<Float, Float>>{
        if(pairBitmapCut == null) pairBitmapCut = getBitmapCut(bitmap, pointRotate)
        return pairBitmapCut!!
    }



    override fun init(itemPhoto: ItemPhoto) {


        bitmap9 = makeBitmap9(itemPhoto)
        path = Path()


        // Cleared before checkBitmapCut so that a new bitmap9 is not paired with an old cut.
        pairBitmapCut = null

        checkBitmapCut(itemPhoto)

    }

}
