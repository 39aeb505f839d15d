/*
 * Loads and scales a smoke image for a transition. init copies every argument into the inherited
 * fields, decodes the smoke drawable, resizes it against the transition canvas width, and records
 * the resized height. It sets top to the canvas height, which is the bottom edge of the canvas.
 */
package g3.version2.photos.transition.objectdata.effect

import android.graphics.Bitmap
import android.graphics.BitmapFactory
import android.graphics.Canvas
import android.graphics.Matrix

import g3.version2.photos.ItemPhoto
import g3.version2.photos.transition.objectdata.BaseObjectDataTransition
import g3.videoeditor.R

import lib.mylibutils.UtilLibKotlin

class EffectBlackSmoke : BaseObjectDataTransition() {
    var bitmapTmp: Bitmap? = null
    var matrix: Matrix = Matrix()
    var top = 0
    var heightBitmapSmoke = 0f

    override fun init(
        itemPhoto: ItemPhoto, typeTransition: String, bitmapFirst: Bitmap?, bitmapSecond: Bitmap?,
        canvasTransition: Canvas?, isBitmapDrawChange: Boolean
    ) {
        // The inherited fields are copied before the decode, so they are set even if a later step
        // throws.
        this.itemPhoto = itemPhoto
        this.typeTransition = typeTransition
        this.bitmapFirst = bitmapFirst
        this.bitmapSecond = bitmapSecond
        this.canvasTransition = canvasTransition
        this.isBitmapDrawChange = isBitmapDrawChange


        bitmapTmp = BitmapFactory.decodeResource(
            itemPhoto.mainEditorActivity.resources,
            R.drawable.ic_smoke_transition
        )
        // Example: a 400x800 drawable gives factor 0.5. With a 1080-wide canvas, h = 1580 and w =
        // 1580 / 0.5 = 3160. A drawable with zero height makes factor infinite, and w becomes 0.
        val factor: Float = bitmapTmp!!.width.toFloat() / bitmapTmp!!.height
        val h: Int = canvasTransition!!.width+500
        val w = (h / factor).toInt()
        bitmapTmp =UtilLibKotlin. getResizedBitmap(bitmapTmp, w,h)
        // heightBitmapSmoke reads the bitmap that was actually returned, so it holds whatever
        // height getResizedBitmap produced rather than an assumed one.
        heightBitmapSmoke = bitmapTmp!!.height.toFloat()
        top = canvasTransition.height
    }
}
