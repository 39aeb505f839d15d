/*
 * Holds the per-photo state for a puzzle transform over a grid of 7 rows and 4 columns. init
 * builds a bitmap through makeBitmap9, a table assigning each cell one of four slide directions,
 * an empty clip path, and a blank animation bitmap with its canvas. The make* helpers hand out
 * reused point and rect objects rather than new ones on each call.
 */
package g3.version2.photos.transform.objectdata

import android.graphics.Bitmap
import android.graphics.Canvas
import android.graphics.Path
import android.graphics.PointF
import android.graphics.Rect
import android.graphics.RectF

import g3.version2.photos.ItemPhoto
import g3.version2.photos.transform.BaseObjectTransformPhoto

class ObjectDataTransformPuzzle : BaseObjectTransformPhoto() {
    companion object {
        /**
         * These direction codes are the values stored in matrixTranslate.
         */
        const val lr = 1 // Left to Right
        const val rl = 2 // Right to Left
        const val tb = 3 // Top to Bottom
        const val bt = 4 // Bottom to Top

        /**
         * Match the 7 rows and 4 columns of matrixTranslate.
         */
        const val NUMBER_ROWS_PUZZLE = 7F
        const val NUMBER_COLS_PUZZLE = 4F

        const val TAG = "ObjectDataTransformPuzzle"
    }

    var bitmap9: Bitmap? = null
    var rect: Rect? = null
    var pointStart: PointF? = null
    var pointEnd: PointF? = null

    // Animation
    var bitmapAnim: Bitmap? = null
    var rectF: RectF? = null
    var bitmap9Mini: Bitmap? = null

    // Matrix Translate
    var matrixTranslate: Array<Array<Int>> = arrayOf()

    override fun init(itemPhoto: ItemPhoto) {
        // In the direction table built next, each row is an ordering of the codes 1 to 4, and rows
        // repeat every four, so row 4 equals row 0. Every init replaces the table.
        bitmap9 = makeBitmap9(itemPhoto)

        // Translate direction for each piece, rows x cols
        matrixTranslate =
            arrayOf(
                arrayOf(2, 3, 1, 4),
                arrayOf(4, 1, 3, 2),
                arrayOf(1, 4, 2, 3),
                arrayOf(3, 2, 4, 1),
                arrayOf(2, 3, 1, 4),
                arrayOf(4, 1, 3, 2),
                arrayOf(1, 4, 2, 3),
            )

        // Path Clip
        setPath(Path())

        // Animation
        itemPhoto.bitmapDraw?.apply {
            // Created only when bitmapDraw is non-null, at the photo's size. Otherwise bitmapAnim
            // and canvasAnim keep their earlier values.
            Bitmap.createBitmap(this.width, this.height, Bitmap.Config.ARGB_8888).also {
                bitmapAnim = it
                canvasAnim = Canvas(it)
            }
        }
    }

    // Cache Point End
    fun makePointEnd(): PointF =
        if (pointEnd == null) {
            // After the first call this returns the same PointF reset to (0, 0), so a caller
            // holding an earlier result sees it zeroed.
            pointEnd = PointF(0F, 0F)
            pointEnd!!
        } else {
            pointEnd!!.run {
                x = 0F
                y = 0F
            }
            pointEnd!!
        }

    // Cache Point Start
    fun makePointStart(): PointF =
        if (pointStart == null) {
            // Same cached-instance rule as makePointEnd, applied to pointStart.
            pointStart = PointF(0F, 0F)
            pointStart!!
        } else {
            pointStart!!.run {
                x = 0F
                y = 0F
            }
            pointStart!!
        }

    // Cache Rect
    fun makeRect(left: Int, top: Int, right: Int, bottom: Int): Rect =
        if (rect == null) {
            // Returns the one shared Rect with its fields overwritten on each call. Nothing checks
            // that left <= right or top <= bottom.
            rect = Rect(left, top, right, bottom)
            rect!!
        } else {
            rect!!.run {
                this.left = left
                this.right = right
                this.top = top
                this.bottom = bottom
            }
            rect!!
        }

    // Cache RectF
    fun makeRectF(left: Float, top: Float, right: Float, bottom: Float): RectF =
        if (rectF == null) {
            // The same shared-instance rule as makeRect, for float bounds.
            rectF = RectF(left, top, right, bottom)
            rectF!!
        } else {
            rectF!!.run {
                this.left = left
                this.right = right
                this.top = top
                this.bottom = bottom
            }
            rectF!!
        }
}
