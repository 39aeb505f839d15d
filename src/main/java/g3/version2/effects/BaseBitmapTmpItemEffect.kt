/*
 * Keeps an off-screen ARGB_8888 bitmap and canvas that match the draw canvas in size, plus a spare
 * matrix and an anti-aliased, filtered, dithered paint, for effects that render in an intermediate
 * step. The base onDraw only makes sure these buffers exist at the current size. A subclass that
 * overrides onDraw gets them only when the base onDraw runs.
 */
package g3.version2.effects

import android.graphics.Bitmap
import android.graphics.Canvas
import android.graphics.Matrix
import android.graphics.Paint

import g3.version2.other.ManagerCustomViewItemInTimeLine
import g3.version2.saveproject.itemData.ItemEffectData
import g3.videoeditor.activity.MainEditorActivity

open class BaseBitmapTmpItemEffect(
    mainEditorActivity: MainEditorActivity,
    controllerEffects: ControllerEffects
) : BaseItemEffect(mainEditorActivity, controllerEffects) {

    /**
     * Stays null until the first onDraw. It is replaced, not resized, whenever the draw canvas
     * changes size.
     */
    var bitmapTmp: Bitmap? = null
    var canvasTmp: Canvas? = null
    var matrixTmp: Matrix = Matrix()
    var paintTmp: Paint = Paint()

    override fun init() {

    }

    override fun newItem(
        mainEditorActivity: MainEditorActivity,
        controllerVideoEffects: ControllerEffects,
        managerCustomViewItemInTimeLine: ManagerCustomViewItemInTimeLine,
        itemEffectData: ItemEffectData?,
        onAddSuccess: () -> Unit
    ) {

    }

    override fun onDraw(
        resource: Bitmap,
        canvasDraw: Canvas,
        canvasEffect: Canvas,
        indexFrame: Int,
        paint: Paint
    ) {
        // Prepares the temporary buffers before any drawing, so canvasTmp is non-null after this
        // call.
        initCanvasTmp(canvasDraw)
    }

    // Recreates the temporary bitmap and canvas whenever the draw canvas size changes
    private fun initCanvasTmp(canvasDraw: Canvas) {
        // A 1080x1920 draw canvas with a 720x1280 bitmapTmp fails the size check, so a new
        // 1080x1920 bitmap is made. An equal size keeps the existing bitmap and its contents.
        if (bitmapTmp == null || bitmapTmp!!.width != canvasDraw.width || bitmapTmp!!.height != canvasDraw.height) {
            bitmapTmp = Bitmap.createBitmap(
                canvasDraw.width,
                canvasDraw.height,
                Bitmap.Config.ARGB_8888
            )
            canvasTmp = Canvas(bitmapTmp!!)
            // The matrix and paint are recreated along with the bitmap, so any settings a subclass
            // put on them are lost after a resize.
            matrixTmp = Matrix()
            paintTmp = Paint()
            paintTmp.isAntiAlias = true
            paintTmp.isFilterBitmap = true
            paintTmp.isDither = true
        }
    }

}
