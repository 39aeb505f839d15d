/*
 * Cuts a region out of a bitmap9 around the point at two thirds of its width and half its height,
 * and caches it. init builds bitmap9, clears pairBitmapCut and calls checkBitmapCut, which fills
 * the cache through getPairBitmapSwingLeft. The getter returns that pair until the next init.
 */
package g3.version2.photos.transform.objectdata

import android.graphics.Bitmap
import android.graphics.Path
import android.graphics.PointF

import g3.version2.photos.ItemPhoto
import g3.version2.photos.transform.BaseObjectTransformPhoto
import kotlin.math.abs
import kotlin.math.sqrt

class ObjectDataTransformBitmap9SwingLeft: BaseObjectTransformPhoto() {

    var bitmap9: Bitmap? = null


    var pairBitmapCut: Pair<Pair<Bitmap, PointF>, Pair<Float, Float>>? = null



    private fun checkBitmapCut(itemPhoto: ItemPhoto?){

        if(itemPhoto == null) return


        if(itemPhoto.canvasDraw != null && bitmap9 != null){

            pointCurrent = moveNone(bitmap9!!, itemPhoto.canvasDraw!!)


            if(pointCurrent != null && pairBitmapCut == null){
                // The pivot x uses integer division first: a width of 301 gives 301 / 3 = 100, so
                // the offset is 200 rather than 200.7.
                pairBitmapCut = getPairBitmapSwingLeft(bitmap9!!, PointF(pointCurrent!!.x + (bitmap9!!.width / 3 * 2f), pointCurrent!!.y + (bitmap9!!.height / 2f)))
            }

        }

    }



    private fun getBitmapCut(bitmap9: Bitmap, pointRotate: PointF): Pair<Pair<Bitmap, PointF>, Pair<Float, Float>> {

        val width = (bitmap9.width  / 3f)
        val height = (bitmap9.height / 3f)

        // h0 is the diagonal of a cell one third wide and one sixth high. hyp is about 0.707 of a
        // sixth of the height.
        val h0 = sqrt(width * width + (height / 2)*(height / 2))




        // точка на двух третях ширины и середине высоты
        val h0_s = 2f * (bitmap9!!.width / 3f)
        val h0_h = (bitmap9!!.height / 2f)

        val hyp = (sqrt(((height / 2)*(height / 2) + (height / 2)*(height / 2)).toDouble()) / 2)






        // The left point is fixed at half a third of the width, and the up and down points reach
        // h0. For 300x300 the points are (235.4,150), (200,261.8), (50,150) and (200,38.2).
        val pointsH0_s = PointF((h0_s + hyp).toFloat(), h0_h)
        val pointsH0_hh = PointF(h0_s , h0_h + h0)
        val pointsH0_sss = PointF(0.5f * width, h0_h )
        val pointsH0_hhh = PointF(h0_s , h0_h - h0)



        // проверка
        if (pointsH0_s.x > bitmap9.width) pointsH0_s.x = bitmap9.width.toFloat()
        // These clamps run before pointTL and pointBR are built, so they limit the crop itself.
        if (pointsH0_hh.y > bitmap9.height) pointsH0_hh.y = bitmap9.height.toFloat()
        if (pointsH0_sss.x < 0f) pointsH0_sss.x = 0f
        if (pointsH0_hhh.y < 0f) pointsH0_hhh.y = 0f



        // построить точки
        val pointTL = PointF(pointsH0_sss.x, pointsH0_hhh.y)
        val pointBR = PointF(pointsH0_s.x, pointsH0_hh.y)

        val points_w_CutW = pointBR.x - pointTL.x
        val points_h_CutW = pointBR.y - pointTL.y



        // область вырезки

        var x = pointTL.x.toInt()
        var y = pointTL.y.toInt()








        if(x !in 0..bitmap9.width) x = 0
        if(y !in 0..bitmap9.height) y = 0
        // For 300x300 the region starts at (50,38) and is 185 wide and 223 high.
        val widthNew = if(x + points_w_CutW.toInt() > bitmap9.width) bitmap9.width - pointTL.x.toInt() else points_w_CutW.toInt()
        val heightNew = if(y + points_h_CutW > bitmap9.height) bitmap9.height - y.toFloat() else points_h_CutW


        val bitmap = Bitmap.createBitmap(bitmap9, x, y, widthNew, heightNew.toInt())

        // For 300x300, bb = |100 - 38.2| = 61.8 and bbb = 200 - 100 - 50 = 50.
        val bb = abs(height - pointsH0_hhh.y)

        val bbb = (pointsH0_hh.x - width - pointsH0_sss.x)


        return Pair(Pair(bitmap, PointF(pointRotate.x, h0)), Pair(bb, bbb))
    }


    fun getPairBitmapSwingLeft(bitmap: Bitmap, pointRotate: PointF): Pair<Pair<Bitmap, PointF>, Pair<Float, Float>>{
        if(pairBitmapCut == null) pairBitmapCut = getBitmapCut(bitmap, pointRotate)
        return pairBitmapCut!!
    }


    override fun init(itemPhoto: ItemPhoto) {

        bitmap9 = makeBitmap9(itemPhoto)
        path = Path()


        // Cleared before checkBitmapCut, which only computes into an empty cache.
        pairBitmapCut = null

        checkBitmapCut(itemPhoto)
    }


}
