/*
 * Prepares an ink-blot mask transition. init keeps the two photos and the target canvas, decodes
 * the ink drawable through the editor activity's resources, and allocates two transparent scratch
 * bitmaps, the size of the transition canvas, with canvases on them. clearCanvas resets those
 * scratch canvases to transparent between uses.
 */
package g3.version2.photos.transition.objectdata.mask

import android.graphics.Bitmap
import android.graphics.BitmapFactory
import android.graphics.Canvas
import android.graphics.PorterDuff

import g3.version2.photos.ItemPhoto
import g3.version2.photos.transition.objectdata.BaseObjectDataTransition
import g3.videoeditor.R
import g3.videoeditor.activity.MainEditorActivity

class ObjectDataTransitionInk : BaseObjectDataTransition() {
    var bitmapInk: Bitmap? = null

    var bitmapTmp: Bitmap? = null

    var bitmapTmp1: Bitmap? = null

    var canvasTmp: Canvas? = null

    var canvasTmp1: Canvas? = null

    /**
     * Clears both scratch surfaces with PorterDuff CLEAR; null canvases are skipped, so a call
     * before init has no effect.
     */
    fun clearCanvas() {
        if (this.canvasTmp != null) {
            this.canvasTmp!!.drawColor(0, PorterDuff.Mode.CLEAR)
        }
        if (this.canvasTmp1 != null) {
            this.canvasTmp1!!.drawColor(0, PorterDuff.Mode.CLEAR)
        }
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
        // Both the activity and canvasTransition must be non-null; either one being null throws at
        // its !! below.
        val mainEditorActivity: MainEditorActivity? = itemPhoto.getMainEditorActivity()
        // Decoded again on every init call, at the resource's own size; it is not scaled to the
        // canvas here.
        this.bitmapInk = BitmapFactory.decodeResource(mainEditorActivity!!.getResources(), R.drawable.ink)
        this.bitmapTmp = Bitmap.createBitmap(canvasTransition!!.width, canvasTransition.height, Bitmap.Config.ARGB_8888)
        this.bitmapTmp1 =
            Bitmap.createBitmap(canvasTransition.width, canvasTransition.height, Bitmap.Config.ARGB_8888)
        this.canvasTmp = Canvas(this.bitmapTmp!!)
        this.canvasTmp1 = Canvas(this.bitmapTmp1!!)
    }
}
