/*
 * Prepares a white smoke overlay. init stores its arguments in the inherited fields and decodes
 * the smoke drawable. It resizes the drawable to twice the canvas's longer side in both dimensions
 * and records the resulting height. top starts at the canvas height, which is the bottom edge.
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

class EffectWhiteSmoke : BaseObjectDataTransition() {
    var bitmapWhiteSmoke: Bitmap? = null
    var matrix: Matrix = Matrix()
    var top = 0
    var heightBitmapSmoke = 0f
    override fun init(itemPhoto: ItemPhoto, typeTransition: String, bitmapFirst: Bitmap?, bitmapSecond: Bitmap?, canvasTransition: Canvas?,
                      isBitmapDrawChange: Boolean) {
        this.itemPhoto = itemPhoto
        this.typeTransition = typeTransition
        this.bitmapFirst = bitmapFirst
        this.bitmapSecond = bitmapSecond
        this.canvasTransition = canvasTransition
        this.isBitmapDrawChange = isBitmapDrawChange
        // Both the activity and, on the next line, canvasTransition must be non-null, or the !!
        // throws.
        bitmapWhiteSmoke = BitmapFactory.decodeResource(itemPhoto.mainEditorActivity!!.resources, R.drawable.ic_white_smoke)
        // h is the larger of width and height; a 1080x1920 canvas gives h = 1920.
        val h: Int = if (canvasTransition!!.width > canvasTransition.height) canvasTransition.width else canvasTransition.height
        // Both target dimensions are 2h, 3840 in that example, so the drawable's own aspect ratio
        // is not preserved.
        bitmapWhiteSmoke =UtilLibKotlin. getResizedBitmap(bitmapWhiteSmoke, h * 2, h * 2)
        heightBitmapSmoke = bitmapWhiteSmoke!!.height.toFloat()
        top = canvasTransition.height
    }
}
