/*
 * Renders one frame of a mask transition from a first photo to a second photo onto
 * canvasTransition, with the shape picked by TypeTransitionMask. All branches but CIRCLE1 fill the
 * canvas black, draw bitmapSecond, build a layer holding bitmapFirst, punch shapes into that layer
 * with an XOR paint, and draw the layer on top, so the second photo shows through the holes. Frame
 * counters inherited from BaseTransition drive the move, scale, rotate and alpha helpers. Apart
 * from the two circle cases, layers, matrices and shape images come from the hashMapObjectData
 * entry for the current photo id, which must exist before the call.
 */
package g3.version2.photos.transition

import android.graphics.Bitmap
import android.graphics.BlurMaskFilter
import android.graphics.Canvas
import android.graphics.Color
import android.graphics.Matrix
import android.graphics.Paint
import android.graphics.PointF
import android.graphics.PorterDuff
import android.graphics.PorterDuffXfermode
import android.graphics.Rect
import android.graphics.RectF

import g3.version2.photos.transform.BaseCalculatorAnimation
import g3.version2.photos.transition.enum_.TypeTransitionMask
import g3.version2.photos.transition.objectdata.mask.ObjectDataTransitionClouds
import g3.version2.photos.transition.objectdata.mask.ObjectDataTransitionClouds1
import g3.version2.photos.transition.objectdata.mask.ObjectDataTransitionErasure
import g3.version2.photos.transition.objectdata.mask.ObjectDataTransitionHeart
import g3.version2.photos.transition.objectdata.mask.ObjectDataTransitionHeart1
import g3.version2.photos.transition.objectdata.mask.ObjectDataTransitionInk
import g3.version2.photos.transition.objectdata.mask.ObjectDataTransitionStar
import g3.version2.photos.transition.objectdata.mask.ObjectDataTransitionStar1
import g3.videoeditor.ease.Ease
import g3.videoeditor.ease.EasingInterpolator

import lib.mylibutils.MyLog

/**
 * As an object it has a single instance, so the inherited frame counters, canvasTransition,
 * bitmapFirst, bitmapSecond, matrix, paint and easingInterpolator form one set that every call
 * reads and writes; the caller fills them in before each drawTransitionMask call, and values
 * written here remain for the next call.
 */
object TransitionMask : BaseTransition() {

