/*
 * Cuts a region out of a bitmap9 around the point where its right third line meets its top third
 * line, and caches it. init builds bitmap9, clears pairBitmapCut and calls checkBitmapCut, which
 * fills the cache through getPairBitmapSwingBottomLeft. Later calls to that getter return the
 * cached pair until the next init.
 */
package g3.version2.photos.transform.objectdata

import android.graphics.Bitmap
import android.graphics.Path
import android.graphics.PointF

import g3.version2.photos.ItemPhoto
import g3.version2.photos.transform.BaseObjectTransformPhoto
import kotlin.math.sqrt

class ObjectDataTransformBitmap9SwingBottomLeft: BaseObjectTransformPhoto() {


    var bitmap9: Bitmap? = null


    /**
     * Cached result: the cropped bitmap, PointF(pivot x, h0), then the offsets bb and bbb. It is
     * null until computed.
     */
    var pairBitmapCut: Pair<Pair<Bitmap, PointF>, Pair<Float, Float>>? = null



    private fun checkBitmapCut(itemPhoto: ItemPhoto?){

        if(itemPhoto == null) return

        if(itemPhoto.canvasDraw != null && bitmap9 != null){

            pointCurrent = moveNone(bitmap9!!, itemPhoto.canvasDraw!!)


            if(pointCurrent != null && pairBitmapCut == null){
                // The pivot is pointCurrent plus two thirds of the width and one third of the
                // height. Only its x reaches the result.
                pairBitmapCut = getPairBitmapSwingBottomLeft(bitmap9!!, PointF(pointCurrent!!.x + (bitmap9!!.width / 3f * 2f), pointCurrent!!.y + (bitmap9!!.height / 3f)))
            }}

    }




    private fun getBitmapCut(bitmap9: Bitmap, pointRotate: PointF): Pair<Pair<Bitmap, PointF>, Pair<Float, Float>> {


        val width = (bitmap9.width  / 3f)

        val height = (bitmap9.height / 3f)



        val h0 = sqrt(width * width + height * height)


        // точка пересечения третей
        val h0_s = (bitmap9!!.width - (bitmap9!!.width / 3f))
        val h0_h = (bitmap9!!.height  / 3f)

        val hyp = (sqrt((width * width + width * width).toDouble()) / 2)




        // For a 300x300 bitmap, h0 is 141.4 and hyp is 70.7, so the points are (270.7,100),
        // (200,241.4), (58.6,100) and (200,29.3). The crop is then 212 square, starting at
        // (58,29).
        val pointsH0_s = PointF((h0_s + hyp).toFloat(), h0_h)
        val pointsH0_hh = PointF(h0_s , h0_h + h0)
        val pointsH0_sss = PointF(h0_s - h0, h0_h )
        val pointsH0_hhh = PointF(h0_s , (h0_h - hyp).toFloat())





        // построить точки
        val pointTL = PointF(pointsH0_sss.x, pointsH0_hhh.y)
        val pointBR = PointF(pointsH0_s.x, pointsH0_hh.y)

        val points_w_CutW = pointBR.x - pointTL.x
        val points_h_CutW = pointBR.y - pointTL.y

        // проверить на размер
        if (pointsH0_s.x > bitmap9.width) pointsH0_s.x = bitmap9.width.toFloat()
        // These clamps run after the corners were copied into pointTL and pointBR, so they change
        // only bb and bbb.
        if (pointsH0_hh.y > bitmap9.height) pointsH0_hh.y = bitmap9.height.toFloat()
        if (pointsH0_sss.x < 0f) pointsH0_sss.x = 0f
        if (pointsH0_hhh.y < 0f) pointsH0_hhh.y = 0f


        // область вырезки
        var x = pointTL.x.toInt()
        var y = pointTL.y.toInt()


        if(x !in 0..bitmap9.width) x = 0
        if(y !in 0..bitmap9.height) y = 0
        var widthNew = points_w_CutW.toInt()
        if(x + widthNew > bitmap9.width) widthNew = bitmap9.width - x
        val heightNew = if(y + points_h_CutW > bitmap9.height) bitmap9.height - y.toFloat() else points_h_CutW

        return try{
            val bitmap = Bitmap.createBitmap(bitmap9, x, y, widthNew, heightNew.toInt())


            // When nothing is clamped, bb equals hyp (70.7) and bbb is 212 - 70.7 - 100 = 41.3.
            val bb = pointsH0_sss.y - pointsH0_hhh.y


            val bbb = (bitmap.width - (pointsH0_s.x - pointsH0_hhh.x) - width)


            Pair(Pair(bitmap, PointF(pointRotate.x, h0)), Pair(bb, bbb))
        }catch (e: IllegalArgumentException){
            // If createBitmap rejects the region, the uncropped bitmap9 is returned, with pivot x
            // and h0 as the offsets.
            Pair(Pair(bitmap9, PointF(pointRotate.x, h0)), Pair(pointRotate.x, h0))
        }
    }


    fun getPairBitmapSwingBottomLeft(bitmap: Bitmap, pointRotate: PointF): Pair<Pair<Bitmap, PointF>, Pair<Float, Float>>{
        if(pairBitmapCut == null) pairBitmapCut = getBitmapCut(bitmap, pointRotate)
        return pairBitmapCut!!
    }


    override fun init(itemPhoto: ItemPhoto) {

        bitmap9 = makeBitmap9(itemPhoto)
        path = Path()


        // Cleared first because checkBitmapCut and the getter only compute into an empty cache.
        pairBitmapCut = null

        checkBitmapCut(itemPhoto)
    }


}
