/*
 * Draws a puzzle-style entrance into an offscreen canvas stored for each photo, and returns the
 * matrix that fits the frame on screen. getMatrix looks up the photo's ObjectDataTransformPuzzle
 * in TransformIn.hashMapObjectPhotosData by id. When that entry, its bitmap9 and its bitmapAnim
 * all exist, it clears canvasAnim and redraws a 4 by 7 grid of tiles cut from bitmap9. Each tile's
 * source window slides from a neighbouring cell toward its own cell as the frame advances. Only
 * that path passes the animated bitmap to onApplyBitmapChange; every other path passes null. Every
 * path reports alpha 255 and builds the same translate-then-fit-scale matrix.
 */
package g3.version2.photos.transform.defineIn

import android.graphics.Bitmap
import android.graphics.Canvas
import android.graphics.Matrix
import android.graphics.Point
import g3.version2.photos.ItemPhoto
import g3.version2.photos.transform.TransformIn
import g3.version2.photos.transform.objectdata.ObjectDataTransformPuzzle
import g3.videoeditor.ease.Ease
import g3.videoeditor.ease.EasingInterpolator
import g3.videoeditor.myenum.TypeTransformIn
import kotlin.math.min
import kotlin.math.roundToInt

object TransformInPuzzle {

    fun getMatrix(
        typeTransformIn: TypeTransformIn,
        indexFrame: Int,
        frameStart: Int,
        totalFrame: Int,
        bitmap: Bitmap,
        canvas: Canvas,
        ease: Ease? = null,
        itemPhoto: ItemPhoto? = null,
        onAlpha: ((alpha: Int) -> Unit)? = null,
        onApplyBitmapChange: ((Bitmap?) -> Unit)? = null
    ): Matrix {
        val matrix = Matrix()
        var point = TransformIn.moveNone(bitmap, canvas)
        // Fit scale: the smaller of the two canvas-to-bitmap ratios, so the whole bitmap fits. For
        // a 500 by 250 bitmap on a 1000 by 1000 canvas it is min(2, 4) = 2.
        val scale = min(
            canvas.width.toFloat() / bitmap.width, canvas.height.toFloat() / bitmap.height
        )

        val easingInterpolatorTransform: EasingInterpolator
        // A null ease falls back to linear timing, so callers may leave it out.
        if (ease == null) {
            easingInterpolatorTransform = EasingInterpolator(Ease.LINEAR)

        } else {
            easingInterpolatorTransform = EasingInterpolator(ease)
        }

        // itemPhoto defaults to null but is dereferenced with !!, so every caller must pass one.
        // Only its id is used, as the key into the shared map.
        val idItemPhoto = itemPhoto!!.itemPhotoData.idItemPhoto
        if (TransformIn.hashMapObjectPhotosData.containsKey(idItemPhoto)) {
            // The entry under this id is cast to the puzzle type, so an entry of another type
            // stored under the same id makes this cast throw.
            val objectData: ObjectDataTransformPuzzle =
                TransformIn.hashMapObjectPhotosData[idItemPhoto] as ObjectDataTransformPuzzle

            // Without bitmap9 there is nothing to cut tiles from, so the photo is placed
            // statically and no replacement bitmap is offered.
            if (objectData.bitmap9 == null) {
                onApplyBitmapChange?.invoke(null)

                onAlpha?.invoke(255)
                matrix.setTranslate(point.x, point.y)
                matrix.postScale(
                    scale,
                    scale,
                    point.x + bitmap.width / 2f,
                    point.y + bitmap.height / 2f
                )
                matrix.postRotate(0f, point.x + bitmap.width / 2f, point.y + bitmap.height / 2f)
                return matrix
            }
            val matrix9 = objectData.matrixTranslate
            val bitmapDraw = objectData.bitmapAnim
            // The same static fallback applies when there is no animation bitmap to draw into.
            if (bitmapDraw == null) {
                onApplyBitmapChange?.invoke(null)

                onAlpha?.invoke(255)
                matrix.setTranslate(point.x, point.y)
                matrix.postScale(
                    scale,
                    scale,
                    point.x + bitmap.width / 2f,
                    point.y + bitmap.height / 2f
                )
                matrix.postRotate(0f, point.x + bitmap.width / 2f, point.y + bitmap.height / 2f)
                return matrix
            }
            // From here point comes from objectData.moveNone using bitmapDraw, while the scale and
            // the pivot below still use bitmap's size.
            point = objectData.moveNone(bitmapDraw, canvas)
            val canvas9 = objectData.canvasAnim
            if (canvas9 != null) {
                // The canvas is cleared on each call, so tiles drawn for the previous frame do not
                // stay under the new ones.
                objectData.clearCanvas(canvas9)

                val column = 4
                val row = 7
                // Tiles are width/column by height/row; the last column and row also take the remainder
                val widthEx = (bitmap.width / column.toFloat()).roundToInt()
                val heightEx = (bitmap.height / row.toFloat()).roundToInt()
                // The remainder can be smaller than widthEx. A width of 1001 gives widthEx 250 and
                // widthExLast 251, while a width of 1003 rounds widthEx up to 251 and gives
                // widthExLast 250.
                val widthExLast = widthEx + (bitmap.width - column * widthEx.toFloat())
                val heightExLast = heightEx + (bitmap.height - row * heightEx.toFloat())

                // Both points are single objects changed in place for every tile, so their values
                // hold only within one iteration. A matrix9 code other than 1 to 4 leaves
                // pointStartAll at its earlier value.
                val pointStartAll = objectData.makePointStart()
                val pointEndAll = objectData.makePointEnd()

                // Source coordinates are shifted by one full bitmap width and height into bitmap9.
                // A start window one tile left of column 0, or one tile above row 0, therefore
                // still has a non-negative x or y.
                val xOffset = 0 + bitmap.width
                val yOffset = 0 + bitmap.height
                for (n in 0 until column) {
                    val x = (widthEx * n)
                    pointEndAll.x = x.toFloat()
                    for (i in 0 until row) {
                        val y = (heightEx * i)
                        pointEndAll.y = y.toFloat()

                        // matrix9 is indexed row first, then column. Codes 1 and 2 start the
                        // tile's window one tile width to the left or right of its cell; codes 3
                        // and 4 start it one tile height above or below. pointEndAll is always the
                        // cell's own top-left corner.
                        when (matrix9[i][n]) {
                            1 -> {
                                pointStartAll.x = (x - widthEx).toFloat()
                                pointStartAll.y = y.toFloat()
                            }
                            2 -> {
                                pointStartAll.x = (x + widthEx).toFloat()
                                pointStartAll.y = y.toFloat()
                            }
                            3 -> {
                                pointStartAll.x = x.toFloat()
                                pointStartAll.y = (y - heightEx).toFloat()
                            }
                            4 -> {
                                pointStartAll.x = x.toFloat()
                                pointStartAll.y = (y + heightEx).toFloat()
                            }

                        }
                        // TransformIn.move gives this frame's window position between the start
                        // and end points. For example, with a tile width of 250, a code-1 tile in
                        // column 1 has start x 0 and end x 250.
                        val pointTmp = TransformIn.move(
                            indexFrame,
                            frameStart,
                            totalFrame,
                            pointStartAll,
                            pointEndAll,
                            easingInterpolatorTransform,
                        )

                        // The moved coordinates are truncated with toInt before the bitmap-size
                        // offset is added.
                        val index = Point(
                            xOffset + pointTmp.x.toInt(), yOffset + pointTmp.y.toInt()
                        )
                        if (((row - 1) == i) && ((column - 1) == n)) {
                            // Only the source rectangle moves. The destination is the fixed cell
                            // at pointEndAll, so each tile's content slides inside a cell that
                            // stays still. The bottom-right tile uses both remainder sizes.
                            canvas9.drawBitmap(
                                objectData.bitmap9!!,
                                objectData.makeRect(
                                    index.x,
                                    index.y,
                                    (index.x + widthExLast).roundToInt(),
                                    (index.y + heightExLast).roundToInt()
                                ),
                                objectData.makeRectF(
                                    pointEndAll.x,
                                    pointEndAll.y,
                                    pointEndAll.x + widthExLast,
                                    pointEndAll.y + heightExLast
                                ),
                                null
                            )

                        } else if ((column - 1) == n) {
                            // Last column, other rows: remainder width and regular height.
                            canvas9.drawBitmap(
                                objectData.bitmap9!!,
                                objectData.makeRect(
                                    index.x,
                                    index.y,
                                    (index.x + widthExLast).roundToInt(),
                                    index.y + heightEx
                                ),
                                objectData.makeRectF(
                                    pointEndAll.x, pointEndAll.y,
                                    pointEndAll.x + widthExLast, pointEndAll.y + heightEx
                                ),
                                null
                            )

                        } else if ((row - 1) == i) {
                            // Last row, other columns: regular width and remainder height.
                            canvas9.drawBitmap(
                                objectData.bitmap9!!,
                                objectData.makeRect(
                                    index.x,
                                    index.y,
                                    index.x + widthEx,
                                    (index.y + heightExLast).roundToInt()
                                ),
                                objectData.makeRectF(
                                    pointEndAll.x, pointEndAll.y,
                                    pointEndAll.x + widthEx, pointEndAll.y + heightExLast
                                ),
                                null
                            )

                        } else {
                            canvas9.drawBitmap(
                                objectData.bitmap9!!,
                                objectData.makeRect(
                                    index.x, index.y, index.x + widthEx, index.y + heightEx
                                ),
                                objectData.makeRectF(
                                    pointEndAll.x,
                                    pointEndAll.y,
                                    pointEndAll.x + widthEx,
                                    pointEndAll.y + heightEx
                                ),
                                null
                            )
                        }
                    }
                }
            }
            // Only this path hands the freshly drawn animation bitmap to the callback.
            onApplyBitmapChange?.invoke(bitmapDraw)
            onAlpha?.invoke(255)
            // The matrix translates to point, then scales about the bitmap's centre at that point
            // so the centre stays put. The 0 degree rotation leaves the result unchanged.
            matrix.setTranslate(point.x, point.y)
            matrix.postScale(
                scale,
                scale,
                point.x + bitmap.width / 2f,
                point.y + bitmap.height / 2f
            )
            matrix.postRotate(0f, point.x + bitmap.width / 2f, point.y + bitmap.height / 2f)
            return matrix
        }
        // With no stored data for this photo, it is placed statically at the default point and no
        // replacement bitmap is offered.
        onApplyBitmapChange?.invoke(null)
        onAlpha?.invoke(255)
        matrix.setTranslate(point.x, point.y)
        matrix.postScale(scale, scale, point.x + bitmap.width / 2f, point.y + bitmap.height / 2f)
        matrix.postRotate(0f, point.x + bitmap.width / 2f, point.y + bitmap.height / 2f)
        return matrix
    }
}