    /**
     * The frame's result exists only as pixels in canvasTransition. It compares indexFrame with
     * indexFrameStartTransition, indexFrameEndTransition and totalFrameForTransition, so these
     * must describe the current transition window. totalFrameForTransition is an Int, as the Int
     * typed scaleRectId below shows, so every fraction of it in this method is integer division.
     * canvasTransition must be non-null whenever bitmapFirst is, because the shape steps use !! on
     * it and throw otherwise.
     */
    fun drawTransitionMask(type: TypeTransitionMask) {
        // Frames elapsed since the transition began: 0 on its first frame, and for example
        // indexFrame 45 with start 30 gives 15. Only the CIRCLE branch reads it.
        val indexFrameByAnimation = indexFrame - indexFrameStartTransition
        // Key into hashMapObjectData. For branches that need an object data entry, a missing key
        // means only the black fill and bitmapSecond are drawn, and an entry of a different class
        // from the one cast to throws ClassCastException.
        val idItemPhoto = itemPhoto.itemPhotoData.idItemPhoto
        // There is no else branch, so a type without a case here draws nothing and leaves
        // canvasTransition exactly as it was.
        when (type) {

            // CIRCLE: a disc centred on the canvas grows each frame, cutting bitmapFirst away to
            // reveal bitmapSecond beneath. The mask layer is built locally, so this branch needs
            // no object data entry.
            TypeTransitionMask.CIRCLE -> {
                canvasTransition?.apply {
                    // Opaque black over the whole canvas wipes the previous frame, so any area
                    // left uncovered below shows black.
                    drawColor(Color.BLACK)
                }
                // If bitmapSecond is null, the hole cut below shows only the black fill.
                if (bitmapSecond != null) {
                    canvasTransition?.apply {
                        drawBitmap(bitmapSecond!!, this@TransitionMask.matrix, paint)
                    }
                }
                // Without a first photo the frame is just black plus bitmapSecond. The first step
                // inside replaces the shared easingInterpolator with a LINEAR one, and that object
                // stays in the field for later calls and for other branches that pass
                // easingInterpolator to move.
                bitmapFirst?.let { bmp ->
                    easingInterpolator = EasingInterpolator(Ease.LINEAR)
                    // A new canvas-sized ARGB_8888 layer is allocated on each call, so the mask
                    // starts fully transparent every frame and nothing from earlier frames builds
                    // up in it.
                    val bitmapTmp = Bitmap.createBitmap(
                        canvasTransition!!.width,
                        canvasTransition!!.height,
                        Bitmap.Config.ARGB_8888
                    )
                    val canvasTmp = Canvas(bitmapTmp)
                    // Filling black first makes the layer fully opaque everywhere, even where
                    // bitmapFirst is transparent or smaller than the canvas, so the XOR circle
                    // later clears the whole disc to full transparency.
                    canvasTmp.drawColor(Color.BLACK)
                    // bitmapFirst is drawn at the origin with no matrix, so anything outside the
                    // layer's size is clipped.
                    canvasTmp.drawBitmap(bitmapFirst!!, 0f, 0f, paint)
                    // Integer division: width 1000 over 30 frames gives 33, not 33.3, so the final
                    // radius is 990. If totalFrameForTransition exceeds the width this is 0 and no
                    // circle ever appears, and a total of 0 throws ArithmeticException.
                    val deltaRandius = canvasTransition!!.width / totalFrameForTransition
                    // The eased progress is multiplied back by the frame count and the per-frame
                    // step, so with a linear ease the radius equals elapsed frames times
                    // deltaRandius: for width 1080 over 30 frames, frame 15 gives 0.5 × 30 × 36 =
                    // 540.
                    val radiusByFrame = easingInterpolator!!.getInterpolation(
                        indexFrameByAnimation.toFloat() / totalFrameForTransition
                    ) * totalFrameForTransition * deltaRandius
                    // Canvas centre, which is also the centre of the opening.
                    val x = canvasTransition!!.width / 2f
                    val y = canvasTransition!!.height / 2f
                    // The colour does not matter for the cut: with XOR on a fully opaque layer,
                    // only the source alpha decides which pixels are cleared.
                    paint.color = Color.BLACK
                    // XOR clears pixels where both the circle and the layer are opaque, so the
                    // disc becomes a transparent hole. The xfermode stays on paint after this
                    // branch, so later draws that pass paint, here or in later calls, also
                    // composite with XOR.
                    paint.xfermode = PorterDuffXfermode(PorterDuff.Mode.XOR)
                    // The 1.4 factor pushes the disc past half the canvas width so it can reach
                    // the corners: at full progress on a 1080 × 1920 canvas over 30 frames the
                    // radius is 1080 × 1.4 = 1512, beyond the half-diagonal of about 1101.
                    canvasTmp.drawCircle(x, y, radiusByFrame * 1.4f, paint)
                    // A fresh Paint draws the layer with normal source-over, so it covers the
                    // second photo everywhere except inside the hole.
                    canvasTransition!!.drawBitmap(bitmapTmp, matrix, Paint())
                }
            }

            // CIRCLE1 swaps the roles: bitmapFirst goes onto the canvas and bitmapSecond into the
            // layer, and the hole shrinks from the canvas height toward zero, so the visible disc
            // of bitmapFirst closes toward the centre. Like CIRCLE it needs no object data entry.
            TypeTransitionMask.CIRCLE1 -> {
                canvasTransition?.apply {
                    drawColor(Color.BLACK)
                }
                // If bitmapFirst is null, the disc shows only black.
                if (bitmapFirst != null) {
                    canvasTransition?.apply {
                        drawBitmap(bitmapFirst!!, this@TransitionMask.matrix, paint)
                    }
                }
                // The layer is built only when bitmapSecond exists; otherwise the frame stays
                // bitmapFirst on black.
                bitmapSecond?.let { bmp ->
                    val bitmapTmp = Bitmap.createBitmap(
                        canvasTransition!!.width,
                        canvasTransition!!.height,
                        Bitmap.Config.ARGB_8888
                    )
                    // Canvas-sized layer, new on each call, filled black so the XOR disc clears to
                    // full transparency regardless of bitmapSecond's own alpha.
                    val canvasTmpCircle = Canvas(bitmapTmp)
                    canvasTmpCircle.drawColor(Color.BLACK)
                    canvasTmpCircle.drawBitmap(bitmapSecond!!, 0f, 0f, paint)
                    // Radius value handed to move for the start frame, the canvas height. In
                    // portrait this exceeds the half-diagonal, while for a 1920 × 1080 landscape
                    // canvas 1080 is just below the half-diagonal of about 1101, so the corners
                    // show bitmapSecond from the start.
                    val fromRatio = canvasTransition!!.height.toFloat()
                    val toRatio = 0f
                    // Only x of the result is used as the radius. move receives (height, 0) and
                    // (0, 0) as start and end over the whole window, with the shared
                    // easingInterpolator, which holds whatever an earlier call or branch left,
                    // including the LINEAR one set by CIRCLE.
                    val ratio = Transition.move(
                        indexFrame,
                        indexFrameStartTransition,
                        totalFrameForTransition,
                        PointF(fromRatio, 0f),
                        PointF(toRatio, 0f),
                        easingInterpolator
                    )
                    val x = canvasTransition!!.width / 2f
                    val y = canvasTransition!!.height / 2f
                    val radius = ratio.x
                    // Same XOR cut as in CIRCLE; the black layer is opaque, so the circle's colour
                    // has no effect on what is cleared.
                    paint.color = Color.BLACK
                    paint.xfermode = PorterDuffXfermode(PorterDuff.Mode.XOR)
                    canvasTmpCircle.drawCircle(x, y, radius, paint)
                    // Plain Paint so the layer covers bitmapFirst everywhere outside the hole.
                    canvasTransition!!.drawBitmap(bitmapTmp, matrix, Paint())
                }
            }

            // STAR: one star image centred on the canvas grows from scale 0 to 1, and its shape is
            // cut from the first photo to show the second. The layers, the star image and the
            // final matrix come from an ObjectDataTransitionStar entry.
            TypeTransitionMask.STAR -> {
                canvasTransition?.apply {
                    drawColor(Color.BLACK)
                }
                if (bitmapSecond != null) {
                    canvasTransition?.apply {
                        drawBitmap(bitmapSecond!!, this@TransitionMask.matrix, paint)
                    }
                }
                // Beyond the black fill and bitmapSecond, nothing is drawn unless bitmapFirst
                // exists and the photo id has an object data entry.
                bitmapFirst?.let { bmp ->
                    if (hashMapObjectData.containsKey(idItemPhoto)) {
                        val objectData =
                            hashMapObjectData[idItemPhoto] as ObjectDataTransitionStar
                        // Must run before the draws below, because each draw into the entry's
                        // canvases adds on top of whatever those canvases already hold.
                        objectData.clearCanvas()

                        // Inside this apply block, unqualified names such as paint and matrix
                        // resolve to members of objectData first if its class declares them, and
                        // to TransitionMask's otherwise.
                        objectData.apply {
                            // bitmapFirst is drawn unmodified, with no paint, onto the layer that
                            // the star is then cut from.
                            objectData.canvasTmp!!.drawBitmap(bitmapFirst!!, 0f, 0f, null)
                            // Assigning flags replaces all of paint's flags with anti-aliasing
                            // alone, which smooths the star's edge under XOR.
                            paint.flags = Paint.ANTI_ALIAS_FLAG
                            paint.xfermode = PorterDuffXfermode(PorterDuff.Mode.XOR)


                            // The star image fixes the shape of the opening; the !! throws if the
                            // entry holds no star bitmap.
                            val bitmapStar = objectData.bitmapStar!!

                            // The PointF is the star's top-left when centred on the canvas, and
                            // apply makes it the receiver, so this.x and this.y below are those
                            // coordinates: a 1080 × 1920 canvas and a 400 × 400 star give (340,
                            // 760).
                            PointF(
                                canvasTransition!!.width / 2f - bitmapStar.width / 2f,
                                canvasTransition!!.height / 2f - bitmapStar.height / 2f
                            ).apply {


                                // Transition.scale receives the full window and the range 0 to 1,
                                // so the star starts with no size and reaches its natural size at
                                // the end.
                                val scale = Transition.scale(
                                    indexFrame,
                                    indexFrameStartTransition,
                                    totalFrameForTransition,
                                    0f,
                                    1f
                                )
                                // The pivot is the star's centre after translation, (540, 960) in
                                // the example above, so scaling keeps the star centred instead of
                                // shrinking it toward its top-left corner.
                                val pivotX = this.x + bitmapStar.width / 2f
                                val pivotY = this.y + bitmapStar.height / 2f
                                // Translate first, then scale about the pivot: postScale applies
                                // after the translation, so the pivot has to be given in
                                // translated canvas coordinates, as computed above.
                                matrix.setTranslate(this.x, this.y)
                                matrix.postScale(scale, scale, pivotX, pivotY)
                                // Drawn with the XOR paint, the star clears its area of the layer
                                // wherever it overlaps opaque pixels of bitmapFirst.
                                objectData.canvasTmp!!.drawBitmap(bitmapStar, matrix, paint)
                            }

                            // The cut layer, objectData.bitmapTmp, is drawn over the second photo
                            // using the entry's matrixDefault; a null paint means normal
                            // source-over.
                            canvasTransition!!.drawBitmap(
                                objectData.bitmapTmp!!,
                                objectData.matrixDefault!!,
                                null
                            )
                        }
                    }
                }
            }

            // STAR1: a cluster of stars around the canvas, each starting at its own fraction of
            // the transition and growing, some while rotating, until the openings join. Every star
            // is drawn with paintDefaut onto canvasTmp1 first, and that layer is then cut from the
            // first photo in one XOR step.
            TypeTransitionMask.STAR1 -> {
                // These local copies serve only the log line below; the drawing reads the fields
                // directly.
                val secondBitmap = bitmapSecond
                val firstBitmap = bitmapFirst
                MyLog.d("GIOIA", "bitmapSecond = $secondBitmap bitmapFirst = $firstBitmap ")
                canvasTransition?.apply {
                    drawColor(Color.BLACK)
                }
                if (bitmapSecond != null) {
                    canvasTransition?.apply {
                        drawBitmap(bitmapSecond!!, this@TransitionMask.matrix, paint)
                    }
                }
                bitmapFirst?.let { bmp ->
                    if (hashMapObjectData.containsKey(idItemPhoto)) {
                        MyLog.d("GIOIA", "ve")
                        val objectData =
                            hashMapObjectData[idItemPhoto] as ObjectDataTransitionStar1
                        objectData.clearCanvas()

                        objectData.apply {
                            // canvasTmp receives bitmapFirst, while the stars go to canvasTmp1, so
                            // they can overlap freely before being applied as one mask.
                            objectData.canvasTmp!!.drawBitmap(bitmapFirst!!, 0f, 0f, null)
                            paint.flags = Paint.ANTI_ALIAS_FLAG
                            // Here paint's XOR mode serves only the final merge of the star layer;
                            // each star itself is drawn with paintDefaut.
                            paint.xfermode = PorterDuffXfermode(PorterDuff.Mode.XOR)
                            val bitmapStar = objectData.bitmapStar!!
                            val canvasTmp1 = objectData.canvasTmp1!!
                            // Top star, with its top-left a quarter of the star width across and
                            // half its height down. It has no start gate, so it grows and turns
                            // from the very first frame.
                            PointF(
                                bitmapStar.width / 4f,
                                bitmapStar.height / 2f
                            ).apply starTop@{
                                // Rotation runs from 0 to 95 degrees over the whole window.
                                val degreesTopTmp = Transition.rotate(
                                    indexFrame,
                                    indexFrameStartTransition,
                                    totalFrameForTransition,
                                    0f,
                                    95f
                                )
                                val scaleTopTmp = Transition.scale(
                                    indexFrame,
                                    indexFrameStartTransition,
                                    totalFrameForTransition,
                                    0f,
                                    1f
                                )
                                // The pivot is the star's centre after translation: for a 400 ×
                                // 400 star the corner is (100, 200) and the pivot is (300, 400).
                                val pivotX = this.x + bitmapStar.width / 2f
                                val pivotY = this.y + bitmapStar.height / 2f
                                // The matrix fields are reused on every frame, and setTranslate
                                // replaces the whole matrix, so no transform from the previous
                                // frame carries over.
                                objectData.matrixStar2!!.setTranslate(
                                    this.x,
                                    this.y
                                )
                                objectData.matrixStar2!!.postScale(
                                    scaleTopTmp,
                                    scaleTopTmp,
                                    pivotX,
                                    pivotY
                                )
                                // Rotation is applied after scaling, about the same pivot, so the
                                // star spins in place while it grows.
                                objectData.matrixStar2!!.postRotate(
                                    degreesTopTmp,
                                    pivotX,
                                    pivotY
                                )
                                // paintDefaut draws each star onto the star layer; the XOR step
                                // happens only when the layer is merged.
                                objectData.canvasTmp1!!.drawBitmap(
                                    bitmapStar,
                                    objectData.matrixStar2!!,
                                    objectData.paintDefaut!!
                                )
                            }
                            // Right star: its x puts the star's right edge on the canvas's
                            // vertical centre line, with its top at the top edge.
                            PointF(
                                canvasTransition!!.width / 2f - bitmapStar.width,
                                0f
                            ).apply starRight@{
                                // Gate: the star appears once an eighth of the frames have passed
                                // and stays through the end frame. With 60 frames and start 100,
                                // 60 / 8 = 7 in integer division, so it shows from frame 107.
                                if ((totalFrameForTransition / 8) + indexFrameStartTransition <= indexFrame
                                    && indexFrame <= indexFrameEndTransition
                                ) {
                                    // The scale window starts at the gate and lasts the remaining
                                    // frames, 60 − 7 = 53 in the example, so it ends at frame 160
                                    // like the full window. Every gated star below follows this
                                    // same pattern.
                                    val scaleRightTmp = Transition.scale(
                                        indexFrame,
                                        indexFrameStartTransition + (totalFrameForTransition / 8),
                                        totalFrameForTransition - (totalFrameForTransition / 8),
                                        0f,
                                        1f
                                    )
                                    val pivotX = this.x + bitmapStar.width / 2f
                                    val pivotY = this.y + bitmapStar.height / 2f
                                    objectData.matrixStar3!!.setTranslate(
                                        this.x,
                                        this.y
                                    )
                                    objectData.matrixStar3!!.postScale(
                                        scaleRightTmp,
                                        scaleRightTmp,
                                        pivotX,
                                        pivotY
                                    )
                                    objectData.canvasTmp1!!.drawBitmap(
                                        bitmapStar,
                                        objectData.matrixStar3!!,
                                        objectData.paintDefaut!!
                                    )
                                }
                            }
                            // The left star hangs off the top-left corner by half its size, so its
                            // pivot is the canvas corner (0, 0) and only its lower-right quarter
                            // lies on the canvas.
                            PointF(-bitmapStar.width / 2f, -bitmapStar.height / 2f).apply starLeft@{
                                // Starts at two fifths. The product is taken before dividing, so
                                // 61 frames give 122 / 5 = 24.
                                if ((totalFrameForTransition * 2 / 5) + indexFrameStartTransition <= indexFrame
                                    && indexFrame <= indexFrameEndTransition
                                ) {
                                    val scaleLeftTmp = Transition.scale(
                                        indexFrame,
                                        indexFrameStartTransition + (totalFrameForTransition * 2 / 5),
                                        totalFrameForTransition - (totalFrameForTransition * 2 / 5),
                                        0f,
                                        1f
                                    )
                                    val pivotX = this.x + bitmapStar.width / 2f
                                    val pivotY = this.y + bitmapStar.height / 2f
                                    objectData.matrixStar4!!.setTranslate(
                                        this.x,
                                        this.y
                                    )
                                    objectData.matrixStar4!!.postScale(
                                        scaleLeftTmp,
                                        scaleLeftTmp,
                                        pivotX,
                                        pivotY
                                    )
                                    objectData.canvasTmp1!!.drawBitmap(
                                        bitmapStar,
                                        objectData.matrixStar4!!,
                                        objectData.paintDefaut!!
                                    )
                                }
                            }
                            // Bottom star at the left edge, with its top half a star height above
                            // the bottom, so half of it lies below the canvas.
                            PointF(
                                0f,
                                canvasTransition!!.height - bitmapStar.height / 2f
                            ).apply starBottom@{
                                // Starts a third of the way in: with 60 frames that is 20 frames
                                // after the start, and the window then lasts 40 frames.
                                if ((totalFrameForTransition / 3) + indexFrameStartTransition <= indexFrame
                                    && indexFrame <= indexFrameEndTransition
                                ) {
                                    // The negative angle turns this star the opposite way to the
                                    // top star's 95 degrees.
                                    val degreesBottomTmp = Transition.rotate(
                                        indexFrame,
                                        indexFrameStartTransition + (totalFrameForTransition / 3),
                                        totalFrameForTransition - (totalFrameForTransition / 3),
                                        0f,
                                        -90f
                                    )

                                    val scaleBottomTmp = Transition.scale(
                                        indexFrame,
                                        indexFrameStartTransition + (totalFrameForTransition / 3),
                                        totalFrameForTransition - (totalFrameForTransition / 3),
                                        0f,
                                        1f
                                    )
                                    val pivotX = this.x + bitmapStar.width / 2f
                                    val pivotY = this.y + bitmapStar.height / 2f
                                    objectData.matrixStar5!!.setTranslate(
                                        this.x,
                                        this.y
                                    )
                                    objectData.matrixStar5!!.postScale(
                                        scaleBottomTmp,
                                        scaleBottomTmp,
                                        pivotX,
                                        pivotY
                                    )
                                    objectData.matrixStar5!!.postRotate(
                                        degreesBottomTmp,
                                        pivotX,
                                        pivotY
                                    )
                                    objectData.canvasTmp1!!.drawBitmap(
                                        bitmapStar,
                                        objectData.matrixStar5!!,
                                        objectData.paintDefaut!!
                                    )
                                }
                            }
                            // Star hanging a third of its width past the left edge, two thirds of
                            // the way down the canvas.
                            PointF(
                                bitmapStar.width * -1 / 3f,
                                canvasTransition!!.height * 2 / 3f
                            ).apply starTopLeft@{
                                // Starts after a quarter: 60 frames give a gate 15 frames in and a
                                // 45-frame scale window.
                                if ((totalFrameForTransition / 4) + indexFrameStartTransition <= indexFrame
                                    && indexFrame <= indexFrameEndTransition
                                ) {
                                    val scaleTopLeftTmp = Transition.scale(
                                        indexFrame,
                                        indexFrameStartTransition + (totalFrameForTransition / 4),
                                        totalFrameForTransition - (totalFrameForTransition / 4),
                                        0f,
                                        1f
                                    )
                                    val pivotX = this.x + bitmapStar.width / 2f
                                    val pivotY = this.y + bitmapStar.height / 2f
                                    objectData.matrixStar6!!.setTranslate(
                                        this.x,
                                        this.y
                                    )
                                    objectData.matrixStar6!!.postScale(
                                        scaleTopLeftTmp,
                                        scaleTopLeftTmp,
                                        pivotX,
                                        pivotY
                                    )
                                    objectData.canvasTmp1!!.drawBitmap(
                                        bitmapStar,
                                        objectData.matrixStar6!!,
                                        objectData.paintDefaut!!
                                    )
                                }
                            }
                            // Star near the right edge, with two thirds of its width inside the
                            // canvas, two thirds of the way down.
                            PointF(
                                canvasTransition!!.width - bitmapStar.width * 2 / 3f,
                                canvasTransition!!.height * 2 / 3f
                            ).apply starBottomRight@{
                                // Starts halfway: 60 frames give 30 and a 30-frame window, while
                                // 61 frames give 61 / 2 = 30 and a window of 61 − 30 = 31.
                                if ((totalFrameForTransition / 2) + indexFrameStartTransition <= indexFrame
                                    && indexFrame <= indexFrameEndTransition
                                ) {
                                    val scaleBottomRightTmp = Transition.scale(
                                        indexFrame,
                                        indexFrameStartTransition + (totalFrameForTransition / 2),
                                        totalFrameForTransition - (totalFrameForTransition / 2),
                                        0f,
                                        1f
                                    )
                                    val pivotX = this.x + bitmapStar.width / 2f
                                    val pivotY = this.y + bitmapStar.height / 2f
                                    objectData.matrixStar7!!.setTranslate(
                                        this.x,
                                        this.y
                                    )
                                    objectData.matrixStar7!!.postScale(
                                        scaleBottomRightTmp,
                                        scaleBottomRightTmp,
                                        pivotX,
                                        pivotY
                                    )
                                    objectData.canvasTmp1!!.drawBitmap(
                                        bitmapStar,
                                        objectData.matrixStar7!!,
                                        objectData.paintDefaut!!
                                    )
                                }
                            }

                            // Outer point: a star hanging off the top-right corner by half its
                            // size. The label bottomRightWhiteEnd lets the nested block reach
                            // these coordinates.
                            PointF(
                                canvasTransition!!.width - bitmapStar.width / 2f,
                                -bitmapStar.height / 2f
                            ).apply bottomRightWhiteEnd@{
                                // Inner point: bitmapStarScale centred on the canvas, computed
                                // from that image's own size.
                                PointF(
                                    canvasTransition!!.width / 2f - objectData.bitmapStarScale!!.width / 2f,
                                    canvasTransition!!.height / 2f - objectData.bitmapStarScale!!.height / 2f
                                ).apply bottomRightWhiteStart@{
                                    // Both shapes appear two thirds of the way in: 60 frames give
                                    // a 40-frame delay and a 20-frame window.
                                    if ((totalFrameForTransition * 2 / 3) + indexFrameStartTransition <= indexFrame
                                        && indexFrame <= indexFrameEndTransition
                                    ) {
                                        val scaleStartTmp = Transition.scale(
                                            indexFrame,
                                            indexFrameStartTransition + (totalFrameForTransition * 2 / 3),
                                            totalFrameForTransition - (totalFrameForTransition * 2 / 3),
                                            0f,
                                            1f
                                        )

                                        // scaleStartTmp and scaleEndTmp are computed from
                                        // identical arguments, so both always hold the same value.
                                        val scaleEndTmp = Transition.scale(
                                            indexFrame,
                                            indexFrameStartTransition + (totalFrameForTransition * 2 / 3),
                                            totalFrameForTransition - (totalFrameForTransition * 2 / 3),
                                            0f,
                                            1f
                                        )
                                        // Labelled this@ references pick the right PointF, since
                                        // both apply blocks bind this. The Start pivots use the
                                        // outer corner point and the star's size; the End pivots
                                        // use the inner point and bitmapStarScale's size.
                                        val pivotXStart = this@bottomRightWhiteEnd.x + bitmapStar.width / 2f
                                        val pivotYStart = this@bottomRightWhiteEnd.y + bitmapStar.height / 2f
                                        val pivotXEnd = this@bottomRightWhiteStart.x + objectData.bitmapStarScale!!.width / 2f
                                        val pivotYEnd = this@bottomRightWhiteStart.y + objectData.bitmapStarScale!!.height / 2f
                                        // matrixStar1 places bitmapStarScale at the centre and
                                        // scales it about its own centre by scaleEndTmp.
                                        objectData.matrixStar1!!.setTranslate(this@bottomRightWhiteStart.x, this@bottomRightWhiteStart.y)
                                        objectData.matrixStar1!!.postScale(scaleEndTmp, scaleEndTmp, pivotXEnd, pivotYEnd)


                                        // matrixStar8 places the corner star at the top-right and
                                        // scales it by scaleStartTmp about its own centre.
                                        objectData.matrixStar8!!.setTranslate(this@bottomRightWhiteEnd.x, this@bottomRightWhiteEnd.y)
                                        objectData.matrixStar8!!.postScale(scaleStartTmp, scaleStartTmp, pivotXStart, pivotYStart)

                                        // The central bitmapStarScale is drawn before the corner
                                        // star. On this source-over layer the order matters only
                                        // where they overlap, and both just add opacity to the
                                        // mask.
                                        objectData.canvasTmp1!!.drawBitmap(
                                            objectData.bitmapStarScale!!,
                                            objectData.matrixStar1!!,
                                            objectData.paintDefaut!!
                                        )
                                        objectData.canvasTmp1!!.drawBitmap(
                                            bitmapStar,
                                            objectData.matrixStar8!!,
                                            objectData.paintDefaut!!
                                        )
                                    }
                                }
                            }
                            // Star centred horizontally, hanging half its height above the top
                            // edge.
                            PointF(
                                canvasTransition!!.width / 2f - bitmapStar.width / 2f,
                                -bitmapStar.height / 2f
                            ).apply topMiddleEnd@{
                                // Starts halfway, with the same gate and window as the star near
                                // the lower right.
                                if ((totalFrameForTransition / 2) + indexFrameStartTransition <= indexFrame
                                    && indexFrame <= indexFrameEndTransition
                                ) {
                                    val scaleMiddleTmp = Transition.scale(
                                        indexFrame,
                                        indexFrameStartTransition + (totalFrameForTransition / 2),
                                        totalFrameForTransition - (totalFrameForTransition / 2),
                                        0f,
                                        1f
                                    )

                                    // Turns from 0 to 90 degrees while it grows, about its own
                                    // centre.
                                    val degreesMiddleTmp = Transition.rotate(
                                        indexFrame,
                                        indexFrameStartTransition + (totalFrameForTransition / 2),
                                        totalFrameForTransition - (totalFrameForTransition / 2),
                                        0f,
                                        90f
                                    )

                                    val pivotX = this@topMiddleEnd.x + bitmapStar.width / 2f
                                    val pivotY = this@topMiddleEnd.y + bitmapStar.height / 2f
                                    objectData.matrixStar9!!.setTranslate(this@topMiddleEnd.x, this@topMiddleEnd.y)
                                    objectData.matrixStar9!!.postScale(scaleMiddleTmp, scaleMiddleTmp, pivotX, pivotY)
                                    objectData.matrixStar9!!.postRotate(degreesMiddleTmp, pivotX, pivotY)
                                    objectData.canvasTmp1!!.drawBitmap(
                                        bitmapStar,
                                        objectData.matrixStar9!!,
                                        objectData.paintDefaut!!
                                    )
                                }
                            }
                            // Star hanging half its width past the left edge, with its top half a
                            // star height down.
                            PointF(-bitmapStar.width / 2f, bitmapStar.height / 2f).apply bottomLeftEnd@{
                                // Last star, three quarters of the way in: 60 frames give a
                                // 45-frame delay and a 15-frame window.
                                if ((totalFrameForTransition * 3 / 4) + indexFrameStartTransition <= indexFrame
                                    && indexFrame <= indexFrameEndTransition
                                ) {
                                    val scaleEndTmp = Transition.scale(
                                        indexFrame,
                                        indexFrameStartTransition + (totalFrameForTransition * 3 / 4),
                                        totalFrameForTransition - (totalFrameForTransition * 3 / 4),
                                        0f,
                                        1f
                                    )
                                    val pivotX = this@bottomLeftEnd.x + bitmapStar.width / 2f
                                    val pivotY = this@bottomLeftEnd.y + bitmapStar.height / 2f
                                    objectData.matrixStar10!!.setTranslate(this@bottomLeftEnd.x, this@bottomLeftEnd.y)
                                    objectData.matrixStar10!!.postScale(scaleEndTmp, scaleEndTmp, pivotX, pivotY)
                                    objectData.canvasTmp1!!.drawBitmap(
                                        bitmapStar,
                                        objectData.matrixStar10!!,
                                        objectData.paintDefaut!!
                                    )
                                }
                            }
                            // A single XOR draw of the whole star layer onto the first-photo
                            // layer. Because overlapping stars were merged on canvasTmp1 first,
                            // each overlap is cleared once; drawing each star with XOR directly
                            // would repaint star pixels wherever a second star crossed an area
                            // already cleared.
                            objectData.canvasTmp!!.drawBitmap(
                                objectData.bitmapTmp1!!,
                                objectData.matrixDefaut!!,
                                paint
                            )
                            // The finished layer goes over bitmapSecond using the entry's
                            // paintDefaut and matrixDefaut.
                            canvasTransition!!.drawBitmap(
                                objectData.bitmapTmp!!,
                                objectData.matrixDefaut!!,
                                objectData.paintDefaut!!
                            )
                            MyLog.d("GIOIA", "V")
                        }
                    }
                }
            }

            // HEART: one heart shape centred on the canvas grows with a QUART_IN ease from 0 to
            // full size and is cut from the first photo. The heart image is the entry's
            // bitmapTmp1.
            TypeTransitionMask.HEART -> {
                canvasTransition?.apply {
                    drawColor(Color.BLACK)
                }
                if (bitmapSecond != null) {
                    canvasTransition?.apply {
                        drawBitmap(bitmapSecond!!, this@TransitionMask.matrix, paint)
                    }
                }
                bitmapFirst?.let { bitmap ->
                    if (hashMapObjectData.containsKey(idItemPhoto)) {
                        val objectData =
                            hashMapObjectData[idItemPhoto] as ObjectDataTransitionHeart

                        objectData.clearCanvas()
                        objectData.apply {
                            objectData.canvasTmp!!.drawBitmap(bitmapFirst!!, 0f, 0f, paint)
                            paint.flags = Paint.ANTI_ALIAS_FLAG
                            paint.xfermode = PorterDuffXfermode(PorterDuff.Mode.XOR)

                            // Here bitmapTmp1 serves directly as the heart shape, not as a layer
                            // of gathered shapes as in the later heart branches.
                            val bitmapHeart = objectData.bitmapTmp1!!
                            // Top-left that centres the heart on the canvas: a 1080-wide canvas
                            // with a 600-wide heart gives x = 240.
                            val x = canvasTransition!!.width / 2f - bitmapHeart.width / 2f
                            val y = canvasTransition!!.height / 2f - bitmapHeart.height / 2f
                            val beginPoint = PointF(x, y)
                            // Progress comes from BaseCalculatorAnimation using the start and end
                            // frame numbers rather than a frame count. The quartic ease-in stays
                            // small early and rises steeply near the end, so the heart opens
                            // slowly and then quickly.
                            val value = BaseCalculatorAnimation.getValueByRangeFrame(
                                indexFrame,
                                indexFrameStartTransition,
                                indexFrameEndTransition,
                                0f,
                                1f,
                                EasingInterpolator(Ease.QUART_IN)
                            )
                            // The pivot sits at the centre of the translated heart, x = 540 in the
                            // example, which keeps the heart centred while it scales.
                            val pivotX = beginPoint.x + bitmapHeart.width / 2f
                            val pivotY = beginPoint.y + bitmapHeart.height / 2f
                            // matrix resolves to objectData's member if that class declares one,
                            // and to TransitionMask's otherwise; either way setTranslate discards
                            // the previous frame's transform.
                            matrix.setTranslate(beginPoint.x, beginPoint.y)
                            matrix.postScale(value, value, pivotX, pivotY)
                            objectData.canvasTmp!!.drawBitmap(bitmapHeart, matrix, paint)
                            // A new identity Matrix draws the layer at the origin.
                            canvasTransition!!.drawBitmap(objectData.bitmapTmp!!, Matrix(), null)
                        }
                    }
                }
            }

            // HEART1: four hearts rise or travel across the canvas, some starting only halfway or
            // later, and their union is cut from the first photo. Uses an
            // ObjectDataTransitionHeart1 entry, whose easingInterpolator replaces the shared one
            // first.
            TypeTransitionMask.HEART1 -> {
                canvasTransition?.apply {
                    drawColor(Color.BLACK)
                }
                if (bitmapSecond != null) {
                    canvasTransition?.apply {
                        drawBitmap(bitmapSecond!!, Matrix(), paint)
                    }
                }
                bitmapFirst?.let { bitmap ->
                    if (hashMapObjectData.containsKey(idItemPhoto)) {
                        val objectData =
                            hashMapObjectData[idItemPhoto] as ObjectDataTransitionHeart1

                        objectData.clearCanvas()
                        objectData.apply {
                            objectData.canvasTmp!!.drawBitmap(bitmapFirst!!, 0f, 0f, paint)
                            // The entry's interpolator is copied into the shared field, which the
                            // move calls below read and which stays set after this call.
                            this@TransitionMask.easingInterpolator = objectData.easingInterpolator
                            paint.flags = Paint.ANTI_ALIAS_FLAG
                            paint.xfermode = PorterDuffXfermode(PorterDuff.Mode.XOR)

                            // Fresh matrices on every frame, so each heart's transform is built
                            // from scratch.
                            val matrixTmp1 = Matrix()
                            val matrixTmp2 = Matrix()
                            val matrixTmp3 = Matrix()
                            val matrixTmp4 = Matrix()

                            // Fixed tilt for the first heart; the angle does not animate.
                            val degreesTmp = 45f
                            val bitmapHeart = objectData.bitmapTmpHeart!!
                            // Used as a divisor: the first heart's x offset is half its width, and
                            // its pivot sits at half its size.
                            val direction = 2f

                            // First heart: half off the left edge, moving straight up from the
                            // bottom edge to the top.
                            var beginPoint = PointF(
                                -bitmapHeart.width / direction,
                                canvasTransition!!.height.toFloat()
                            )
                            var endPoint = PointF(-bitmapHeart.width / direction, 0f)
                            // Active only in the second half: with 60 frames from start 100 it
                            // appears at frame 130, and both the move and the scale windows start
                            // there and last 30 frames.
                            if ((totalFrameForTransition / 2 + indexFrameStartTransition <= indexFrame
                                        && indexFrame <= indexFrameEndTransition)
                            ) {
                                val point = Transition.move(
                                    indexFrame,
                                    indexFrameStartTransition + totalFrameForTransition / 2,
                                    totalFrameForTransition / 2,
                                    beginPoint,
                                    endPoint,
                                    easingInterpolator
                                )
                                // Scale runs from 0 to 1 over the same second-half window as the
                                // movement.
                                val scaleTmp = Transition.scale(
                                    indexFrame,
                                    indexFrameStartTransition + totalFrameForTransition / 2,
                                    totalFrameForTransition / 2,
                                    0f,
                                    1f
                                )

                                // Pivot at the heart's centre at its current position; the leading
                                // 0f changes nothing.
                                val pivotX = 0f + point.x + bitmapHeart.width / direction
                                val pivotY = 0f + point.y + bitmapHeart.height / direction

                                // Translate, then scale about the centre, then tilt 45 degrees
                                // about that same centre, so the heart stays where move put it.
                                matrixTmp1.setTranslate(point.x, point.y)
                                matrixTmp1.postScale(scaleTmp, scaleTmp, pivotX, pivotY)
                                matrixTmp1.postRotate(degreesTmp, pivotX, pivotY)


                                // A null paint draws normally onto canvasTmp1, which gathers all
                                // the hearts before the single XOR merge.
                                objectData.canvasTmp1!!.drawBitmap(bitmapHeart, matrixTmp1, null)
                            }


                            // Second heart: two thirds of it inside the right edge, rising from
                            // bottom to top. bitmapHeart.width / 3 is integer division, so a width
                            // of 200 gives 66.
                            beginPoint = PointF(
                                canvasTransition!!.width.toFloat() - bitmapHeart.width / 3,
                                canvasTransition!!.height.toFloat()
                            )
                            endPoint = PointF(canvasTransition!!.width.toFloat() - bitmapHeart.width / 3, 0f)
                            if ((totalFrameForTransition / 2 + indexFrameStartTransition <= indexFrame
                                        && indexFrame <= indexFrameEndTransition)
                            ) {
                                // Moves over the second half, like the first heart.
                                val point = Transition.move(
                                    indexFrame,
                                    indexFrameStartTransition + totalFrameForTransition / 2,
                                    totalFrameForTransition / 2,
                                    beginPoint,
                                    endPoint,
                                    easingInterpolator
                                )
                                // Unlike its movement, the scale is timed over the whole
                                // transition, from 0.2 to 1, so when the heart appears halfway its
                                // scale has already moved past the start value.
                                val scaleTmp = Transition.scale(
                                    indexFrame,
                                    indexFrameStartTransition,
                                    totalFrameForTransition,
                                    0.2f,
                                    1f
                                )

                                val pivotX = 0f + point.x + bitmapHeart.width / 2f
                                val pivotY = 0f + point.y + bitmapHeart.height / 2f

                                matrixTmp2.setTranslate(point.x, point.y)
                                matrixTmp2.postScale(scaleTmp, scaleTmp, pivotX, pivotY)
                                // Fixed 300-degree tilt about the heart's centre.
                                matrixTmp2.postRotate(300f, pivotX, pivotY)

                                objectData.canvasTmp1!!.drawBitmap(bitmapHeart, matrixTmp2, null)
                            }

                            // Third heart: horizontally centred, starting a full heart height
                            // below the bottom edge and moving to the top.
                            beginPoint = PointF(
                                (canvasTransition!!.width / 2f - bitmapHeart.width / 2f),
                                canvasTransition!!.height.toFloat() + bitmapHeart.height
                            )
                            endPoint = PointF((canvasTransition!!.width / 2f - bitmapHeart.width / 2f), 0f)
                            // Starts at two thirds: 60 frames give a 40-frame delay and a 20-frame
                            // window, over which the heart grows from 0.5 to 3.5 times its size.
                            if ((totalFrameForTransition * 2 / 3 + indexFrameStartTransition <= indexFrame
                                        && indexFrame <= indexFrameEndTransition)
                            ) {
                                val point = Transition.move(
                                    indexFrame,
                                    indexFrameStartTransition + totalFrameForTransition * 2 / 3,
                                    totalFrameForTransition - totalFrameForTransition * 2 / 3,
                                    beginPoint,
                                    endPoint,
                                    easingInterpolator
                                )
                                val scaleTmp = Transition.scale(
                                    indexFrame,
                                    indexFrameStartTransition + totalFrameForTransition * 2 / 3,
                                    totalFrameForTransition - totalFrameForTransition * 2 / 3,
                                    0.5f,
                                    3.5f
                                )

                                val pivotX = 0f + point.x + bitmapHeart.width / 2f
                                val pivotY = 0f + point.y + bitmapHeart.height / 2f

                                matrixTmp3.setTranslate(point.x, point.y)
                                matrixTmp3.postScale(scaleTmp, scaleTmp, pivotX, pivotY)

                                objectData.canvasTmp1!!.drawBitmap(bitmapHeart, matrixTmp3, null)
                            }

                            // Fourth heart, never gated: from horizontally centred with a third of
                            // its height above the bottom edge, toward the top-left corner,
                            // growing from 0 to 1 over the whole transition.
                            beginPoint = PointF(
                                canvasTransition!!.width / 2f - bitmapHeart.width / 2f,
                                canvasTransition!!.height - bitmapHeart.height / 3f
                            )
                            endPoint = PointF(0f, 0f)

                            val point = Transition.move(
                                indexFrame,
                                indexFrameStartTransition,
                                totalFrameForTransition,
                                beginPoint,
                                endPoint,
                                easingInterpolator
                            )

                            val scale = Transition.scale(
                                indexFrame,
                                indexFrameStartTransition,
                                totalFrameForTransition,
                                0f,
                                1f
                            )
                            val pivotX = point.x + bitmapHeart.width / 2f
                            val pivotY = point.y + bitmapHeart.height / 2f
                            matrixTmp4.setTranslate(point.x, point.y)
                            matrixTmp4.postScale(scale, scale, pivotX, pivotY)

                            objectData.canvasTmp1!!.drawBitmap(bitmapHeart, matrixTmp4, null)
                            // The heart layer is merged onto the first-photo layer with XOR in one
                            // draw, and the result then covers bitmapSecond.
                            objectData.canvasTmp!!.drawBitmap(objectData.bitmapTmp1!!, Matrix(), paint)
                            canvasTransition!!.drawBitmap(objectData.bitmapTmp!!, Matrix(), null)
                        }
                    }
                }
            }

            // HEART2: bursts of small hearts fly out from the centre in waves, each wave starting
            // later, ending with one heart at the centre that grows to 3.5 times its size. It also
            // casts to ObjectDataTransitionHeart1, so the entry must be of that class, and it uses
            // that entry's matrixHeart1 to matrixHeart20.
            TypeTransitionMask.HEART2 -> {

                canvasTransition?.apply {
                    drawColor(Color.BLACK)
                }
                if (bitmapSecond != null) {
                    canvasTransition?.apply {
                        drawBitmap(bitmapSecond!!, Matrix(), paint)
                    }
                }
                bitmapFirst?.let { bitmap ->
                    if (hashMapObjectData.containsKey(idItemPhoto)) {
                        val objectData =
                            hashMapObjectData[idItemPhoto] as ObjectDataTransitionHeart1

                        objectData.clearCanvas()
                        objectData.apply {
                            // The shared interpolator is set from the entry before any move call.
                            this@TransitionMask.easingInterpolator = objectData.easingInterpolator
                            // A black fill makes the layer opaque even where bitmapFirst is
                            // transparent, so every heart clears its area to full transparency.
                            objectData.canvasTmp!!.drawColor(Color.BLACK)
                            objectData.canvasTmp!!.drawBitmap(bitmapFirst!!, 0f, 0f, paint)
                            paint.flags = Paint.ANTI_ALIAS_FLAG
                            paint.xfermode = PorterDuffXfermode(PorterDuff.Mode.XOR)

                            val bitmapHeart = objectData.bitmapTmpHeart!!
                            // Every heart starts from this point, the top-left that centres one
                            // heart on the canvas.
                            val beginPoint = PointF(
                                canvasTransition!!.width / 2f - (bitmapHeart.width / 2f),
                                canvasTransition!!.height / 2f - (bitmapHeart.height / 2f)
                            )
                            // Destinations are top-left positions of the heart relative to the
                            // canvas centre, and several lie off the canvas: endPoint1 puts the
                            // full-size heart just past the left edge. Where an Int size is
                            // divided by an Int, as in bitmapHeart.width / 2 in endPoint2, the
                            // division is integer.
                            val endPoint1 = PointF(
                                -bitmapHeart.width.toFloat(),
                                canvasTransition!!.height / 2f - (bitmapHeart.height / 3f)
                            )
                            val endPoint2 = PointF(
                                canvasTransition!!.width / 2f + bitmapHeart.width / 2,
                                canvasTransition!!.height / 2f - bitmapHeart.height / 5
                            )
                            val endPoint3 = PointF(
                                canvasTransition!!.width / 2f + bitmapHeart.width / 2,
                                canvasTransition!!.height / 2f - bitmapHeart.height * 2
                            )
                            val endPoint4 = PointF(
                                canvasTransition!!.width / 2f - bitmapHeart.width * 2 / 3f,
                                canvasTransition!!.height / 2f + bitmapHeart.height / 3
                            )
                            val endPoint5 = PointF(
                                canvasTransition!!.width / 2f + bitmapHeart.width / 5f,
                                canvasTransition!!.height / 2f + bitmapHeart.height
                            )
                            val endPoint6 = PointF(
                                0f,
                                canvasTransition!!.height / 2f + bitmapHeart.height
                            )
                            val endPoint7 = PointF(
                                canvasTransition!!.width / 2f + bitmapHeart.width / 4f,
                                canvasTransition!!.height / 2f + bitmapHeart.height / 4f
                            )
                            val endPoint8 = PointF(
                                canvasTransition!!.width / 2f - bitmapHeart.width,
                                canvasTransition!!.height / 2f - bitmapHeart.height * 2
                            )
                            val endPoint9 = PointF(
                                canvasTransition!!.width / 2f - bitmapHeart.width / 2f,
                                canvasTransition!!.height / 2f - bitmapHeart.height * 2
                            )
                            val endPoint10 = PointF(
                                canvasTransition!!.width / 2f - bitmapHeart.width * 2 / 3f,
                                canvasTransition!!.height / 2f - bitmapHeart.height
                            )
                            val endPoint11 = PointF(
                                canvasTransition!!.width / 2f - bitmapHeart.width * 2,
                                canvasTransition!!.height / 2f - bitmapHeart.height
                            )
                            val endPoint12 = PointF(
                                canvasTransition!!.width / 2f - bitmapHeart.width * 3,
                                canvasTransition!!.height / 2f - bitmapHeart.height
                            )
                            // A Double product converted back to Float: a 200-wide heart gives
                            // 300.
                            val endPoint13 = PointF(
                                canvasTransition!!.width / 2f - (bitmapHeart.width * 1.5).toFloat(),
                                canvasTransition!!.height / 2f - bitmapHeart.height * 2
                            )

                            // First wave, active on every frame: five hearts leave the centre for
                            // endPoint7, 8, 11, 12 and 13 over the whole window.
                            val point1 = Transition.move(
                                indexFrame,
                                indexFrameStartTransition,
                                totalFrameForTransition,
                                beginPoint,
                                endPoint7,
                                easingInterpolator
                            )
                            val point2 = Transition.move(
                                indexFrame,
                                indexFrameStartTransition,
                                totalFrameForTransition,
                                beginPoint,
                                endPoint8,
                                easingInterpolator
                            )
                            val point3 = Transition.move(
                                indexFrame,
                                indexFrameStartTransition,
                                totalFrameForTransition,
                                beginPoint,
                                endPoint11,
                                easingInterpolator
                            )
                            val point4 = Transition.move(
                                indexFrame,
                                indexFrameStartTransition,
                                totalFrameForTransition,
                                beginPoint,
                                endPoint12,
                                easingInterpolator
                            )
                            val point5 = Transition.move(
                                indexFrame,
                                indexFrameStartTransition,
                                totalFrameForTransition,
                                beginPoint,
                                endPoint13,
                                easingInterpolator
                            )
                            // setTranslate resets each of these matrices every frame, so they can
                            // be stored fields of the entry without transforms accumulating.
                            objectData.matrixHeart1!!.setTranslate(point1.x, point1.y)
                            objectData.matrixHeart5!!.setTranslate(point2.x, point2.y)
                            objectData.matrixHeart18!!.setTranslate(point3.x, point3.y)
                            objectData.matrixHeart19!!.setTranslate(point4.x, point4.y)
                            objectData.matrixHeart20!!.setTranslate(point5.x, point5.y)
                            // All first-wave hearts share one scale, growing from 0 to 0.3 of the
                            // heart image.
                            val scale = Transition.scale(
                                indexFrame,
                                indexFrameStartTransition,
                                totalFrameForTransition,
                                0f,
                                0.3f
                            )
                            // Each pivot is that heart's centre at its current position, so hearts
                            // grow in place as they fly.
                            objectData.matrixHeart1!!.postScale(
                                scale,
                                scale,
                                point1.x + bitmapHeart.width / 2f,
                                point1.y + bitmapHeart.height / 2f
                            )
                            objectData.matrixHeart5!!.postScale(
                                scale,
                                scale,
                                point2.x + bitmapHeart.width / 2f,
                                point2.y + bitmapHeart.height / 2f
                            )
                            objectData.matrixHeart18!!.postScale(
                                scale,
                                scale,
                                point3.x + bitmapHeart.width / 2f,
                                point3.y + bitmapHeart.height / 2f
                            )
                            objectData.matrixHeart19!!.postScale(
                                scale,
                                scale,
                                point4.x + bitmapHeart.width / 2f,
                                point4.y + bitmapHeart.height / 2f
                            )
                            objectData.matrixHeart20!!.postScale(
                                scale,
                                scale,
                                point5.x + bitmapHeart.width / 2f,
                                point5.y + bitmapHeart.height / 2f
                            )
                            objectData.canvasTmp1!!.drawBitmap(bitmapHeart, objectData.matrixHeart1!!, null)
                            objectData.canvasTmp1!!.drawBitmap(bitmapHeart, objectData.matrixHeart5!!, null)
                            objectData.canvasTmp1!!.drawBitmap(bitmapHeart, objectData.matrixHeart18!!, null)
                            objectData.canvasTmp1!!.drawBitmap(bitmapHeart, objectData.matrixHeart19!!, null)
                            objectData.canvasTmp1!!.drawBitmap(bitmapHeart, objectData.matrixHeart20!!, null)

                            // Second wave after an eighth: 60 frames give a 7-frame delay and a
                            // 53-frame window, and four hearts head for endPoint5, 6, 4 and 9.
                            if ((totalFrameForTransition / 8 + indexFrameStartTransition <= indexFrame
                                        && indexFrame <= indexFrameEndTransition)
                            ) {
                                // These calls go to the move reached through this@TransitionMask
                                // rather than Transition.move, with the arguments in the same
                                // order.
                                val point = this@TransitionMask.move(
                                    indexFrame,
                                    indexFrameStartTransition + totalFrameForTransition / 8,
                                    totalFrameForTransition - totalFrameForTransition / 8,
                                    beginPoint,
                                    endPoint5,
                                    easingInterpolator
                                )
                                val pointSecond = this@TransitionMask.move(
                                    indexFrame,
                                    indexFrameStartTransition + totalFrameForTransition / 8,
                                    totalFrameForTransition - totalFrameForTransition / 8,
                                    beginPoint,
                                    endPoint6,
                                    easingInterpolator
                                )
                                val pointThird = this@TransitionMask.move(
                                    indexFrame,
                                    indexFrameStartTransition + totalFrameForTransition / 8,
                                    totalFrameForTransition - totalFrameForTransition / 8,
                                    beginPoint,
                                    endPoint4,
                                    easingInterpolator
                                )
                                val pointFourth = this@TransitionMask.move(
                                    indexFrame,
                                    indexFrameStartTransition + totalFrameForTransition / 8,
                                    totalFrameForTransition - totalFrameForTransition / 8,
                                    beginPoint,
                                    endPoint9,
                                    easingInterpolator
                                )
                                objectData.matrixHeart2!!.setTranslate(point.x, point.y)
                                objectData.matrixHeart6!!.setTranslate(pointSecond.x, pointSecond.y)
                                objectData.matrixHeart11!!.setTranslate(pointThird.x, pointThird.y)
                                objectData.matrixHeart16!!.setTranslate(pointFourth.x, pointFourth.y)
                                val scaleTmp = Transition.scale(
                                    indexFrame,
                                    indexFrameStartTransition + totalFrameForTransition / 8,
                                    totalFrameForTransition - totalFrameForTransition / 8,
                                    0f,
                                    0.3f
                                )
                                objectData.matrixHeart2!!.postScale(
                                    scaleTmp,
                                    scaleTmp,
                                    point.x + bitmapHeart.width / 2f,
                                    point.y + bitmapHeart.height / 2f
                                )
                                objectData.matrixHeart6!!.postScale(
                                    scaleTmp,
                                    scaleTmp,
                                    pointSecond.x + bitmapHeart.width / 2f,
                                    pointSecond.y + bitmapHeart.height / 2f
                                )
                                objectData.matrixHeart11!!.postScale(
                                    scaleTmp,
                                    scaleTmp,
                                    pointThird.x + bitmapHeart.width / 2f,
                                    pointThird.y + bitmapHeart.height / 2f
                                )
                                objectData.matrixHeart16!!.postScale(
                                    scaleTmp,
                                    scaleTmp,
                                    pointFourth.x + bitmapHeart.width / 2f,
                                    pointFourth.y + bitmapHeart.height / 2f
                                )
                                // matrixHeart16 is drawn first. Order within a wave only affects
                                // overlaps, and every heart adds opacity to the same layer.
                                objectData.canvasTmp1!!.drawBitmap(bitmapHeart, objectData.matrixHeart16!!, null)
                                objectData.canvasTmp1!!.drawBitmap(bitmapHeart, objectData.matrixHeart2!!, null)
                                objectData.canvasTmp1!!.drawBitmap(bitmapHeart, objectData.matrixHeart6!!, null)
                                objectData.canvasTmp1!!.drawBitmap(bitmapHeart, objectData.matrixHeart11!!, null)
                            }

                            // The third group starts at 1/6 of the way through. Translations and
                            // scales are set on matrixHeart3, 7, 12, 15 and 17.
                            if ((totalFrameForTransition / 6 + indexFrameStartTransition <= indexFrame
                                        && indexFrame <= indexFrameEndTransition)
                            ) {
                                // This wave reuses endPoint7 and endPoint4 from earlier waves, so
                                // those hearts follow the same paths but start later.
                                val point = this@TransitionMask.move(
                                    indexFrame,
                                    indexFrameStartTransition + totalFrameForTransition / 6,
                                    totalFrameForTransition - totalFrameForTransition / 6,
                                    beginPoint,
                                    endPoint7,
                                    easingInterpolator
                                )
                                val pointSecond = this@TransitionMask.move(
                                    indexFrame,
                                    indexFrameStartTransition + totalFrameForTransition / 6,
                                    totalFrameForTransition - totalFrameForTransition / 6,
                                    beginPoint,
                                    endPoint2,
                                    easingInterpolator
                                )
                                val pointThird = this@TransitionMask.move(
                                    indexFrame,
                                    indexFrameStartTransition + totalFrameForTransition / 6,
                                    totalFrameForTransition - totalFrameForTransition / 6,
                                    beginPoint,
                                    endPoint4,
                                    easingInterpolator
                                )
                                val pointFourth = this@TransitionMask.move(
                                    indexFrame,
                                    indexFrameStartTransition + totalFrameForTransition / 6,
                                    totalFrameForTransition - totalFrameForTransition / 6,
                                    beginPoint,
                                    endPoint1,
                                    easingInterpolator
                                )
                                val pointFifth = this@TransitionMask.move(
                                    indexFrame,
                                    indexFrameStartTransition + totalFrameForTransition / 6,
                                    totalFrameForTransition - totalFrameForTransition / 6,
                                    beginPoint,
                                    endPoint10,
                                    easingInterpolator
                                )
                                objectData.matrixHeart3!!.setTranslate(pointThird.x, pointThird.y)
                                objectData.matrixHeart7!!.setTranslate(pointFourth.x, pointFourth.y)
                                objectData.matrixHeart12!!.setTranslate(pointSecond.x, pointSecond.y)
                                objectData.matrixHeart15!!.setTranslate(point.x, point.y)
                                objectData.matrixHeart17!!.setTranslate(pointFifth.x, pointFifth.y)
                                // The wave's scale again runs from 0 to 0.3, on the one-sixth
                                // window.
                                val scaleTmp = Transition.scale(
                                    indexFrame,
                                    indexFrameStartTransition + totalFrameForTransition / 6,
                                    totalFrameForTransition - totalFrameForTransition / 6,
                                    0f,
                                    0.3f
                                )
                                objectData.matrixHeart3!!.postScale(
                                    scaleTmp,
                                    scaleTmp,
                                    pointThird.x + bitmapHeart.width / 2f,
                                    pointThird.y + bitmapHeart.height / 2f
                                )
                                objectData.matrixHeart7!!.postScale(
                                    scaleTmp,
                                    scaleTmp,
                                    pointFourth.x + bitmapHeart.width / 2f,
                                    pointFourth.y + bitmapHeart.height / 2f
                                )
                                objectData.matrixHeart15!!.postScale(
                                    scaleTmp,
                                    scaleTmp,
                                    point.x + bitmapHeart.width / 2f,
                                    point.y + bitmapHeart.height / 2f
                                )
                                objectData.matrixHeart12!!.postScale(
                                    scaleTmp,
                                    scaleTmp,
                                    pointSecond.x + bitmapHeart.width / 2f,
                                    pointSecond.y + bitmapHeart.height / 2f
                                )
                                // The pivot is the centre of the heart translated to pointFifth.
                                objectData.matrixHeart17!!.postScale(
                                    scaleTmp,
                                    scaleTmp,
                                    pointFifth.x + bitmapHeart.width / 2f,
                                    pointFifth.y + bitmapHeart.height / 2f
                                )
                                // This draws matrixHeart3, translated to pointThird above.
                                objectData.canvasTmp1!!.drawBitmap(bitmapHeart, objectData.matrixHeart3!!, null)
                                objectData.canvasTmp1!!.drawBitmap(bitmapHeart, objectData.matrixHeart7!!, null)
                                objectData.canvasTmp1!!.drawBitmap(bitmapHeart, objectData.matrixHeart15!!, null)
                                objectData.canvasTmp1!!.drawBitmap(bitmapHeart, objectData.matrixHeart12!!, null)
                                objectData.canvasTmp1!!.drawBitmap(bitmapHeart, objectData.matrixHeart17!!, null)
                            }

                            // Fourth wave after a quarter: 60 frames give 15 and a 45-frame
                            // window; heart 10 heads for endPoint7 and heart 14 for endPoint3.
                            if ((totalFrameForTransition / 4 + indexFrameStartTransition <= indexFrame
                                        && indexFrame <= indexFrameEndTransition)
                            ) {
                                val point = this@TransitionMask.move(
                                    indexFrame,
                                    indexFrameStartTransition + totalFrameForTransition / 4,
                                    totalFrameForTransition - totalFrameForTransition / 4,
                                    beginPoint,
                                    endPoint7,
                                    easingInterpolator
                                )
                                val pointSecond = this@TransitionMask.move(
                                    indexFrame,
                                    indexFrameStartTransition + totalFrameForTransition / 4,
                                    totalFrameForTransition - totalFrameForTransition / 4,
                                    beginPoint,
                                    endPoint3,
                                    easingInterpolator
                                )
                                objectData.matrixHeart10!!.setTranslate(point.x, point.y)
                                objectData.matrixHeart14!!.setTranslate(pointSecond.x, pointSecond.y)
                                // Heart 10 grows to 0.4, a little larger than the 0.3 of the
                                // earlier waves.
                                val scaleTmp = this@TransitionMask.scale(
                                    indexFrame,
                                    indexFrameStartTransition + totalFrameForTransition / 4,
                                    totalFrameForTransition - totalFrameForTransition / 4,
                                    0f,
                                    0.4f
                                )
                                // Only heart 10 takes scaleTmp in this wave.
                                objectData.matrixHeart10!!.postScale(
                                    scaleTmp,
                                    scaleTmp,
                                    point.x + bitmapHeart.width / 2f,
                                    point.y + bitmapHeart.height / 2f
                                )
                                val pointThird = this@TransitionMask.move(
                                    indexFrame,
                                    indexFrameStartTransition + totalFrameForTransition / 4,
                                    totalFrameForTransition - totalFrameForTransition / 4,
                                    beginPoint,
                                    endPoint2,
                                    easingInterpolator
                                )
                                val pointFourth = this@TransitionMask.move(
                                    indexFrame,
                                    indexFrameStartTransition + totalFrameForTransition / 4,
                                    totalFrameForTransition - totalFrameForTransition / 4,
                                    beginPoint,
                                    endPoint3,
                                    easingInterpolator
                                )
                                // Translates matrixHeart4 and 8. Only matrixHeart4, 8 and 14 get
                                // scales from scaleTmp2.
                                objectData.matrixHeart4!!.setTranslate(pointThird.x, pointThird.y)
                                objectData.matrixHeart8!!.setTranslate(pointFourth.x, pointFourth.y)
                                // scaleTmp2 is timed on a window starting at the one-sixth mark
                                // even though this wave appears only at the quarter mark, and it
                                // tops out at 0.2.
                                val scaleTmp2 = this@TransitionMask.scale(
                                    indexFrame,
                                    indexFrameStartTransition + totalFrameForTransition / 6,
                                    totalFrameForTransition - totalFrameForTransition / 6,
                                    0f,
                                    0.2f
                                )
                                objectData.matrixHeart4!!.postScale(
                                    scaleTmp2,
                                    scaleTmp2,
                                    pointThird.x + bitmapHeart.width / 2f,
                                    pointThird.y + bitmapHeart.height / 2f
                                )
                                objectData.matrixHeart8!!.postScale(
                                    scaleTmp2,
                                    scaleTmp2,
                                    pointFourth.x + bitmapHeart.width / 2f,
                                    pointFourth.y + bitmapHeart.height / 2f
                                )
                                objectData.matrixHeart14!!.postScale(
                                    scaleTmp2,
                                    scaleTmp2,
                                    pointSecond.x + bitmapHeart.width / 2f,
                                    pointSecond.y + bitmapHeart.height / 2f
                                )
                                objectData.canvasTmp1!!.drawBitmap(bitmapHeart, objectData.matrixHeart10!!, null)
                                objectData.canvasTmp1!!.drawBitmap(bitmapHeart, objectData.matrixHeart4!!, null)
                                objectData.canvasTmp1!!.drawBitmap(bitmapHeart, objectData.matrixHeart8!!, null)
                                objectData.canvasTmp1!!.drawBitmap(bitmapHeart, objectData.matrixHeart14!!, null)
                            }


                            // Final stage from halfway: one heart stays at beginPoint and scales
                            // from 0 to 3.5 about its centre; with 60 frames it starts 30 frames
                            // in.
                            if ((totalFrameForTransition / 2 + indexFrameStartTransition <= indexFrame
                                        && indexFrame <= indexFrameEndTransition)
                            ) {
                                val scaleTmp = Transition.scale(
                                    indexFrame,
                                    indexFrameStartTransition + totalFrameForTransition / 2,
                                    totalFrameForTransition - totalFrameForTransition / 2,
                                    0f,
                                    3.5f
                                )

                                val pivotX =
                                    bitmapHeart.width / 2f + beginPoint.x
                                val pivotY =
                                    bitmapHeart.height / 2f + beginPoint.y
                                objectData.matrixHeart9!!.setTranslate(
                                    beginPoint.x,
                                    beginPoint.y
                                )
                                objectData.matrixHeart9!!.postScale(scaleTmp, scaleTmp, pivotX, pivotY)

                                // A new default Paint draws this heart onto the heart layer with
                                // normal source-over.
                                objectData.canvasTmp1!!.drawBitmap(
                                    bitmapHeart,
                                    objectData.matrixHeart9!!,
                                    Paint()
                                )
                            }
                            // Merge and output work as in HEART1: one XOR draw of the heart layer,
                            // then the cut layer over bitmapSecond.
                            objectData.canvasTmp!!.drawBitmap(objectData.bitmapTmp1!!, Matrix(), paint)
                            canvasTransition!!.drawBitmap(objectData.bitmapTmp!!, Matrix(), Paint())
                        }
                    }
                }
            }

            // INK: six ink-blot images appear at staggered times around and across the canvas and
            // grow, and their union is cut from the first photo. Uses an ObjectDataTransitionInk
            // entry and its bitmapInk.
            TypeTransitionMask.INK -> {
                canvasTransition?.apply {
                    drawColor(Color.BLACK)
                }
                if (bitmapSecond != null) {
                    canvasTransition?.apply {
                        drawBitmap(bitmapSecond!!, Matrix(), paint)
                    }
                }
                bitmapFirst?.let { bitmap ->
                    if (hashMapObjectData.containsKey(idItemPhoto)) {
                        val objectData =
                            hashMapObjectData[idItemPhoto] as ObjectDataTransitionInk
                        objectData.clearCanvas()

                        objectData.apply {
                            objectData.canvasTmp!!.drawBitmap(bitmapFirst!!, 0f, 0f, null)
                            paint.flags = Paint.ANTI_ALIAS_FLAG
                            paint.xfermode = PorterDuffXfermode(PorterDuff.Mode.XOR)


                            val bitmapInk = objectData.bitmapInk!!
                            val matrixTmp1 = Matrix()
                            val matrixTmp2 = Matrix()
                            val matrixTmp3 = Matrix()
                            val matrixTmp4 = Matrix()
                            val matrixTmp5 = Matrix()
                            val matrixTmp6 = Matrix()
                            // Outer point, labelled inkPointLeftTop: a blot at the left edge, a
                            // third of its height above the top.
                            PointF(
                                0f,
                                -bitmapInk.height / 3f
                            ).apply inkPointLeftTop@{   // left top
                                // Inner point at the right edge, two thirds of the blot inside, at
                                // the same height; both of these blots are drawn from the first
                                // frame.
                                PointF(
                                    canvasTransition!!.width.toFloat() - bitmapInk.width / 3f,
                                    -bitmapInk.height / 3f
                                ).apply inkPointRightBottom@{
                                    // The scales pair crosswise with the points as named:
                                    // scaleRightBottom, 0.2 to 1.8, drives matrixTmp1 at
                                    // inkPointLeftTop, and scaleLeftTop, 0 to 1.5, drives
                                    // matrixTmp2 at inkPointRightBottom.
                                    val scaleRightBottom = this@TransitionMask.scale(
                                        indexFrame,
                                        indexFrameStartTransition,
                                        totalFrameForTransition,
                                        0.2f,
                                        1.8f
                                    )
                                    val scaleLeftTop = this@TransitionMask.scale(
                                        indexFrame,
                                        indexFrameStartTransition,
                                        totalFrameForTransition,
                                        0f,
                                        1.5f
                                    )
                                    // Each pivot is its own blot's centre after translation.
                                    val pivotXLeftTop = this@inkPointLeftTop.x + bitmapInk.width / 2f
                                    val pivotYLeftTop = this@inkPointLeftTop.y + bitmapInk.height / 2f
                                    val pivotXRightBottom = this@inkPointRightBottom.x + bitmapInk.width / 2f
                                    val pivotYRightBottom = this@inkPointRightBottom.y + bitmapInk.height / 2f
                                    // Translate to each point, then scale about that blot's
                                    // centre.
                                    matrixTmp1.setTranslate(this@inkPointLeftTop.x, this@inkPointLeftTop.y)
                                    matrixTmp1.postScale(
                                        scaleRightBottom,
                                        scaleRightBottom,
                                        pivotXLeftTop,
                                        pivotYLeftTop
                                    )
                                    matrixTmp2.setTranslate(this@inkPointRightBottom.x, this@inkPointRightBottom.y)
                                    matrixTmp2.postScale(
                                        scaleLeftTop,
                                        scaleLeftTop,
                                        pivotXRightBottom,
                                        pivotYRightBottom
                                    )
                                    objectData.canvasTmp1!!.drawBitmap(bitmapInk, matrixTmp1, null)
                                    objectData.canvasTmp1!!.drawBitmap(bitmapInk, matrixTmp2, null)
                                }
                            }

                            // Blot with its left edge on the vertical centre line, vertically
                            // centred, appearing after a quarter.
                            PointF(
                                canvasTransition!!.width / 2f,
                                canvasTransition!!.height / 2f - bitmapInk.height / 2f
                            ).apply inkPointCenter1@{
                                // With 60 frames: a 15-frame delay and a 45-frame window, scaling
                                // from 0 to 1.5.
                                if ((totalFrameForTransition / 4) + indexFrameStartTransition <= indexFrame
                                    && indexFrame <= indexFrameEndTransition
                                ) {
                                    val scaleCenter1 = this@TransitionMask.scale(
                                        indexFrame,
                                        indexFrameStartTransition + (totalFrameForTransition / 4),
                                        totalFrameForTransition - (totalFrameForTransition / 4),
                                        0f,
                                        1.5f
                                    )

                                    val pivotX = this@inkPointCenter1.x + bitmapInk.width / 2f
                                    val pivotY = this@inkPointCenter1.y + bitmapInk.height / 2f

                                    matrixTmp3.setTranslate(this@inkPointCenter1.x, this@inkPointCenter1.y)
                                    matrixTmp3.postScale(scaleCenter1, scaleCenter1, pivotX, pivotY)

                                    objectData.canvasTmp1!!.drawBitmap(bitmapInk, matrixTmp3, null)
                                }
                            }
                            // Centred blot from halfway, scaling from 0.2 to 1.5. The label
                            // inkPointCenter1 is repeated on each of these PointFs, and
                            // this@inkPointCenter1 always refers to the innermost block with that
                            // label, which here is this point.
                            PointF(
                                canvasTransition!!.width / 2f - bitmapInk.width / 2f,
                                canvasTransition!!.height / 2f - bitmapInk.height / 2f
                            ).apply inkPointCenter1@{
                                if ((totalFrameForTransition / 2) + indexFrameStartTransition <= indexFrame
                                    && indexFrame <= indexFrameEndTransition
                                ) {
                                    val scaleCenter2 = this@TransitionMask.scale(
                                        indexFrame,
                                        indexFrameStartTransition + (totalFrameForTransition / 2),
                                        totalFrameForTransition - (totalFrameForTransition / 2),
                                        0.2f,
                                        1.5f
                                    )

                                    val pivotX = this@inkPointCenter1.x + bitmapInk.width / 2f
                                    val pivotY = this@inkPointCenter1.y + bitmapInk.height / 2f

                                    matrixTmp4.setTranslate(this@inkPointCenter1.x, this@inkPointCenter1.y)
                                    matrixTmp4.postScale(scaleCenter2, scaleCenter2, pivotX, pivotY)

                                    objectData.canvasTmp1!!.drawBitmap(bitmapInk, matrixTmp4, null)
                                }
                            }

                            // Near the bottom-right corner, a third of the blot past both edges,
                            // from two thirds of the way in.
                            PointF(
                                canvasTransition!!.width - bitmapInk.width * 2 / 3f,
                                canvasTransition!!.height - bitmapInk.height * 2 / 3f
                            ).apply inkPointCenter1@{
                                if ((totalFrameForTransition * 2 / 3) + indexFrameStartTransition <= indexFrame
                                    && indexFrame <= indexFrameEndTransition
                                ) {
                                    val scaleCenter3 = Transition.scale(
                                        indexFrame,
                                        indexFrameStartTransition + (totalFrameForTransition * 2 / 3),
                                        totalFrameForTransition - (totalFrameForTransition * 2 / 3),
                                        0.2f,
                                        1.5f
                                    )

                                    val pivotX = this@inkPointCenter1.x + bitmapInk.width / 2f
                                    val pivotY = this@inkPointCenter1.y + bitmapInk.height / 2f

                                    matrixTmp5.setTranslate(this@inkPointCenter1.x, this@inkPointCenter1.y)
                                    matrixTmp5.postScale(scaleCenter3, scaleCenter3, pivotX, pivotY)

                                    objectData.canvasTmp1!!.drawBitmap(bitmapInk, matrixTmp5, null)
                                }
                            }
                            // Left of centre near the bottom, a quarter of the blot below the
                            // bottom edge; the last blot to appear, at three quarters.
                            PointF(
                                canvasTransition!!.width / 2f - bitmapInk.width * 2 / 3f,
                                canvasTransition!!.height - 3f * bitmapInk.height / 4f
                            ).apply inkPointCenter1@{
                                if ((totalFrameForTransition * 3 / 4) + indexFrameStartTransition <= indexFrame
                                    && indexFrame <= indexFrameEndTransition
                                ) {
                                    val scaleCenter4 = Transition.scale(
                                        indexFrame,
                                        indexFrameStartTransition + (totalFrameForTransition * 3 / 4),
                                        totalFrameForTransition - (totalFrameForTransition * 3 / 4),
                                        0f,
                                        1.5f
                                    )

                                    val pivotX = this@inkPointCenter1.x + bitmapInk.width / 2f
                                    val pivotY = this@inkPointCenter1.y + bitmapInk.height / 2f

                                    matrixTmp6.setTranslate(this@inkPointCenter1.x, this@inkPointCenter1.y)
                                    matrixTmp6.postScale(scaleCenter4, scaleCenter4, pivotX, pivotY)

                                    objectData.canvasTmp1!!.drawBitmap(bitmapInk, matrixTmp6, null)
                                }
                            }
                            // The ink layer is merged with XOR once, then the cut first-photo
                            // layer covers bitmapSecond.
                            objectData.canvasTmp!!.drawBitmap(objectData.bitmapTmp1!!, Matrix(), paint)
                            canvasTransition!!.drawBitmap(objectData.bitmapTmp!!, Matrix(), null)
                        }
                    }
                }
            }

            // ERASURE: a soft-edged stroke image is revealed from left to right over the whole
            // transition, and copies of it, placed and turned around the canvas by fixed matrices,
            // form the mask cut from the first photo. Uses an ObjectDataTransitionErasure entry.
            TypeTransitionMask.ERASURE -> {
                canvasTransition?.apply {
                    drawColor(Color.BLACK)
                }
                if (bitmapSecond != null) {
                    canvasTransition?.apply {
                        drawBitmap(bitmapSecond!!, Matrix(), paint)
                    }
                }
                // bm is the first photo in this block, because a local named bitmapFirst declared
                // below shadows the object's field inside the apply block.
                bitmapFirst?.let { bm ->
                    if (hashMapObjectData.containsKey(idItemPhoto)) {
                        val objectData =
                            hashMapObjectData[idItemPhoto] as ObjectDataTransitionErasure
                        objectData.clearCanvas()

                        objectData.apply {
                            val canvasMain: Canvas = objectData.canvasTmp!!
                            val canvasTemp: Canvas = objectData.canvasTmp1!!
                            val canvasFirst: Canvas = objectData.canvasTmp2!!
                            val canvasErasureFirst: Canvas = objectData.canvasErasureNew!!
                            // This bitmapFirst is the entry's bitmapErasure, the source stroke,
                            // not the first photo.
                            val bitmapFirst: Bitmap = objectData.bitmapErasure!!
                            val bitmapErasureFirst: Bitmap = objectData.bitmapErasureNew!!
                            val bitmapMain: Bitmap = objectData.bitmapTmp!!
                            val bitmapTemp: Bitmap = objectData.bitmapTmp1!!
                            val bitmapFirstTemp: Bitmap = objectData.bitmapTmp2!!
                            // Black under the photo makes canvasMain opaque everywhere before the
                            // XOR merge.
                            canvasMain.drawColor(Color.BLACK)
                            canvasMain.drawBitmap(bm, 0f, 0f, null)

                            // scaleRectId, bitmapFirstTemp and canvasFirst are assigned
                            // but not used by any draw below.
                            val scaleRectId: Int = totalFrameForTransition / 2
                            val paint1 = Paint()
                            // The reveal width grows with progress from 0 to the stroke bitmap's
                            // full width, driven by the start and end frame numbers.
                            val width: Float = BaseCalculatorAnimation.getValueByRangeFrame(
                                indexFrame,
                                indexFrameStartTransition,
                                indexFrameEndTransition,
                                0f,
                                bitmapFirst.width.toFloat()
                            )
                            // A blur radius of 20 softens the edges of whatever is drawn with
                            // paint1, giving the revealed stroke a feathered border.
                            paint1.maskFilter = BlurMaskFilter(20f, BlurMaskFilter.Blur.NORMAL)
                            // The destination is the left part of the erasure canvas, width pixels
                            // wide and full height.
                            val rectF = RectF(0f, 0f, width, canvasErasureFirst.height.toFloat())
                            val rect = Rect()
                            // roundOut rounds outward to whole pixels, so a width of 123.4 gives
                            // right 124; the result is the source rectangle in bitmapErasure.
                            rectF.roundOut(rect)
                            // Copies the matching left strip of the stroke into canvasErasureNew,
                            // wider on each frame; the copies placed below all draw
                            // bitmapErasureNew.
                            canvasErasureFirst.drawBitmap(bitmapFirst, rect, rectF, paint1)

                            // This copy is pushed up by half the erasure canvas height, then
                            // turned 50 degrees about that canvas's centre.
                            val matrixRotateUp = Matrix()
                            val xRotateUp: Float =
                                canvasErasureFirst.width / 2f + 0
                            val yRotateUp: Float =
                                canvasErasureFirst.height / 2f
                            val degrees = 50f

                            matrixRotateUp.setTranslate(
                                0f,
                                -canvasErasureFirst.height / 2f
                            )
                            matrixRotateUp.postRotate(degrees, xRotateUp, yRotateUp)
                            // Offset by a quarter of width and height, then doubled about the
                            // origin, which doubles the offset as well: 1000 × 800 gives (−250,
                            // −200), which becomes (−500, −400) for a 2000 × 1600 copy.
                            val matrixErasureUpFirst =
                                Matrix()
                            matrixErasureUpFirst.setTranslate(
                                -bitmapErasureFirst.width / 4f,
                                -canvasErasureFirst.height / 4f
                            )
                            matrixErasureUpFirst.postScale(2f, 2f)
                            // Top-left that centres the stroke on the transition canvas; the
                            // pivots add half the erasure canvas size to it.
                            val x: Float = canvasTransition!!.width / 2f - bitmapErasureFirst.width / 2f
                            val y: Float = canvasTransition!!.height / 2f - bitmapErasureFirst.height / 2f
                            val pivotX = x + canvasErasureFirst.width / 2f
                            val pivotY = y + canvasErasureFirst.height / 2f
                            // One extra copy, drawn only from a third of the way in: with 60
                            // frames, 20 frames after the start.
                            if (indexFrameStartTransition + totalFrameForTransition / 3 <= indexFrame
                                && indexFrame <= indexFrameEndTransition
                            ) {
                                val matrixErasureUp = Matrix()
                                matrixErasureUp.setTranslate(x, y)
                                // postScale without a pivot scales about the origin, so x moves
                                // too: with a 1080 canvas and an 800-wide stroke, x 140 becomes
                                // 168, and the copy is then turned −30 degrees about the centre
                                // pivot.
                                matrixErasureUp.postScale(1.2f, 1f)
                                matrixErasureUp.postRotate(-30f, pivotX, pivotY)
                                canvasTemp.drawBitmap(
                                    bitmapErasureFirst,
                                    matrixErasureUp, null
                                )
                            }
                            // Mirrored copy: translate by −(W + w/3), then flip x about the
                            // origin, so a pixel at local x lands at W + w/3 − x. With W 1080 and
                            // w 900 the copy spans 480 to 1380.
                            val matrixErasureLeft = Matrix()
                            matrixErasureLeft.setTranslate(
                                -(canvasTransition!!.width + bitmapErasureFirst.width / 3f),
                                canvasTransition!!.height / 2f
                            )
                            matrixErasureLeft.postScale(-1f, 1f)
                            // Pushed down by half the erasure canvas height and turned 30 degrees
                            // about the centre pivot.
                            val matrixErasureUp1 = Matrix()
                            matrixErasureUp1.setTranslate(0f, canvasErasureFirst.height / 2f)
                            matrixErasureUp1.postRotate(30f, pivotX, pivotY)
                            // Top at three quarters of the stroke height above the bottom edge;
                            // doubling the width about the origin also doubles the −w/3 offset to
                            // −2w/3.
                            val matrixErasureLeftUp = Matrix()
                            matrixErasureLeftUp.setTranslate(
                                -canvasErasureFirst.width / 3f,
                                canvasTransition!!.height - 3f * bitmapErasureFirst.height / 4f
                            )
                            matrixErasureLeftUp.postScale(2f, 1f)
                            // The same stretch, with the top half a stroke height below the canvas
                            // middle.
                            val matrixErasureLeftUp1 = Matrix()
                            matrixErasureLeftUp1.setTranslate(
                                -canvasErasureFirst.width / 3f,
                                canvasTransition!!.height.toFloat() / 2f + bitmapErasureFirst.height / 2
                            )
                            matrixErasureLeftUp1.postScale(2f, 1f)
                            // Scaled 1.2 wide and 2 tall about the centre pivot, so it grows
                            // around the middle of the canvas.
                            val matrixErasureLeftMiddle = Matrix()
                            matrixErasureLeftMiddle.setTranslate(
                                -canvasErasureFirst.width / 3f,
                                canvasTransition!!.height / 2f - bitmapErasureFirst.height / 3
                            )
                            matrixErasureLeftMiddle.postScale(
                                1.2f, 2f, pivotX, pivotY
                            )
                            // Mirrored like matrixErasureLeft and raised by a third of the stroke
                            // height, with the Int height divided as an Int.
                            val matrixErasureLeft1 = Matrix()
                            matrixErasureLeft1.setTranslate(
                                -(canvasTransition!!.width + bitmapErasureFirst.width / 3f),
                                canvasTransition!!.height / 2f - bitmapErasureFirst.height / 3
                            )
                            matrixErasureLeft1.postScale(-1f, 1f)
                            // Unscaled, with its top a full stroke height above the middle of the
                            // canvas.
                            val matrixErasureLeftBottom = Matrix()
                            matrixErasureLeftBottom.setTranslate(
                                -canvasErasureFirst.width / 3f,
                                canvasTransition!!.height / 2f - bitmapErasureFirst.height
                            )

                            // All copies are drawn with a null paint onto canvasTemp, so together
                            // they form one opaque mask before the XOR merge.
                            canvasTemp.drawBitmap(
                                bitmapErasureFirst,
                                matrixErasureUpFirst, null
                            )

                            canvasTemp.drawBitmap(
                                bitmapErasureFirst,
                                matrixRotateUp, null
                            )

                            canvasTemp.drawBitmap(
                                bitmapErasureFirst, matrixErasureLeft, null
                            )
                            canvasTemp.drawBitmap(bitmapErasureFirst, matrixErasureUp1, null)
                            canvasTemp.drawBitmap(bitmapErasureFirst, matrixErasureLeftUp, null)
                            canvasTemp.drawBitmap(bitmapErasureFirst, matrixErasureLeftUp1, null)
                            canvasTemp.drawBitmap(
                                bitmapErasureFirst, matrixErasureLeftMiddle, null
                            )
                            canvasTemp.drawBitmap(
                                bitmapErasureFirst, matrixErasureLeft1, null
                            )
                            canvasTemp.drawBitmap(
                                bitmapErasureFirst, matrixErasureLeftBottom, null
                            )
                            // The mask is merged once with XOR onto the black-and-photo layer,
                            // clearing the photo wherever any copy is opaque.
                            paint.flags = Paint.ANTI_ALIAS_FLAG
                            paint.xfermode = PorterDuffXfermode(PorterDuff.Mode.XOR)
                            canvasMain.drawBitmap(bitmapTemp, matrix, paint)
                            canvasTransition?.apply {
                                drawBitmap(bitmapMain, this@TransitionMask.matrix, null)
                            }
                        }
                    }
                }
            }


            // CLOUDS: a strip made of a white block followed by a cloud image sweeps in from the
            // left while stretching, with its alpha rising from 100 to 255, and is cut from the
            // first photo. Uses an ObjectDataTransitionClouds entry.
            TypeTransitionMask.CLOUDS -> {
                canvasTransition?.apply {
                    drawColor(Color.BLACK)
                }
                if (bitmapSecond != null) {
                    canvasTransition?.apply {
                        drawBitmap(bitmapSecond!!, Matrix(), paint)
                    }
                }
                bitmapFirst?.let { bmp ->
                    if (hashMapObjectData.containsKey(idItemPhoto)) {
                        val objectData =
                            hashMapObjectData[idItemPhoto] as ObjectDataTransitionClouds
                        objectData.clearCanvas()

                        objectData.apply {

                            // Both images come from the entry, and the !! throws if either is
                            // absent.
                            val bitmapCloud = objectData.bitmapCloud!!
                            val bitmapColorWhite = objectData.bitmapColorWhite!!
                            // The strip holds the white block and the cloud side by side, so its
                            // width is their sum: 800 plus 700 gives 1500.
                            val widthBitmap = bitmapCloud.width + bitmapColorWhite.width
                            // A new strip bitmap at full canvas height is made on each call, so it
                            // starts transparent every frame.
                            val bitmap = Bitmap.createBitmap(
                                widthBitmap,
                                canvasTransition!!.height,
                                Bitmap.Config.ARGB_8888
                            )
                            val bitmapTmp = objectData.bitmapTmp!!
                            val bitmapTmpMask = objectData.bitmapTmp1!!
                            val canvas = Canvas(bitmap)
                            val canvasColored = objectData.canvasWhite!!
                            val canvasMain = objectData.canvasTmp!!
                            val canvasTmpMask = objectData.canvasTmp1!!

                            // An opaque base means partial alpha in the strip gives a partial cut
                            // rather than mixing with transparent pixels.
                            canvasMain.drawColor(Color.BLACK)
                            canvasMain.drawBitmap(bmp, 0f, 0f, Paint())

                            // alpha returns an Int that goes to paint1.alpha, running from 100 to
                            // 255 over the whole transition.
                            val alpha = this@TransitionMask.alpha(
                                indexFrame,
                                indexFrameStartTransition,
                                totalFrameForTransition,
                                100.toFloat(),
                                255.toFloat()
                            )

                            val paint1 = Paint()
                            // With XOR onto the opaque base, a strip pixel of alpha a leaves the
                            // photo at opacity 1 − a: at 100/255 about 61 percent of the photo
                            // remains, and at 255 it is cleared.
                            paint1.alpha = alpha
                            // canvasWhite is filled white on every frame; the strip itself is
                            // built from bitmapColorWhite.
                            canvasColored.drawColor(Color.WHITE)

                            // White block on the left and the cloud right after it, so the cloud
                            // forms the leading edge as the strip moves right.
                            canvas.drawBitmap(bitmapColorWhite, 0f, 0f, paint1)
                            canvas.drawBitmap(
                                bitmapCloud,
                                bitmapColorWhite.width.toFloat(),
                                0f,
                                paint1
                            )

                            paint.flags = Paint.ANTI_ALIAS_FLAG
                            paint.xfermode = PorterDuffXfermode(PorterDuff.Mode.XOR)

                            val matrix = Matrix()
                            // The strip starts fully left of the canvas, with its right edge at x
                            // = 0, and moves until its left edge reaches x = 0.
                            val beginPoint = PointF(-bitmap.width.toFloat(), 0f)
                            val endPoint = PointF(0f, 0f)
                            // Uses the shared easingInterpolator, which this branch does not set,
                            // so it holds whatever an earlier call or branch left.
                            val point = this@TransitionMask.move(
                                indexFrame,
                                indexFrameStartTransition,
                                totalFrameForTransition,
                                beginPoint,
                                endPoint,
                                easingInterpolator
                            )

                            // Horizontal scale runs from 0 to 2.5 over the whole transition.
                            val scaleTmp = this@TransitionMask.scale(
                                indexFrame,
                                indexFrameStartTransition,
                                totalFrameForTransition,
                                0f,
                                2.5f
                            )
                            matrix.setTranslate(point.x, point.y)
                            // Scaled about the origin, so positions scale too: a strip pixel at x
                            // lands at scaleTmp × (x + point.x). For a 1500-wide strip at point.x
                            // −750 and scale 1.25 it spans −937.5 to 937.5. The factor 2 doubles
                            // the height, so the strip reaches below the canvas.
                            matrix.postScale(scaleTmp, 2f)

                            // The strip is drawn normally onto the mask canvas, which is then
                            // merged with XOR onto the photo layer.
                            canvasTmpMask.drawBitmap(bitmap, matrix, Paint())
                            canvasMain.drawBitmap(bitmapTmpMask, this@TransitionMask.matrix, paint)
                            // The cut layer goes over the black fill and bitmapSecond.
                            canvasTransition!!.drawBitmap(bitmapTmp, this@TransitionMask.matrix, Paint())
                        }
                    }
                }
            }

            // CLOUDS1 mirrors CLOUDS: cloud on the left with the white block to its right, the
            // strip moving in from the right edge and scaled about its own right edge. Uses an
            // ObjectDataTransitionClouds1 entry.
            TypeTransitionMask.CLOUDS1 -> {
                canvasTransition?.apply {
                    drawColor(Color.BLACK)
                }
                if (bitmapSecond != null) {
                    canvasTransition?.apply {
                        drawBitmap(bitmapSecond!!, Matrix(), paint)
                    }
                }
                bitmapFirst?.let { bmp ->
                    if (hashMapObjectData.containsKey(idItemPhoto)) {
                        val objectData =
                            hashMapObjectData[idItemPhoto] as ObjectDataTransitionClouds1
                        objectData.clearCanvas()

                        objectData.apply {

                            val bitmapCloud = objectData.bitmapCloud!!
                            val bitmapColorWhite = objectData.bitmapColorWhite!!
                            // Width is the cloud plus the white block, as in CLOUDS.
                            val widthBitmap = bitmapCloud.width + bitmapColorWhite.width
                            val bitmap = Bitmap.createBitmap(
                                widthBitmap,
                                canvasTransition!!.height,
                                Bitmap.Config.ARGB_8888
                            )

                            val bitmapTmp = objectData.bitmapTmp!!
                            val bitmapTmpMask = objectData.bitmapTmp1!!
                            val canvas = Canvas(bitmap)
                            val canvasColored = objectData.canvasWhite!!
                            val canvasMain = objectData.canvasTmp!!
                            val canvasTmpMask = objectData.canvasTmp1!!

                            // An opaque base again, so the strip's alpha controls how much of the
                            // photo is cut.
                            canvasMain.drawColor(Color.BLACK)
                            canvasMain.drawBitmap(bmp, 0f, 0f, Paint())

                            // The same alpha ramp as CLOUDS, from 100 to 255 over the whole
                            // transition.
                            val alpha = this@TransitionMask.alpha(
                                indexFrame,
                                indexFrameStartTransition,
                                totalFrameForTransition,
                                100.toFloat(),
                                255.toFloat()
                            )

                            val paint1 = Paint()
                            paint1.alpha = alpha
                            canvasColored.drawColor(Color.WHITE)

                            // Cloud first, so it leads as the strip moves left.
                            canvas.drawBitmap(bitmapCloud, 0f, 0f, paint1)
                            canvas.drawBitmap(
                                bitmapColorWhite,
                                bitmapCloud.width.toFloat(),
                                0f,
                                paint1
                            )

                            paint.flags = Paint.ANTI_ALIAS_FLAG
                            paint.xfermode = PorterDuffXfermode(PorterDuff.Mode.XOR)

                            val matrix = Matrix()
                            // The strip starts with its left edge on the canvas's right edge and
                            // moves to x = 0.
                            val beginPoint = PointF(canvasTransition!!.width.toFloat(), 0f)
                            val endPoint = PointF(0f, 0f)
                            // Like CLOUDS, this reads the shared easingInterpolator without
                            // setting it.
                            val point = this@TransitionMask.move(
                                indexFrame,
                                indexFrameStartTransition,
                                totalFrameForTransition,
                                beginPoint,
                                endPoint,
                                easingInterpolator
                            )

                            // Horizontal scale from 0 to 2.5; the vertical factor stays fixed at
                            // 2.
                            val scaleTmp = this@TransitionMask.scale(
                                indexFrame,
                                indexFrameStartTransition,
                                totalFrameForTransition,
                                0f,
                                2.5f
                            )
                            matrix.setTranslate(point.x, point.y)
                            // With the pivot at x = bitmap.width, a pixel at strip x lands at
                            // bitmap.width + scaleTmp × (x + point.x − bitmap.width). At scale 0
                            // every pixel collapses onto x = bitmap.width, so nothing is cut at
                            // the start of the window.
                            matrix.postScale(scaleTmp, 2f, bitmap.width.toFloat(), 0f)

                            // Merged with XOR as in CLOUDS, and the resulting layer then covers
                            // bitmapSecond.
                            canvasTmpMask.drawBitmap(bitmap, matrix, Paint())
                            canvasMain.drawBitmap(bitmapTmpMask, this@TransitionMask.matrix, paint)
                            canvasTransition!!.drawBitmap(bitmapTmp, this@TransitionMask.matrix, Paint())
                        }
                    }
                }
            }
        }
    }

}
