/*
 * Draws one frame of a photo-to-photo transition onto a shared canvas, in one of four styles: a
 * hard cut with an animated overlay, a mask wipe, a mask wipe with an overlay, or a hard cut with
 * an overlay blended by a Porter-Duff mode. The one entry method reads inherited state (the two
 * photo bitmaps, the frame counters, the target canvas, the shared matrix and paint) and fetches
 * frame sequences by folder path from the editor's transition bitmap manager. Each style maps the
 * current frame to a sequence index in proportion to how far the transition has run, then centres
 * that sequence frame and scales it to cover the canvas before compositing. The inherited fields
 * must hold the current frame's values before each call.
 */
package g3.version2.photos.transition

import android.graphics.Bitmap
import android.graphics.Canvas
import android.graphics.Color
import android.graphics.Matrix
import android.graphics.Paint
import android.graphics.PorterDuff
import android.graphics.PorterDuffXfermode
import android.util.Log

import g3.videoeditor.activity.MainEditorActivity

import lib.mylibutils.MyLog

/**
 * A singleton, so its inherited matrix, paint and frame state are shared by every caller and are
 * overwritten on each draw.
 */
object TransitionSever : BaseTransition() {
    /**
     * Returns without drawing anything when the transition manager, the item's transition data or
     * either photo bitmap is missing, so even the black clear is skipped in those cases.
     */
    fun drawTransitionSever(mainEditorActivity: MainEditorActivity) {
        if (mainEditorActivity.managerEditor?.editorTransition == null ||
            mainEditorActivity.managerEditor?.editorTransition?.managerListBitmapTransition == null
        )
            return
        MyLog.d(tag, "bitmapFirst = $bitmapFirst bitmapSecond = $bitmapSecond")
        if (itemPhoto.itemPhotoData.itemDataTransition == null) return
        if (bitmapFirst != null && bitmapSecond != null) {
            // Clears to opaque black so any area the drawn bitmaps leave uncovered does not show
            // the previous frame.
            canvasTransition?.drawColor(Color.BLACK)

            // First half of the transition shows the first bitmap, second half the second one
            val midIndex =
                indexFrameStartTransition + totalFrameForTransition / 2

            // The three branches cover every combination: no mask and no draw mode, any mask, or
            // no mask with a draw mode.
            if (!itemPhoto.itemPhotoData.itemDataTransition!!.isMask && itemPhoto.itemPhotoData.itemDataTransition!!.modeDraw.isEmpty()) {
                MyLog.d(
                    this.tag,
                    "Vẽ overlay bình thường"
                )
                // With a start of 100 and 30 frames, midIndex is 115, so frames 100 to 115 show
                // the first photo and later frames show the second.
                if (indexFrameStartTransition <= indexFrame && indexFrame <= midIndex) {
                    canvasTransition!!.drawBitmap(bitmapFirst!!, matrix, paint)
                } else {
                    canvasTransition!!.drawBitmap(bitmapSecond!!, matrix, paint)
                }
                val listBitmap =
                    mainEditorActivity
                        .managerEditor?.editorTransition?.managerListBitmapTransition
                        ?.getListBitmap(
                            itemPhoto.itemPhotoData.itemDataTransition!!.pathFolderOfTransition
                        )
                // If the overlay folder yields no frames, only the cut between the two photos is
                // drawn.
                if (listBitmap != null && listBitmap.isNotEmpty()) {
                    val step =
                        listBitmap.size
                            .toFloat() / totalFrameForTransition

                    // The elapsed frame count is scaled by step, which is sequence length per
                    // transition frame. For example, 30 overlay images over 60 frames gives a step
                    // of 0.5, so elapsed frame 45 uses image 22. The clamps below keep frames
                    // outside the transition window on the first or last image.
                    var index = ((indexFrame - indexFrameStartTransition) * step).toInt()
                    if (index < 0) index = 0
                    if (index > listBitmap.size - 1) index = listBitmap.size - 1
                    val bitmap = listBitmap[index]

                    // Center the overlay frame and scale it to cover the canvas
                    matrix.reset()
                    // Translating by half the size difference puts the bitmap's centre on the
                    // canvas centre. A 540x960 frame on a 1080x1920 canvas gets left 270 and top
                    // 480.
                    val left =
                        canvasTransition!!.width / 2f - bitmap.width / 2f
                    val top =
                        canvasTransition!!.height / 2f - bitmap.height / 2f
                    matrix.setTranslate(left, top)

                    val scaleX = canvasTransition!!.width / bitmap.width.toFloat()
                    val scaleY = canvasTransition!!.height / bitmap.height.toFloat()
                    // Taking the larger ratio makes the frame cover the whole canvas and crop the
                    // other axis. A 500x250 frame on a 1000x1000 canvas has ratios 2 and 4, so it
                    // scales by 4 to 2000x1000, and the sides overflow.
                    val scale = scaleX.coerceAtLeast(scaleY)
                    val centerX = left + bitmap.width / 2f
                    val centerY = top + bitmap.height / 2f
                    // Scaling about the bitmap's translated centre, which is the canvas centre,
                    // keeps it centred while it grows or shrinks.
                    matrix.postScale(scale, scale, centerX, centerY)

                    canvasTransition!!.drawBitmap(listBitmap[index], matrix, paint)
                }
            } else if (itemPhoto.itemPhotoData.itemDataTransition!!.isMask) {
                MyLog.d(this.tag, "Có mask")

                // In the mask style, the overlay folder decides whether to draw the mask alone or
                // the mask together with overlay images.
                val listBitmap =
                    mainEditorActivity.managerEditor?.editorTransition?.managerListBitmapTransition
                        ?.getListBitmap(
                            itemPhoto.itemPhotoData.itemDataTransition!!.pathFolderOfTransition
                        )
                if (listBitmap == null || listBitmap.isEmpty()) {
                    MyLog.d(this.tag, "Chỉ vẽ mask")
                    val listBitmapMask =
                        mainEditorActivity.managerEditor?.editorTransition?.managerListBitmapTransition
                            ?.getListBitmap(
                                itemPhoto.itemPhotoData.itemDataTransition!!.pathFolderMask
                            )
                    // With no mask images either, nothing is drawn beyond the black clear.
                    if (listBitmapMask == null || listBitmapMask.isEmpty()) return

                    val step =
                        listBitmapMask.size
                            .toFloat() / totalFrameForTransition
                    MyLog.d(
                        tag,
                        "step = $step totalFrameForTransition = $totalFrameForTransition it.size = ${listBitmapMask.size}"
                    )
                    var index = ((indexFrame - indexFrameStartTransition) * step).toInt()
                    if (index < 0) index = 0

                    if (index > listBitmapMask.size - 1)
                        index = listBitmapMask.size - 1
                    val bitmap = listBitmapMask[index]


                    matrix.reset()
                    val left =
                        canvasTransition!!.width / 2f - bitmap.width / 2f
                    val top =
                        canvasTransition!!.height / 2f - bitmap.height / 2f
                    matrix.setTranslate(left, top)

                    val scaleX = canvasTransition!!.width / bitmap.width.toFloat()
                    val scaleY = canvasTransition!!.height / bitmap.height.toFloat()
                    val scale = scaleX.coerceAtLeast(scaleY)

                    val centerX = left + bitmap.width / 2f
                    val centerY = top + bitmap.height / 2f

                    matrix.postScale(scale, scale, centerX, centerY)

                    val matrixIdentity = Matrix()
                    // This draws with the object's shared paint, because the local paint declared
                    // below is not yet in scope. The second photo goes down first so that it shows
                    // through wherever the mask punches the first photo out.
                    canvasTransition!!.drawBitmap(
                        bitmapSecond!!, matrixIdentity, paint
                    )

                    // The first bitmap is cut out by the mask (XOR) and laid over the second one
                    val bitmapDraw = Bitmap.createBitmap(
                        canvasTransition!!.width,
                        canvasTransition!!.height,
                        Bitmap.Config.ARGB_8888
                    )
                    // An offscreen canvas the size of the target, so the XOR cut affects only the
                    // first photo and not the second photo already on canvasTransition.
                    val _canvas = Canvas(bitmapDraw)
                    // This local paint shadows the inherited one, which is why the final composite
                    // names this.paint explicitly.
                    val paint = Paint().apply {
                        isAntiAlias = true
                    }
                    _canvas.drawColor(Color.BLACK)
                    _canvas.drawBitmap(
                        bitmapFirst!!, matrixIdentity, paint
                    )
                    // The offscreen layer is fully opaque after the black fill, so under XOR its
                    // pixels become transparent wherever the mask is opaque and stay unchanged
                    // wherever the mask is transparent. Partly transparent mask pixels give
                    // partial holes.
                    paint.xfermode = PorterDuffXfermode(PorterDuff.Mode.XOR)
                    _canvas.drawBitmap(
                        bitmap, matrix, paint
                    )

                    // Composites the punched-out first photo over the second photo, so the second
                    // photo appears through the mask's shape.
                    canvasTransition!!.drawBitmap(bitmapDraw, matrixIdentity, this.paint)


                } else {
                    // The overlay matrix is built first and reused for the mask image, so both are
                    // placed and scaled identically.
                    MyLog.d(this.tag, "Vẽ overlay bình thường có thêm mask")
                    val step =
                        listBitmap.size
                            .toFloat() / totalFrameForTransition
                    MyLog.d(
                        tag,
                        "step = $step totalFrameForTransition = $totalFrameForTransition it.size = ${listBitmap.size}"
                    )
                    var index = ((indexFrame - indexFrameStartTransition) * step).toInt()
                    if (index < 0) index = 0

                    if (index > listBitmap.size - 1)
                        index = listBitmap.size - 1
                    val bitmap = listBitmap[index]


                    matrix.reset()
                    val left =
                        canvasTransition!!.width / 2f - bitmap.width / 2f
                    val top =
                        canvasTransition!!.height / 2f - bitmap.height / 2f
                    matrix.setTranslate(left, top)

                    val scaleX = canvasTransition!!.width / bitmap.width.toFloat()
                    val scaleY = canvasTransition!!.height / bitmap.height.toFloat()
                    val scale = scaleX.coerceAtLeast(scaleY)

                    val centerX = left + bitmap.width / 2f
                    val centerY = top + bitmap.height / 2f

                    matrix.postScale(scale, scale, centerX, centerY)

                    val listBitmapMask =
                        mainEditorActivity.managerEditor?.editorTransition?.managerListBitmapTransition
                            ?.getListBitmap(
                                itemPhoto.itemPhotoData.itemDataTransition!!.pathFolderMask
                            )

                    // The same index picks the overlay image and the mask image, so the two
                    // sequences must be equally long. Otherwise the frame is left with only the
                    // black clear and nothing else is drawn.
                    if (listBitmapMask == null || listBitmapMask.size != listBitmap.size) {
                        Log.e(
                            tag,
                            "listBitmapMask == null || listBitmapMask.size != it.size"
                        )
                        return
                    }

                    val bitmapMask = listBitmapMask[index]


                    val matrixIdentity = Matrix()
                    canvasTransition!!.drawBitmap(
                        bitmapSecond!!, matrixIdentity, paint
                    )

                    val bitmapDraw = Bitmap.createBitmap(
                        canvasTransition!!.width,
                        canvasTransition!!.height,
                        Bitmap.Config.ARGB_8888
                    )
                    val _canvas = Canvas(bitmapDraw)
                    val paint = Paint().apply {
                        isAntiAlias = true
                    }
                    _canvas.drawColor(Color.BLACK)
                    _canvas.drawBitmap(
                        bitmapFirst!!, matrixIdentity, paint
                    )
                    paint.xfermode = PorterDuffXfermode(PorterDuff.Mode.XOR)


                    _canvas.drawBitmap(
                        bitmapMask, matrix, paint
                    )

                    // Lays the masked first photo over the second photo before the overlay is
                    // added on top.
                    canvasTransition!!.drawBitmap(bitmapDraw, matrixIdentity, this@TransitionSever.paint)


                    // The overlay is blended with the transition's own Porter-Duff mode, set on
                    // the shared paint rather than the local one.
                    this@TransitionSever.paint.xfermode =
                        PorterDuffXfermode(itemPhoto.itemPhotoData.itemDataTransition!!.paintModeDraw)
                    canvasTransition!!.drawBitmap(listBitmap[index], matrix, this@TransitionSever.paint)
                }
            } else if (!itemPhoto.itemPhotoData.itemDataTransition!!.isMask && itemPhoto.itemPhotoData.itemDataTransition!!.modeDraw.isNotEmpty()) {
                MyLog.d(
                    this.tag,
                    "Vẽ overlay có mode"
                )
                val listBitmap =
                    mainEditorActivity
                        .managerEditor?.editorTransition?.managerListBitmapTransition
                        ?.getListBitmap(
                            itemPhoto.itemPhotoData.itemDataTransition!!.pathFolderOfTransition
                        )
                // The photos are drawn only when overlay images exist. With an empty folder this
                // style leaves just the black frame.
                if (listBitmap != null && listBitmap.isNotEmpty()) {
                    if (indexFrameStartTransition <= indexFrame && indexFrame <= midIndex) {
                        // This uses whatever transform the shared matrix holds at this point,
                        // since it is reset only afterwards for the overlay.
                        canvasTransition!!.drawBitmap(bitmapFirst!!, matrix, paint)
                    } else {
                        canvasTransition!!.drawBitmap(bitmapSecond!!, matrix, paint)
                    }

                    val step =
                        listBitmap.size
                            .toFloat() / totalFrameForTransition

                    var index = ((indexFrame - indexFrameStartTransition) * step).toInt()
                    if (index < 0) index = 0
                    if (index > listBitmap.size - 1) index = listBitmap.size - 1
                    val bitmap = listBitmap[index]

                    matrix.reset()
                    val left =
                        canvasTransition!!.width / 2f - bitmap.width / 2f
                    val top =
                        canvasTransition!!.height / 2f - bitmap.height / 2f
                    matrix.setTranslate(left, top)

                    val scaleX = canvasTransition!!.width / bitmap.width.toFloat()
                    val scaleY = canvasTransition!!.height / bitmap.height.toFloat()
                    val scale = scaleX.coerceAtLeast(scaleY)
                    val centerX = left + bitmap.width / 2f
                    val centerY = top + bitmap.height / 2f
                    matrix.postScale(scale, scale, centerX, centerY)

                    // Unlike the plain overlay style, the overlay frame is combined with the photo
                    // under the transition's configured Porter-Duff mode instead of plain
                    // source-over.
                    paint.xfermode =
                        PorterDuffXfermode(itemPhoto.itemPhotoData.itemDataTransition!!.paintModeDraw)

                    canvasTransition!!.drawBitmap(listBitmap[index], matrix, paint)
                }

            }
        }
    }

}
