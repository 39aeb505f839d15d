/*
 * Turns a combo transition type and a frame position into an android.graphics.Matrix that places
 * one photo bitmap on a canvas, and reports alpha and a replacement bitmap through optional
 * callbacks. getMatrix first works out a fit scale from the canvas and bitmap sizes. It then does
 * one of three things: it hands the frame to a per-photo animation object looked up by the photo's
 * id in the inherited hashMapObjectPhotosData, it delegates to a separate TransformCombo* object
 * that receives that same map, or, for the simple zoom and move types, it adjusts scale, rotation
 * and position itself. When a lookup misses or throws, control drops to a shared fallback that
 * reports a null bitmap and alpha 255 and builds a translate, scale and rotate matrix. Nothing
 * here creates the per-photo objects, so they must already be in the map, under the photo's id and
 * of the matching class, before a frame is requested.
 */
package g3.version2.photos.transform

import android.graphics.Bitmap
import android.graphics.Canvas
import android.graphics.Matrix
import android.graphics.PointF

import g3.version2.photos.ItemPhoto
import g3.version2.photos.transform.define.JumpRotateTransformCombo
import g3.version2.photos.transform.define.TransformComboBisect1
import g3.version2.photos.transform.define.TransformComboBisect2
import g3.version2.photos.transform.define.TransformComboBisectDomino1
import g3.version2.photos.transform.define.TransformComboBisectDomino2
import g3.version2.photos.transform.define.TransformComboFlip1
import g3.version2.photos.transform.define.TransformComboFlip2
import g3.version2.photos.transform.define.TransformComboFlip3
import g3.version2.photos.transform.define.TransformComboFlip4
import g3.version2.photos.transform.define.TransformComboFlip5
import g3.version2.photos.transform.define.TransformComboRollerCoaster1
import g3.version2.photos.transform.define.TransformComboRollerCoaster2
import g3.version2.photos.transform.define.TransformComboRotateFade
import g3.version2.photos.transform.define.TransformComboSpiningTop1
import g3.version2.photos.transform.define.TransformComboSplitUpDown1
import g3.version2.photos.transform.define.TransformComboSplitUpDown2
import g3.version2.photos.transform.define.TransformComboSwayOut
import g3.version2.photos.transform.define.TransformComboTrisect1
import g3.version2.photos.transform.define.TransformComboTrisect2
import g3.version2.photos.transform.define.TransformComboWaltzer1
import g3.version2.photos.transform.define.TransformComboWaltzer2
import g3.version2.photos.transform.define.TransformComboWaltzer3
import g3.version2.photos.transform.define.TransformComboWaltzer4
import g3.version2.photos.transform.define.TransformComboYoYo1
import g3.version2.photos.transform.define.TransformComboYoYo2
import g3.version2.photos.transform.define.TransformComboZoom1
import g3.version2.photos.transform.define.TransformComboZoomSpin
import g3.version2.photos.transform.object3d.ObjectDataTransformAngle1
import g3.version2.photos.transform.objectdata.ObjectDataTransformBlinds
import g3.version2.photos.transform.objectdata.ObjectDataTransformBounce1
import g3.version2.photos.transform.objectdata.ObjectDataTransformBounce2
import g3.version2.photos.transform.objectdata.ObjectDataTransformCheckerSlide1
import g3.version2.photos.transform.objectdata.ObjectDataTransformCheckerSlide2
import g3.version2.photos.transform.objectdata.ObjectDataTransformComboPuzzle
import g3.version2.photos.transform.objectdata.ObjectDataTransformDistortBendZoom
import g3.version2.photos.transform.objectdata.ObjectDataTransformDistortLeftRight
import g3.version2.photos.transform.objectdata.ObjectDataTransformFallBottomLeft
import g3.version2.photos.transform.objectdata.ObjectDataTransformFallBottomRight
import g3.version2.photos.transform.objectdata.ObjectDataTransformFallLeft
import g3.version2.photos.transform.objectdata.ObjectDataTransformFallRight
import g3.version2.photos.transform.objectdata.ObjectDataTransformFallSpin
import g3.version2.photos.transform.objectdata.ObjectDataTransformLeftZoom
import g3.version2.photos.transform.objectdata.ObjectDataTransformPanLeft
import g3.version2.photos.transform.objectdata.ObjectDataTransformPanRight
import g3.version2.photos.transform.objectdata.ObjectDataTransformPendulum1
import g3.version2.photos.transform.objectdata.ObjectDataTransformPendulum2
import g3.version2.photos.transform.objectdata.ObjectDataTransformPirateShip1
import g3.version2.photos.transform.objectdata.ObjectDataTransformPirateShip2
import g3.version2.photos.transform.objectdata.ObjectDataTransformPirateShip3
import g3.version2.photos.transform.objectdata.ObjectDataTransformPirateShip4
import g3.version2.photos.transform.objectdata.ObjectDataTransformRevolving
import g3.version2.photos.transform.objectdata.ObjectDataTransformRightZoom
import g3.version2.photos.transform.objectdata.ObjectDataTransformRiseSpin
import g3.version2.photos.transform.objectdata.ObjectDataTransformRollInOut1
import g3.version2.photos.transform.objectdata.ObjectDataTransformRollInOut2
import g3.version2.photos.transform.objectdata.ObjectDataTransformSlidingDoors2
import g3.version2.photos.transform.objectdata.ObjectDataTransformSlipAndSlide1
import g3.version2.photos.transform.objectdata.ObjectDataTransformSlipAndSlide2
import g3.version2.photos.transform.objectdata.ObjectDataTransformSmaller
import g3.version2.photos.transform.objectdata.ObjectDataTransformSpin
import g3.version2.photos.transform.objectdata.ObjectDataTransformSpinFall
import g3.version2.photos.transform.objectdata.ObjectDataTransformSpinIn
import g3.version2.photos.transform.objectdata.ObjectDataTransformSpinOut
import g3.version2.photos.transform.objectdata.ObjectDataTransformSpinRise
import g3.version2.photos.transform.objectdata.ObjectDataTransformSwayIn
import g3.version2.photos.transform.objectdata.ObjectDataTransformTrain1
import g3.version2.photos.transform.objectdata.ObjectDataTransformTrain2
import g3.version2.photos.transform.objectdata.ObjectDataTransformTrain3
import g3.version2.photos.transform.objectdata.ObjectDataTransformTrain4
import g3.version2.photos.transform.objectdata.ObjectDataTransformWobble
import g3.version2.photos.transform.objectdata.ObjectDataTransformZoom2
import g3.version2.photos.transform.objectdata.ObjectDataTransformZoomRoll
import g3.version2.photos.transform.objectdata.ObjectDataTransformZoomSpinningTop12
import g3.videoeditor.ease.Ease
import g3.videoeditor.ease.EasingInterpolator
import g3.videoeditor.myenum.TypeTransformCombo
import g3.videoeditor.myenum.TypeTransformCombo.*
import kotlin.math.min

/**
 * A singleton, so every call shares the one hashMapObjectPhotosData inherited from BaseTransform.
 * Per-photo animation state is held in that map, keyed by photo id, not in local variables of a
 * call.
 */
object TransformCombo:BaseTransform() {
    const val tag = "TransformCombo"
    /**
     * Computes the matrix for frame indexFrame of a transition that starts at frameStart and lasts
     * totalFrame frames. The three frame values are never checked here; they are only forwarded to
     * the animation helpers and objects. Only canvas width and height are read, and nothing is
     * drawn in this method. ease reaches only the delegated getMatrix calls and
     * JumpRotateTransformCombo.onDraw; the map-backed branches and the center zoom and move
     * branches ignore it. A return inside a branch skips the fallback, so on that path the
     * callbacks fire only as that branch decides.
     */
    fun getMatrix(
        typeTransformCombo: TypeTransformCombo,
        indexFrame: Int,
        frameStart: Int,
        totalFrame: Int,
        bitmapInput: Bitmap,
        canvas: Canvas,
        ease: Ease? = null,
        itemPhoto: ItemPhoto? = null,
        onAlpha: ((Int) -> Unit)? = null,
        onApplyBitmapChange: ((bitmap: Bitmap?) -> Unit)? = null
    ): Matrix {
        // Starts as identity. The map-backed branches pass this same instance to their
        // onDrawBitmap method and then return it, so whatever that method writes into it is the
        // result.
        val matrix = Matrix()
        // The position from the inherited moveNone helper serves several paths. It is the
        // translate origin for the fallback and JUMP_ROTATE, the base that the MOVE_* branches
        // shift, and the mutable PointF handed to the map-backed objects. Because it is passed by
        // reference, any change a failing onDrawBitmap made to it carries into the fallback.
        val point = moveNone(bitmapInput, canvas)
        // The fit scale is the smaller of the two ratios, so the scaled bitmap fits inside the
        // canvas on both axes. Example: a 1080×1920 canvas and a 2000×1000 bitmap give 0.54 by
        // width and 1.92 by height, so scaleFit is 0.54 and the image spans the full width with
        // space above and below.
        val scaleByWidth = canvas.width.toFloat() / bitmapInput.width
        val scaleByHeight = canvas.height.toFloat() / bitmapInput.height
        val scaleFit = min(scaleByWidth, scaleByHeight)
        // These are mutable copies because the zoom and move branches overwrite them. X and Y
        // start equal and every branch in this method keeps them equal, so the aspect ratio never
        // changes here.
        var scaleFitXStart = scaleFit
        var scaleFitYStart = scaleFit

        // The fitted size of the bitmap, read only by the MOVE_* branches as the baseline for the
        // overflow. With the example above, 2000×1000 at 0.54 gives 1080 by 540.
        val wBitmap:Float = bitmapInput.width * scaleFit
        val hBitmap:Float = bitmapInput.height * scaleFit
        // Degrees for Matrix.postRotate in the fallback and in JUMP_ROTATE. Only the two
        // ROTATE_CENTER branches change it, so every other path rotates by 0.
        var rotate = 0f
        // The move-center branches divide the overflow by this. postScale pivots on the center, so
        // the growth beyond the fitted size is split equally between the two sides.
        val valuePush = 2f

        // This check runs after the size arithmetic but before any callback. A null itemPhoto
        // returns the identity matrix, calls neither onAlpha nor onApplyBitmapChange, and runs no
        // branch or delegate.
        if (itemPhoto == null) {
            return matrix
        }

        // The key for hashMapObjectPhotosData. This method only reads the map, so an entry must
        // already be stored under this id before a map-backed branch can animate.
        val idItemPhoto = itemPhoto.itemPhotoData.idItemPhoto
        // There are three kinds of branch. Map-backed ones look up, cast, draw and return.
        // Delegating ones return another object's getMatrix. NONE, the center zoom and move types
        // and unmatched types only set scale, rotation or position, then fall through to the
        // fallback below the when.
        when(typeTransformCombo){
            // NONE resets point to moveNone again and falls through. The fallback then draws the
            // fit-scaled image unrotated, and the frame is the same at every index.
            TypeTransformCombo.NONE ->{
                point.set(moveNone(bitmapInput, canvas))
            }
            // The template for the map-backed branches. If the photo id has an entry, it is cast
            // to ObjectDataTransformSpin and onDrawBitmap receives the frame range, the bitmap,
            // point, the shared matrix, alpha 255, the fit scale on both axes and rotation 0. A
            // missing key skips the block. A wrong class or a null value makes the cast throw, and
            // the empty catch swallows that along with any error from onDrawBitmap. Both cases
            // drop to the fallback.
            TypeTransformCombo.SPIN->{
                try {
                    if(hashMapObjectPhotosData.containsKey(idItemPhoto)){
                        val objectTransform = hashMapObjectPhotosData[idItemPhoto] as ObjectDataTransformSpin
                        // The callback forwards the changed bitmap first and the alpha second. If
                        // onDrawBitmap calls it and then throws, the fallback reports null and 255
                        // afterwards, so the caller's last values come from the fallback.
                        objectTransform.onDrawBitmap(totalFrame, frameStart, indexFrame, bitmapInput, point, matrix, 255,
                            scaleFitXStart, scaleFitYStart, 0f) { bitmapChange, alpha ->
                            onApplyBitmapChange?.invoke(bitmapChange)
                            onAlpha?.invoke(alpha)
                        }

                        // Returning here skips the fallback. On this path onApplyBitmapChange and
                        // onAlpha fire only if onDrawBitmap invokes its callback, possibly never
                        // or several times.
                        return matrix
                    }
                }catch (e:Exception){
                }
            }

            // Same template with ObjectDataTransformSmaller. If an object of any other class is
            // stored for this id, the cast fails and the frame comes from the static fallback
            // instead of animating.
            TypeTransformCombo.SMALLER->{
                try {
                    if(hashMapObjectPhotosData.containsKey(idItemPhoto)){
                        val objectTransform = hashMapObjectPhotosData[idItemPhoto] as ObjectDataTransformSmaller
                        objectTransform.onDrawBitmap(totalFrame, frameStart, indexFrame, bitmapInput, point, matrix, 255,
                            scaleFitXStart, scaleFitYStart, 0f) { bitmapChange, alpha ->
                            onApplyBitmapChange?.invoke(bitmapChange)
                            onAlpha?.invoke(alpha)
                        }

                        return matrix
                    }
                }catch (e:Exception){
                }
            }

            // Same template with ObjectDataTransformSpinIn. The map holds one value per photo id,
            // so a photo animates only under the type whose class was stored for it; the other
            // map-backed types fall back.
            TypeTransformCombo.SPIN_IN->{
                try {
                    if(hashMapObjectPhotosData.containsKey(idItemPhoto)){
                        val objectTransform = hashMapObjectPhotosData[idItemPhoto] as ObjectDataTransformSpinIn
                        objectTransform.onDrawBitmap(totalFrame, frameStart, indexFrame, bitmapInput, point, matrix, 255,
                            scaleFitXStart, scaleFitYStart, 0f) { bitmapChange, alpha ->
                            onApplyBitmapChange?.invoke(bitmapChange)
                            onAlpha?.invoke(alpha)
                        }

                        return matrix
                    }
                }catch (e:Exception){
                }
            }

            // Same template with ObjectDataTransformSpinOut. It receives the plain fit scale and
            // zero rotation, because the scaled and rotated values are computed only inside the
            // center zoom branches.
            TypeTransformCombo.SPIN_OUT->{
                try {
                    if(hashMapObjectPhotosData.containsKey(idItemPhoto)){
                        val objectTransform = hashMapObjectPhotosData[idItemPhoto] as ObjectDataTransformSpinOut
                        objectTransform.onDrawBitmap(totalFrame, frameStart, indexFrame, bitmapInput, point, matrix, 255,
                            scaleFitXStart, scaleFitYStart, 0f) { bitmapChange, alpha ->
                            onApplyBitmapChange?.invoke(bitmapChange)
                            onAlpha?.invoke(alpha)
                        }

                        return matrix
                    }
                }catch (e:Exception){
                }
            }

            // Same template with ObjectDataTransformSpinRise. The ease parameter of getMatrix is
            // not passed to it.
            TypeTransformCombo.SPIN_RISE->{
                try {
                    if(hashMapObjectPhotosData.containsKey(idItemPhoto)){
                        val objectTransform = hashMapObjectPhotosData[idItemPhoto] as ObjectDataTransformSpinRise
                        objectTransform.onDrawBitmap(totalFrame, frameStart, indexFrame, bitmapInput, point, matrix, 255,
                            scaleFitXStart, scaleFitYStart, 0f) { bitmapChange, alpha ->
                            onApplyBitmapChange?.invoke(bitmapChange)
                            onAlpha?.invoke(alpha)
                        }

                        return matrix
                    }
                }catch (e:Exception){
                }
            }

            // Same template with ObjectDataTransformSpinFall. Alpha 255 is the starting value
            // passed in; the alpha the caller receives is whatever the object reports through the
            // callback.
            TypeTransformCombo.SPIN_FALL->{
                try {
                    if(hashMapObjectPhotosData.containsKey(idItemPhoto)){
                        val objectTransform = hashMapObjectPhotosData[idItemPhoto] as ObjectDataTransformSpinFall
                        objectTransform.onDrawBitmap(totalFrame, frameStart, indexFrame, bitmapInput, point, matrix, 255,
                            scaleFitXStart, scaleFitYStart, 0f) { bitmapChange, alpha ->
                            onApplyBitmapChange?.invoke(bitmapChange)
                            onAlpha?.invoke(alpha)
                        }

                        return matrix
                    }
                }catch (e:Exception){
                }
            }

            // Same template with ObjectDataTransformFallSpin. The order of the type name is the
            // reverse of SPIN_FALL, but the two use different classes and must be stored as such.
            TypeTransformCombo.FALL_SPIN->{
                try {
                    if(hashMapObjectPhotosData.containsKey(idItemPhoto)){
                        val objectTransform = hashMapObjectPhotosData[idItemPhoto] as ObjectDataTransformFallSpin
                        objectTransform.onDrawBitmap(totalFrame, frameStart, indexFrame, bitmapInput, point, matrix, 255,
                            scaleFitXStart, scaleFitYStart, 0f) { bitmapChange, alpha ->
                            onApplyBitmapChange?.invoke(bitmapChange)
                            onAlpha?.invoke(alpha)
                        }

                        return matrix
                    }
                }catch (e:Exception){
                }
            }

            // Same template with ObjectDataTransformRiseSpin, paired with SPIN_RISE above in the
            // same way FALL_SPIN pairs with SPIN_FALL.
            TypeTransformCombo.RISE_SPIN->{
                try {
                    if(hashMapObjectPhotosData.containsKey(idItemPhoto)){
                        val objectTransform = hashMapObjectPhotosData[idItemPhoto] as ObjectDataTransformRiseSpin
                        objectTransform.onDrawBitmap(totalFrame, frameStart, indexFrame, bitmapInput, point, matrix, 255,
                            scaleFitXStart, scaleFitYStart, 0f) { bitmapChange, alpha ->
                            onApplyBitmapChange?.invoke(bitmapChange)
                            onAlpha?.invoke(alpha)
                        }

                        return matrix
                    }
                }catch (e:Exception){
                }
            }

            // Delegates the whole frame to TransformComboZoomSpin.getMatrix with the map and every
            // parameter, and returns its result directly. No try surrounds it, unlike the
            // map-backed branches, so an exception from the delegate reaches the caller of this
            // method rather than the fallback.
            TypeTransformCombo.ZOOM_SPIN->{
                return TransformComboZoomSpin.getMatrix(hashMapObjectPhotosData,
                    typeTransformCombo, indexFrame,
                    frameStart, totalFrame, bitmapInput, canvas, ease, itemPhoto, onAlpha, onApplyBitmapChange
                )
            }

            // Same template with ObjectDataTransformSwayIn. This type is map-backed while SWAY_OUT
            // below is delegated, so the pair differs in lookup and failure handling.
            TypeTransformCombo.SWAY_IN->{
                try {
                    if(hashMapObjectPhotosData.containsKey(idItemPhoto)){
                        val objectTransform = hashMapObjectPhotosData[idItemPhoto] as ObjectDataTransformSwayIn
                        objectTransform.onDrawBitmap(totalFrame, frameStart, indexFrame, bitmapInput, point, matrix, 255,
                            scaleFitXStart, scaleFitYStart, 0f) { bitmapChange, alpha ->
                            onApplyBitmapChange?.invoke(bitmapChange)
                            onAlpha?.invoke(alpha)
                        }

                        return matrix
                    }
                }catch (e:Exception){
                }
            }

            // Delegates to TransformComboSwayOut.getMatrix with the shared map. As with every
            // delegated branch, its exceptions are not caught here.
            TypeTransformCombo.SWAY_OUT->{
                return TransformComboSwayOut.getMatrix(hashMapObjectPhotosData, typeTransformCombo, indexFrame,
                    frameStart, totalFrame, bitmapInput, canvas, ease, itemPhoto, onAlpha, onApplyBitmapChange
                )
            }
            // Same template with ObjectDataTransformComboPuzzle. If the lookup misses, the frame
            // is the plain fit-scaled image.
            TypeTransformCombo.PUZZLE->{
                try {
                    if(hashMapObjectPhotosData.containsKey(idItemPhoto)){
                        val objectTransform = hashMapObjectPhotosData[idItemPhoto] as ObjectDataTransformComboPuzzle
                        objectTransform.onDrawBitmap(totalFrame, frameStart, indexFrame, bitmapInput, point, matrix, 255,
                            scaleFitXStart, scaleFitYStart, 0f) { bitmapChange, alpha ->
                            onApplyBitmapChange?.invoke(bitmapChange)
                            onAlpha?.invoke(alpha)
                        }

                        return matrix
                    }
                }catch (e:Exception){
                }

            }

            // ZOOM_1 is delegated to TransformComboZoom1, while ZOOM_2 below goes through the map.
            // The two related types therefore need different setup: ZOOM_2 needs a stored object,
            // and ZOOM_1 depends on whatever TransformComboZoom1 reads from the map it receives.
            TypeTransformCombo.ZOOM_1->{
                return TransformComboZoom1.getMatrix(hashMapObjectPhotosData,
                    typeTransformCombo, indexFrame,
                    frameStart, totalFrame, bitmapInput, canvas, ease, itemPhoto, onAlpha, onApplyBitmapChange
                )
            }

            // Same template with ObjectDataTransformZoom2. This is unrelated to ZOOM_IN_CENTER,
            // which is computed locally.
            TypeTransformCombo.ZOOM_2->{
                try {
                    if(hashMapObjectPhotosData.containsKey(idItemPhoto)){
                        val objectTransform = hashMapObjectPhotosData[idItemPhoto] as ObjectDataTransformZoom2
                        objectTransform.onDrawBitmap(totalFrame, frameStart, indexFrame, bitmapInput, point, matrix, 255,
                            scaleFitXStart, scaleFitYStart, 0f) { bitmapChange, alpha ->
                            onApplyBitmapChange?.invoke(bitmapChange)
                            onAlpha?.invoke(alpha)
                        }

                        return matrix
                    }
                }catch (e:Exception){
                }
            }

            // Same template with ObjectDataTransformFallBottomLeft.
            TypeTransformCombo.FALL_BOTTOM_LEFT->{
                try {
                    if(hashMapObjectPhotosData.containsKey(idItemPhoto)){
                        val objectTransform = hashMapObjectPhotosData[idItemPhoto] as ObjectDataTransformFallBottomLeft
                        objectTransform.onDrawBitmap(totalFrame, frameStart, indexFrame, bitmapInput, point, matrix, 255,
                            scaleFitXStart, scaleFitYStart, 0f) { bitmapChange, alpha ->
                            onApplyBitmapChange?.invoke(bitmapChange)
                            onAlpha?.invoke(alpha)
                        }

                        return matrix
                    }
                }catch (e:Exception){
                }
            }

            // Same template with ObjectDataTransformFallBottomRight, the mirror class of
            // FALL_BOTTOM_LEFT; each needs its own class stored under the id.
            TypeTransformCombo.FALL_BOTTOM_RIGHT->{
                try {
                    if(hashMapObjectPhotosData.containsKey(idItemPhoto)){
                        val objectTransform = hashMapObjectPhotosData[idItemPhoto] as ObjectDataTransformFallBottomRight
                        objectTransform.onDrawBitmap(totalFrame, frameStart, indexFrame, bitmapInput, point, matrix, 255,
                            scaleFitXStart, scaleFitYStart, 0f) { bitmapChange, alpha ->
                            onApplyBitmapChange?.invoke(bitmapChange)
                            onAlpha?.invoke(alpha)
                        }

                        return matrix
                    }
                }catch (e:Exception){
                }
            }

            // Same template with ObjectDataTransformWobble. Any exception while wobbling is
            // swallowed and replaced by the fallback frame.
            TypeTransformCombo.WOBBLE->{
                try {
                    if(hashMapObjectPhotosData.containsKey(idItemPhoto)){
                        val objectTransform = hashMapObjectPhotosData[idItemPhoto] as ObjectDataTransformWobble
                        objectTransform.onDrawBitmap(totalFrame, frameStart, indexFrame, bitmapInput, point, matrix, 255,
                            scaleFitXStart, scaleFitYStart, 0f) { bitmapChange, alpha ->
                            onApplyBitmapChange?.invoke(bitmapChange)
                            onAlpha?.invoke(alpha)
                        }

                        return matrix
                    }
                }catch (e:Exception){
                }
            }

            // Same template with ObjectDataTransformFallLeft.
            TypeTransformCombo.FALL_LEFT->{
                try {
                    if(hashMapObjectPhotosData.containsKey(idItemPhoto)){
                        val objectTransform = hashMapObjectPhotosData[idItemPhoto] as ObjectDataTransformFallLeft
                        objectTransform.onDrawBitmap(totalFrame, frameStart, indexFrame, bitmapInput, point, matrix, 255,
                            scaleFitXStart, scaleFitYStart, 0f) { bitmapChange, alpha ->
                            onApplyBitmapChange?.invoke(bitmapChange)
                            onAlpha?.invoke(alpha)
                        }

                        return matrix
                    }
                }catch (e:Exception){
                }
            }

            // Same template with ObjectDataTransformFallRight.
            TypeTransformCombo.FALL_RIGHT->{
                try {
                    if(hashMapObjectPhotosData.containsKey(idItemPhoto)){
                        val objectTransform = hashMapObjectPhotosData[idItemPhoto] as ObjectDataTransformFallRight
                        objectTransform.onDrawBitmap(totalFrame, frameStart, indexFrame, bitmapInput, point, matrix, 255,
                            scaleFitXStart, scaleFitYStart, 0f) { bitmapChange, alpha ->
                            onApplyBitmapChange?.invoke(bitmapChange)
                            onAlpha?.invoke(alpha)
                        }

                        return matrix
                    }
                }catch (e:Exception){
                }
            }
            // Same template with ObjectDataTransformPanLeft. This type is separate from
            // MOVE_LEFT_CENTER, which pans by shifting point locally and needs no map entry.
            TypeTransformCombo.PAN_LEFT->{
                try {
                    if(hashMapObjectPhotosData.containsKey(idItemPhoto)){
                        val objectTransform = hashMapObjectPhotosData[idItemPhoto] as ObjectDataTransformPanLeft
                        objectTransform.onDrawBitmap(totalFrame, frameStart, indexFrame, bitmapInput, point, matrix, 255,
                            scaleFitXStart, scaleFitYStart, 0f) { bitmapChange, alpha ->
                            onApplyBitmapChange?.invoke(bitmapChange)
                            onAlpha?.invoke(alpha)
                        }

                        return matrix
                    }
                }catch (e:Exception){
                }
            }
            // Same template with ObjectDataTransformPanRight, which needs a stored object, unlike
            // MOVE_RIGHT_CENTER.
            TypeTransformCombo.PAN_RIGHT->{
                try {
                    if(hashMapObjectPhotosData.containsKey(idItemPhoto)){
                        val objectTransform = hashMapObjectPhotosData[idItemPhoto] as ObjectDataTransformPanRight
                        objectTransform.onDrawBitmap(totalFrame, frameStart, indexFrame, bitmapInput, point, matrix, 255,
                            scaleFitXStart, scaleFitYStart, 0f) { bitmapChange, alpha ->
                            onApplyBitmapChange?.invoke(bitmapChange)
                            onAlpha?.invoke(alpha)
                        }

                        return matrix
                    }
                }catch (e:Exception){
                }
            }

            // Same template with ObjectDataTransformLeftZoom.
            TypeTransformCombo.LEFT_ZOOM->{
                try {
                    if(hashMapObjectPhotosData.containsKey(idItemPhoto)){
                        val objectTransform = hashMapObjectPhotosData[idItemPhoto] as ObjectDataTransformLeftZoom
                        objectTransform.onDrawBitmap(totalFrame, frameStart, indexFrame, bitmapInput, point, matrix, 255,
                            scaleFitXStart, scaleFitYStart, 0f) { bitmapChange, alpha ->
                            onApplyBitmapChange?.invoke(bitmapChange)
                            onAlpha?.invoke(alpha)
                        }

                        return matrix
                    }
                }catch (e:Exception){
                }
            }

            // Same template with ObjectDataTransformRightZoom.
            TypeTransformCombo.RIGHT_ZOOM->{
                try {
                    if(hashMapObjectPhotosData.containsKey(idItemPhoto)){
                        val objectTransform = hashMapObjectPhotosData[idItemPhoto] as ObjectDataTransformRightZoom
                        objectTransform.onDrawBitmap(totalFrame, frameStart, indexFrame, bitmapInput, point, matrix, 255,
                            scaleFitXStart, scaleFitYStart, 0f) { bitmapChange, alpha ->
                            onApplyBitmapChange?.invoke(bitmapChange)
                            onAlpha?.invoke(alpha)
                        }

                        return matrix
                    }
                }catch (e:Exception){
                }
            }

            // Same template with ObjectDataTransformZoomRoll.
            TypeTransformCombo.ZOOM_ROLL->{
                try {
                    if(hashMapObjectPhotosData.containsKey(idItemPhoto)){
                        val objectTransform = hashMapObjectPhotosData[idItemPhoto] as ObjectDataTransformZoomRoll
                        objectTransform.onDrawBitmap(totalFrame, frameStart, indexFrame, bitmapInput, point, matrix, 255,
                            scaleFitXStart, scaleFitYStart, 0f) { bitmapChange, alpha ->
                            onApplyBitmapChange?.invoke(bitmapChange)
                            onAlpha?.invoke(alpha)
                        }

                        return matrix
                    }
                }catch (e:Exception){
                }
            }

            // Same template with ObjectDataTransformRollInOut1.
            TypeTransformCombo.ROLL_IN_OUT_1->{
                try {
                    if(hashMapObjectPhotosData.containsKey(idItemPhoto)){
                        val objectTransform = hashMapObjectPhotosData[idItemPhoto] as ObjectDataTransformRollInOut1
                        objectTransform.onDrawBitmap(totalFrame, frameStart, indexFrame, bitmapInput, point, matrix, 255,
                            scaleFitXStart, scaleFitYStart, 0f) { bitmapChange, alpha ->
                            onApplyBitmapChange?.invoke(bitmapChange)
                            onAlpha?.invoke(alpha)
                        }

                        return matrix
                    }
                }catch (e:Exception){
                }
            }

            // Same template with ObjectDataTransformRollInOut2, a separate class from the _1
            // variant.
            TypeTransformCombo.ROLL_IN_OUT_2->{
                try {
                    if(hashMapObjectPhotosData.containsKey(idItemPhoto)){
                        val objectTransform = hashMapObjectPhotosData[idItemPhoto] as ObjectDataTransformRollInOut2
                        objectTransform.onDrawBitmap(totalFrame, frameStart, indexFrame, bitmapInput, point, matrix, 255,
                            scaleFitXStart, scaleFitYStart, 0f) { bitmapChange, alpha ->
                            onApplyBitmapChange?.invoke(bitmapChange)
                            onAlpha?.invoke(alpha)
                        }

                        return matrix
                    }
                }catch (e:Exception){
                }
            }

            // Same template with ObjectDataTransformBounce1.
            TypeTransformCombo.BOUNCE_1->{
                try {
                    if(hashMapObjectPhotosData.containsKey(idItemPhoto)){
                        val objectTransform = hashMapObjectPhotosData[idItemPhoto] as ObjectDataTransformBounce1
                        objectTransform.onDrawBitmap(totalFrame, frameStart, indexFrame, bitmapInput, point, matrix, 255,
                            scaleFitXStart, scaleFitYStart, 0f) { bitmapChange, alpha ->
                            onApplyBitmapChange?.invoke(bitmapChange)
                            onAlpha?.invoke(alpha)
                        }

                        return matrix
                    }
                }catch (e:Exception){
                }
            }

            // Same template with ObjectDataTransformBounce2.
            TypeTransformCombo.BOUNCE_2->{
                try {
                    if(hashMapObjectPhotosData.containsKey(idItemPhoto)){
                        val objectTransform = hashMapObjectPhotosData[idItemPhoto] as ObjectDataTransformBounce2
                        objectTransform.onDrawBitmap(totalFrame, frameStart, indexFrame, bitmapInput, point, matrix, 255,
                            scaleFitXStart, scaleFitYStart, 0f) { bitmapChange, alpha ->
                            onApplyBitmapChange?.invoke(bitmapChange)
                            onAlpha?.invoke(alpha)
                        }

                        return matrix
                    }
                }catch (e:Exception){
                }
            }

            // BEND_ZOOM casts to ObjectDataTransformDistortBendZoom, not to a class with BendZoom
            // alone in its name, so the stored object must be of that class.
            TypeTransformCombo.BEND_ZOOM->{
                try {
                    if(hashMapObjectPhotosData.containsKey(idItemPhoto)){
                        val objectTransform = hashMapObjectPhotosData[idItemPhoto] as ObjectDataTransformDistortBendZoom
                        objectTransform.onDrawBitmap(totalFrame, frameStart, indexFrame, bitmapInput, point, matrix, 255,
                            scaleFitXStart, scaleFitYStart, 0f) { bitmapChange, alpha ->
                            onApplyBitmapChange?.invoke(bitmapChange)
                            onAlpha?.invoke(alpha)
                        }

                        return matrix
                    }
                }catch (e:Exception){
                }
            }

            // Builds a fresh JumpRotateTransformCombo on every call, so no state carries between
            // frames through this instance. It does not read hashMapObjectPhotosData, and no try
            // wraps it.
            TypeTransformCombo.JUMP_ROTATE->{
                val jumpRotate = JumpRotateTransformCombo()
                // Seeds the same translate, center-pivot scale and rotation that the fallback
                // builds. rotate is still 0 here, so the postRotate leaves the matrix unchanged.
                matrix.setTranslate(point.x, point.y)
                val xCenter = point.x + bitmapInput.width / 2f
                val yCenter = point.y + bitmapInput.height / 2f
                matrix.postScale(scaleFitXStart, scaleFitYStart, xCenter, yCenter)
                matrix.postRotate(rotate, xCenter, yCenter)
                // initDefault receives point, the fit scale, alpha 255 and the seeded matrix
                // before onDraw runs with the full parameter set, including ease and both
                // callbacks.
                jumpRotate.initDefault(point, scaleFitXStart, scaleFitYStart, 255, matrix)
                jumpRotate.onDraw(typeTransformCombo, indexFrame, frameStart, totalFrame, bitmapInput, canvas, ease, itemPhoto, onAlpha, onApplyBitmapChange)
                // Returns the object's own matrix property, not the local matrix seeded above. The
                // fallback never runs for this type.
                return jumpRotate.matrix
            }
            // Delegates to TransformComboBisect1 with the shared map, and returns its result
            // uncaught.
            TypeTransformCombo.BISECT_1->{
                return TransformComboBisect1.getMatrix(
                    hashMapObjectPhotosData,
                    typeTransformCombo, indexFrame,
                    frameStart, totalFrame, bitmapInput, canvas, ease, itemPhoto, onAlpha, onApplyBitmapChange
                )
            }
            // Delegates to TransformComboBisect2 in the same way.
            TypeTransformCombo.BISECT_2->{
                return TransformComboBisect2.getMatrix(
                    hashMapObjectPhotosData,
                    typeTransformCombo, indexFrame,
                    frameStart, totalFrame, bitmapInput, canvas, ease, itemPhoto, onAlpha, onApplyBitmapChange
                )
            }
            // Delegates to TransformComboTrisect1 with the shared map.
            TypeTransformCombo.TRISECT_1->{
                return TransformComboTrisect1.getMatrix(hashMapObjectPhotosData,
                    typeTransformCombo, indexFrame,
                    frameStart, totalFrame, bitmapInput, canvas, ease, itemPhoto, onAlpha, onApplyBitmapChange
                )
            }
            // Delegates to TransformComboTrisect2 with the shared map.
            TypeTransformCombo.TRISECT_2->{
                return TransformComboTrisect2.getMatrix(hashMapObjectPhotosData,
                    typeTransformCombo, indexFrame,
                    frameStart, totalFrame, bitmapInput, canvas, ease, itemPhoto, onAlpha, onApplyBitmapChange
                )
            }
            // Delegates to TransformComboSplitUpDown1; both split types hand the frame over
            // entirely.
            TypeTransformCombo.SPLIT_UP_DOWN_1->{
                return TransformComboSplitUpDown1.getMatrix(
                    hashMapObjectPhotosData,
                    typeTransformCombo, indexFrame,
                    frameStart, totalFrame, bitmapInput, canvas, ease, itemPhoto, onAlpha, onApplyBitmapChange
                )
            }
            // Delegates to TransformComboSplitUpDown2.
            TypeTransformCombo.SPLIT_UP_DOWN_2->{
                return TransformComboSplitUpDown2.getMatrix(
                    hashMapObjectPhotosData,
                    typeTransformCombo, indexFrame,
                    frameStart, totalFrame, bitmapInput, canvas, ease, itemPhoto, onAlpha, onApplyBitmapChange
                )
            }
            // SPINNING_TOP_1 is delegated to TransformComboSpiningTop1, while SPINNING_TOP_2 below
            // is map-backed, so the two variants fail differently: one throws to the caller, the
            // other falls back.
            TypeTransformCombo.SPINNING_TOP_1->{
                return TransformComboSpiningTop1.getMatrix(hashMapObjectPhotosData,
                    typeTransformCombo, indexFrame,
                    frameStart, totalFrame, bitmapInput, canvas, ease, itemPhoto, onAlpha, onApplyBitmapChange
                )
            }
            // Casts to ObjectDataTransformZoomSpinningTop12 and calls onDrawBitmapSpinningTop2
            // instead of onDrawBitmap. Otherwise the arguments and return follow the template.
            TypeTransformCombo.SPINNING_TOP_2->{
                try {
                    if(hashMapObjectPhotosData.containsKey(idItemPhoto)){
                        val objectTransform = hashMapObjectPhotosData[idItemPhoto] as ObjectDataTransformZoomSpinningTop12
                        objectTransform.onDrawBitmapSpinningTop2(totalFrame, frameStart, indexFrame, bitmapInput, point, matrix, 255,
                            scaleFitXStart, scaleFitYStart, 0f) { bitmapChange, alpha ->
                            onApplyBitmapChange?.invoke(bitmapChange)
                            onAlpha?.invoke(alpha)
                        }

                        return matrix
                    }
                }catch (e:Exception){
                }
            }

            // Same template with ObjectDataTransformPendulum1.
            TypeTransformCombo.PENDULUM_1->{
                try {
                    if(hashMapObjectPhotosData.containsKey(idItemPhoto)){
                        val objectPendulum1 = hashMapObjectPhotosData[idItemPhoto] as ObjectDataTransformPendulum1
                        objectPendulum1.onDrawBitmap(totalFrame, frameStart, indexFrame, bitmapInput, point, matrix, 255,
                            scaleFitXStart, scaleFitYStart, 0f) { bitmapChange, alpha ->
                            onApplyBitmapChange?.invoke(bitmapChange)
                            onAlpha?.invoke(alpha)
                        }

                        return matrix
                    }
                }catch (e:Exception){
                }
            }


            // Casts to ObjectDataTransformPendulum2 under a local variable named objectPendulum1.
            // The class in the cast is what must match the stored object.
            TypeTransformCombo.PENDULUM_2->{
                try {
                    if(hashMapObjectPhotosData.containsKey(idItemPhoto)){
                        val objectPendulum1 = hashMapObjectPhotosData[idItemPhoto] as ObjectDataTransformPendulum2
                        objectPendulum1.onDrawBitmap(totalFrame, frameStart, indexFrame, bitmapInput, point, matrix, 255,
                            scaleFitXStart, scaleFitYStart, 0f) { bitmapChange, alpha ->
                            onApplyBitmapChange?.invoke(bitmapChange)
                            onAlpha?.invoke(alpha)
                        }

                        return matrix
                    }
                }catch (e:Exception){
                }
            }

            // Same template with ObjectDataTransformTrain1. The four TRAIN types each need their
            // own class under the id.
            TypeTransformCombo.TRAIN_1->{
                try {
                    if(hashMapObjectPhotosData.containsKey(idItemPhoto)){
                        val objectTrain = hashMapObjectPhotosData[idItemPhoto] as ObjectDataTransformTrain1
                        objectTrain.onDrawBitmap(totalFrame, frameStart, indexFrame, bitmapInput, point, matrix, 255,
                            scaleFitXStart, scaleFitYStart, 0f) { bitmapChange, alpha ->
                            onApplyBitmapChange?.invoke(bitmapChange)
                            onAlpha?.invoke(alpha)
                        }

                        return matrix
                    }
                }catch (e:Exception){
                }
            }

            // Same template with ObjectDataTransformTrain2.
            TypeTransformCombo.TRAIN_2->{
                try {
                    if(hashMapObjectPhotosData.containsKey(idItemPhoto)){
                        val objectTrain = hashMapObjectPhotosData[idItemPhoto] as ObjectDataTransformTrain2
                        objectTrain.onDrawBitmap(totalFrame, frameStart, indexFrame, bitmapInput, point, matrix, 255,
                            scaleFitXStart, scaleFitYStart, 0f) { bitmapChange, alpha ->
                            onApplyBitmapChange?.invoke(bitmapChange)
                            onAlpha?.invoke(alpha)
                        }

                        return matrix
                    }
                }catch (e:Exception){
                }
            }

            // Same template with ObjectDataTransformTrain3.
            TypeTransformCombo.TRAIN_3->{
                try {
                    if(hashMapObjectPhotosData.containsKey(idItemPhoto)){
                        val objectTrain = hashMapObjectPhotosData[idItemPhoto] as ObjectDataTransformTrain3
                        objectTrain.onDrawBitmap(totalFrame, frameStart, indexFrame, bitmapInput, point, matrix, 255,
                            scaleFitXStart, scaleFitYStart, 0f) { bitmapChange, alpha ->
                            onApplyBitmapChange?.invoke(bitmapChange)
                            onAlpha?.invoke(alpha)
                        }

                        return matrix
                    }
                }catch (e:Exception){
                }
            }

            // Same template with ObjectDataTransformTrain4.
            TypeTransformCombo.TRAIN_4->{
                try {
                    if(hashMapObjectPhotosData.containsKey(idItemPhoto)){
                        val objectTrain = hashMapObjectPhotosData[idItemPhoto] as ObjectDataTransformTrain4
                        objectTrain.onDrawBitmap(totalFrame, frameStart, indexFrame, bitmapInput, point, matrix, 255,
                            scaleFitXStart, scaleFitYStart, 0f) { bitmapChange, alpha ->
                            onApplyBitmapChange?.invoke(bitmapChange)
                            onAlpha?.invoke(alpha)
                        }

                        return matrix
                    }
                }catch (e:Exception){
                }
            }

            // Same template with ObjectDataTransformCheckerSlide1.
            TypeTransformCombo.CHECKER_SLIDE_1->{
                try {
                    if(hashMapObjectPhotosData.containsKey(idItemPhoto)){
                        val objectCheckerSlide1 = hashMapObjectPhotosData[idItemPhoto] as ObjectDataTransformCheckerSlide1
                        objectCheckerSlide1.onDrawBitmap(totalFrame, frameStart, indexFrame, bitmapInput, point, matrix, 255,
                            scaleFitXStart, scaleFitYStart, 0f) { bitmapChange, alpha ->
                            onApplyBitmapChange?.invoke(bitmapChange)
                            onAlpha?.invoke(alpha)
                        }

                        return matrix
                    }

                }catch (e:Exception){
                }
            }

            // Same template with ObjectDataTransformCheckerSlide2.
            TypeTransformCombo.CHECKER_SLIDE_2->{
                try {
                    if(hashMapObjectPhotosData.containsKey(idItemPhoto)){
                        val objectCheckerSlide2 = hashMapObjectPhotosData[idItemPhoto] as ObjectDataTransformCheckerSlide2
                        objectCheckerSlide2.onDrawBitmap(totalFrame, frameStart, indexFrame, bitmapInput, point, matrix, 255,
                            scaleFitXStart, scaleFitYStart, 0f) { bitmapChange, alpha ->
                            onApplyBitmapChange?.invoke(bitmapChange)
                            onAlpha?.invoke(alpha)
                        }

                        return matrix
                    }

                }catch (e:Exception){
                }
            }

            // Delegates to TransformComboBisectDomino1 with the shared map; exceptions are not
            // caught.
            TypeTransformCombo.BISECT_DOMINO_1->{
                return TransformComboBisectDomino1.getMatrix(hashMapObjectPhotosData,
                    typeTransformCombo, indexFrame,
                    frameStart, totalFrame, bitmapInput, canvas, ease, itemPhoto, onAlpha, onApplyBitmapChange
                )
            }

            // Delegates to TransformComboBisectDomino2 in the same way.
            TypeTransformCombo.BISECT_DOMINO_2->{
                return TransformComboBisectDomino2.getMatrix(hashMapObjectPhotosData,
                    typeTransformCombo, indexFrame,
                    frameStart, totalFrame, bitmapInput, canvas, ease, itemPhoto, onAlpha, onApplyBitmapChange
                )
            }

            // Same template with ObjectDataTransformBlinds.
            TypeTransformCombo.BLINDS->{
                try {
                    if(hashMapObjectPhotosData.containsKey(idItemPhoto)){
                        val objectBlinds = hashMapObjectPhotosData[idItemPhoto] as ObjectDataTransformBlinds
                        objectBlinds.onDrawBitmap(totalFrame, frameStart, indexFrame, bitmapInput, point, matrix, 255,
                            scaleFitXStart, scaleFitYStart, 0f) { bitmapChange, alpha ->
                            onApplyBitmapChange?.invoke(bitmapChange)
                            onAlpha?.invoke(alpha)
                        }

                        return matrix
                    }

                }catch (e:Exception){
                }
            }

            // Same template with ObjectDataTransformSlipAndSlide1.
            TypeTransformCombo.SLIP_AND_SLIDE_1->{
                try {
                    if(hashMapObjectPhotosData.containsKey(idItemPhoto)){
                        val objectSlipAndSlide1 = hashMapObjectPhotosData[idItemPhoto] as ObjectDataTransformSlipAndSlide1
                        objectSlipAndSlide1.onDrawBitmap(totalFrame, frameStart, indexFrame, bitmapInput, point, matrix, 255,
                            scaleFitXStart, scaleFitYStart, 0f) { bitmapChange, alpha ->
                            onApplyBitmapChange?.invoke(bitmapChange)
                            onAlpha?.invoke(alpha)
                        }

                        return matrix
                    }
                }catch (e:Exception){
                }
            }

            // Same template with ObjectDataTransformSlipAndSlide2.
            TypeTransformCombo.SLIP_AND_SLIDE_2->{
                try {
                    if(hashMapObjectPhotosData.containsKey(idItemPhoto)){
                        val objectSlipAndSlide2 = hashMapObjectPhotosData[idItemPhoto] as ObjectDataTransformSlipAndSlide2
                        objectSlipAndSlide2.onDrawBitmap(totalFrame, frameStart, indexFrame, bitmapInput, point, matrix, 255,
                            scaleFitXStart, scaleFitYStart, 0f) { bitmapChange, alpha ->
                            onApplyBitmapChange?.invoke(bitmapChange)
                            onAlpha?.invoke(alpha)
                        }

                        return matrix
                    }

                }catch (e:Exception){
                }
            }


            // REVOLVING_CHECKER_1 and _2 both expect ObjectDataTransformRevolving under the id.
            // They differ only in calling onDrawBitmapRevolving1 or onDrawBitmapRevolving2, so one
            // stored object serves either type.
            TypeTransformCombo.REVOLVING_CHECKER_1->{
                try {
                    if(hashMapObjectPhotosData.containsKey(idItemPhoto)){
                        val objectRevolving = hashMapObjectPhotosData[idItemPhoto] as ObjectDataTransformRevolving
                        objectRevolving.onDrawBitmapRevolving1(totalFrame, frameStart, indexFrame, bitmapInput, point, matrix, 255,
                            scaleFitXStart, scaleFitYStart, 0f) { bitmapChange, alpha ->
                            onApplyBitmapChange?.invoke(bitmapChange)
                            onAlpha?.invoke(alpha)
                        }

                        return matrix
                    }
                }catch (e:Exception){
                }
            }

            // Uses the same class as REVOLVING_CHECKER_1 but the second draw method.
            TypeTransformCombo.REVOLVING_CHECKER_2->{
                try {
                    if(hashMapObjectPhotosData.containsKey(idItemPhoto)){
                        val objectRevolving = hashMapObjectPhotosData[idItemPhoto] as ObjectDataTransformRevolving
                        objectRevolving.onDrawBitmapRevolving2(totalFrame, frameStart, indexFrame, bitmapInput, point, matrix, 255,
                            scaleFitXStart, scaleFitYStart, 0f) { bitmapChange, alpha ->
                            onApplyBitmapChange?.invoke(bitmapChange)
                            onAlpha?.invoke(alpha)
                        }

                        return matrix
                    }
                }catch (e:Exception){
                }
            }

            // Same template with ObjectDataTransformSlidingDoors2.
            TypeTransformCombo.SLIDING_DOORS_2->{
                try {
                    if(hashMapObjectPhotosData.containsKey(idItemPhoto)){
                        val objectSlidingDoor1 = hashMapObjectPhotosData[idItemPhoto] as ObjectDataTransformSlidingDoors2
                        objectSlidingDoor1.onDrawBitmap(totalFrame, frameStart, indexFrame, bitmapInput, point, matrix, 255,
                            scaleFitXStart, scaleFitYStart, 0f) { bitmapChange, alpha ->
                            onApplyBitmapChange?.invoke(bitmapChange)
                            onAlpha?.invoke(alpha)
                        }

                        return matrix
                    }
                }catch (e:Exception){
                }
            }

            // Same template with ObjectDataTransformPirateShip1. The four PIRATE_SHIP types each
            // cast to their own numbered class.
            TypeTransformCombo.PIRATE_SHIP_1->{
                try {
                    if(hashMapObjectPhotosData.containsKey(idItemPhoto)){
                        val objectPirateShip1 = hashMapObjectPhotosData[idItemPhoto] as ObjectDataTransformPirateShip1
                        objectPirateShip1.onDrawBitmap(totalFrame, frameStart, indexFrame, bitmapInput, point, matrix, 255,
                            scaleFitXStart, scaleFitYStart, 0f) { bitmapChange, alpha ->
                            onApplyBitmapChange?.invoke(bitmapChange)
                            onAlpha?.invoke(alpha)
                        }

                        return matrix
                    }
                }catch (e:Exception){
                }
            }

            // Same template with ObjectDataTransformPirateShip2.
            TypeTransformCombo.PIRATE_SHIP_2->{
                try {
                    if(hashMapObjectPhotosData.containsKey(idItemPhoto)){
                        val objectPirateShip2 = hashMapObjectPhotosData[idItemPhoto] as ObjectDataTransformPirateShip2
                        objectPirateShip2.onDrawBitmap(totalFrame, frameStart, indexFrame, bitmapInput, point, matrix, 255,
                            scaleFitXStart, scaleFitYStart, 0f) { bitmapChange, alpha ->
                            onApplyBitmapChange?.invoke(bitmapChange)
                            onAlpha?.invoke(alpha)
                        }

                        return matrix
                    }
                }catch (e:Exception){
                }

            }

            // Same template with ObjectDataTransformPirateShip3.
            TypeTransformCombo.PIRATE_SHIP_3->{
                try {
                    if(hashMapObjectPhotosData.containsKey(idItemPhoto)){
                        val objectPirateShip3 = hashMapObjectPhotosData[idItemPhoto] as ObjectDataTransformPirateShip3
                        objectPirateShip3.onDrawBitmap(totalFrame, frameStart, indexFrame, bitmapInput, point, matrix, 255,
                            scaleFitXStart, scaleFitYStart, 0f) { bitmapChange, alpha ->
                            onApplyBitmapChange?.invoke(bitmapChange)
                            onAlpha?.invoke(alpha)
                        }

                        return matrix
                    }
                }catch (e:Exception){
                }

            }

            // Same template with ObjectDataTransformPirateShip4.
            TypeTransformCombo.PIRATE_SHIP_4->{
                try {
                    if(hashMapObjectPhotosData.containsKey(idItemPhoto)){
                        val objectPirateShip4 = hashMapObjectPhotosData[idItemPhoto] as ObjectDataTransformPirateShip4
                        objectPirateShip4.onDrawBitmap(totalFrame, frameStart, indexFrame, bitmapInput, point, matrix, 255,
                            scaleFitXStart, scaleFitYStart, 0f) { bitmapChange, alpha ->
                            onApplyBitmapChange?.invoke(bitmapChange)
                            onAlpha?.invoke(alpha)
                        }

                        return matrix
                    }
                }catch (e:Exception){
                }

            }

            // Both DISTORT types share ObjectDataTransformDistortLeftRight. The extra TypeDirect
            // argument, LEFT here and RIGHT in the next branch, is their only difference, so one
            // stored object serves either direction.
            TypeTransformCombo.DISTORT_LEFT->{
                try {
                    if(hashMapObjectPhotosData.containsKey(idItemPhoto)){
                        val objectLeftRight = hashMapObjectPhotosData[idItemPhoto] as ObjectDataTransformDistortLeftRight
                        objectLeftRight.onDrawBitmap(totalFrame, frameStart, indexFrame, bitmapInput, point, matrix, 255,
                            scaleFitXStart, scaleFitYStart, 0f, ObjectDataTransformDistortLeftRight.TypeDirect.LEFT) { bitmapChange, alpha ->
                            onApplyBitmapChange?.invoke(bitmapChange)
                            onAlpha?.invoke(alpha)
                        }

                        return matrix
                    }
                }catch (e:Exception){
                }
            }

            // Same object class as DISTORT_LEFT, called with TypeDirect.RIGHT.
            TypeTransformCombo.DISTORT_RIGHT->{
                try {
                    if(hashMapObjectPhotosData.containsKey(idItemPhoto)){
                        val objectLeftRight = hashMapObjectPhotosData[idItemPhoto] as ObjectDataTransformDistortLeftRight
                        objectLeftRight.onDrawBitmap(totalFrame, frameStart, indexFrame, bitmapInput, point, matrix, 255,
                            scaleFitXStart, scaleFitYStart, 0f, ObjectDataTransformDistortLeftRight.TypeDirect.RIGHT) { bitmapChange, alpha ->
                            onApplyBitmapChange?.invoke(bitmapChange)
                            onAlpha?.invoke(alpha)
                        }

                        return matrix
                    }
                }catch (e:Exception){
                }
            }

            // Delegates to TransformComboYoYo1 with the shared map.
            TypeTransformCombo.YO_YO_1->{
                return TransformComboYoYo1.getMatrix(hashMapObjectPhotosData, typeTransformCombo, indexFrame,
                    frameStart, totalFrame, bitmapInput, canvas, ease, itemPhoto, onAlpha, onApplyBitmapChange
                )
            }

            // Delegates to TransformComboYoYo2 with the shared map.
            TypeTransformCombo.YO_YO_2->{
                return TransformComboYoYo2.getMatrix(hashMapObjectPhotosData, typeTransformCombo, indexFrame,
                    frameStart, totalFrame, bitmapInput, canvas, ease, itemPhoto, onAlpha, onApplyBitmapChange
                )
            }

            // Delegates to TransformComboRotateFade. It is the one delegated type that is not in
            // listTransformComboNotSupportVideo.
            TypeTransformCombo.ROTATE_FADE->{
                return TransformComboRotateFade.getMatrix(hashMapObjectPhotosData, typeTransformCombo, indexFrame,
                    frameStart, totalFrame, bitmapInput, canvas, ease, itemPhoto, onAlpha, onApplyBitmapChange
                )
            }

            // Passes the inherited scale helper a start of the fit scale and an end of 1.1 times
            // it, with a linear interpolator rather than ease. With fit 0.54 the pair is 0.54 and
            // 0.594. The result is copied to Y, and the fallback applies it about the bitmap
            // center.
            TypeTransformCombo.ZOOM_IN_CENTER->{
                scaleFitXStart = scale(indexFrame, frameStart, totalFrame, scaleFitXStart , scaleFitXStart * 1.1f, EasingInterpolator(Ease.LINEAR))
                scaleFitYStart = scaleFitXStart
            }

            // The start and end are swapped relative to ZOOM_IN_CENTER: 1.1 times fit first, plain
            // fit last. With fit 0.54 the pair passed is 0.594 then 0.54.
            TypeTransformCombo.ZOOM_OUT_CENTER->{
                scaleFitXStart = scale(indexFrame, frameStart, totalFrame, scaleFitXStart * 1.1f, scaleFitXStart, EasingInterpolator(Ease.LINEAR))
                scaleFitYStart = scaleFitXStart

            }

            // The scale pair runs from 1.2 to 1.3 times fit, which is 0.648 to 0.702 for fit 0.54.
            // Rotation runs from 0 to 10 degrees through BaseCalculatorAnimation.getValue with the
            // same linear interpolator. Both values feed the fallback's postScale and postRotate
            // about the bitmap center.
            TypeTransformCombo.ZOOM_IN_ROTATE_CENTER->{
                val easingInterpolator = EasingInterpolator(Ease.LINEAR)
                scaleFitXStart = scale(indexFrame, frameStart, totalFrame, scaleFitXStart * 1.2f , scaleFitXStart * 1.3f, easingInterpolator)
                scaleFitYStart = scaleFitXStart

                rotate = BaseCalculatorAnimation.getValue(indexFrame, frameStart, totalFrame, 0f, 10f, easingInterpolator)

            }

            // The scale pair is 1.4 then 1.3 times fit, so the start is larger than the end.
            // Rotation runs from 0 to −10 degrees, the opposite direction to
            // ZOOM_IN_ROTATE_CENTER.
            TypeTransformCombo.ZOOM_OUT_ROTATE_CENTER->{
                val easingInterpolator = EasingInterpolator(Ease.LINEAR)
                scaleFitXStart = scale(indexFrame, frameStart, totalFrame,  scaleFitXStart * 1.4f, scaleFitXStart * 1.3f, easingInterpolator)
                scaleFitYStart = scaleFitXStart

                rotate = BaseCalculatorAnimation.getValue(indexFrame, frameStart, totalFrame, 0f, -10f, easingInterpolator)

            }

            // Enlarges to 1.2 times fit so the image is wider than its fitted box, then slides it
            // horizontally by the overflow. The ease parameter is ignored.
            TypeTransformCombo.MOVE_RIGHT_CENTER->{
                val easingInterpolator = EasingInterpolator(Ease.LINEAR)

                scaleFitXStart *= 1.2f
                scaleFitYStart = scaleFitXStart
                // Works out to 0.1 × bitmap width × fit. For a 2000 px wide bitmap at fit 0.54:
                // (2400 × 0.54 − 1080) / 2 = (1296 − 1080) / 2 = 108.
                val movePixel: Float = ((bitmapInput.width * scaleFitXStart) - wBitmap) / valuePush

                // x runs from point.x − 108 to point.x + 108 in the example. The scale pivot moves
                // with point, so at the start the enlarged image's right edge sits where the
                // fitted image's right edge would be, and at the end its left edge matches the
                // fitted left edge. For any x between the two, the enlarged image still covers the
                // fitted box.
                point.x = BaseCalculatorAnimation.getValue(indexFrame, frameStart, totalFrame, point.x - movePixel, point.x + movePixel, easingInterpolator)

            }

            // Mirror of MOVE_RIGHT_CENTER with the same 1.2 times enlargement and the same
            // movePixel, but the start and end swapped.
            TypeTransformCombo.MOVE_LEFT_CENTER->{

                val easingInterpolator = EasingInterpolator(Ease.LINEAR)

                scaleFitXStart *= 1.2f
                scaleFitYStart = scaleFitXStart
                val movePixel: Float = ((bitmapInput.width * scaleFitXStart) - wBitmap) / valuePush

                // x runs from point.x + movePixel down to point.x − movePixel, so the image
                // travels left. In the example that is from +108 to −108.
                point.x = BaseCalculatorAnimation.getValue(indexFrame, frameStart, totalFrame, point.x + movePixel, point.x - movePixel, easingInterpolator)

            }

            // Vertical version: it enlarges by 1.2 through the Y scale, copies it to X, and
            // measures the overflow against hBitmap.
            TypeTransformCombo.MOVE_UP_CENTER->{
                val easingInterpolator = EasingInterpolator(Ease.LINEAR)

                scaleFitYStart *= 1.2f
                scaleFitXStart = scaleFitYStart
                // For a 1000 px tall bitmap at fit 0.54: (1200 × 0.54 − 540) / 2 = (648 − 540) / 2
                // = 54.
                val movePixel: Float = ((bitmapInput.height * scaleFitYStart) - hBitmap) / valuePush

                // y goes from +54 to −54 relative to point. Canvas y grows downward, so the image
                // rises.
                point.y = BaseCalculatorAnimation.getValue(indexFrame, frameStart, totalFrame, point.y + movePixel, point.y - movePixel, easingInterpolator)

            }

            // Mirror of MOVE_UP_CENTER, with the same enlargement and overflow.
            TypeTransformCombo.MOVE_DOWN_CENTER->{
                val easingInterpolator = EasingInterpolator(Ease.LINEAR)

                scaleFitYStart *= 1.2f
                scaleFitXStart = scaleFitYStart
                val movePixel: Float = ((bitmapInput.height * scaleFitYStart) - hBitmap) / valuePush

                // y goes from point.y − movePixel to point.y + movePixel, so the image descends;
                // in the example from −54 to +54.
                point.y = BaseCalculatorAnimation.getValue(indexFrame, frameStart, totalFrame, point.y - movePixel, point.y + movePixel, easingInterpolator)

            }

            // Casts to ObjectDataTransformAngle1 and calls onDrawBitmapAngle1. The rest of the
            // arguments and the return follow the template.
            TypeTransformCombo.ANGLE_1->{
                try {
                    if(hashMapObjectPhotosData.containsKey(idItemPhoto)){
                        val objectAngle1 = hashMapObjectPhotosData[idItemPhoto] as ObjectDataTransformAngle1
                        objectAngle1.onDrawBitmapAngle1(totalFrame, frameStart, indexFrame, bitmapInput, point, matrix, 255,
                            scaleFitXStart, scaleFitYStart, 0f) { bitmapChange, alpha ->
                            onApplyBitmapChange?.invoke(bitmapChange)
                            onAlpha?.invoke(alpha)
                        }

                        return matrix
                    }
                }catch (e:Exception){
                }
            }

            // ANGLE_2 also casts to ObjectDataTransformAngle1 and calls onDrawBitmapAngle2, so one
            // stored object serves both ANGLE types.
            TypeTransformCombo.ANGLE_2->{
                try {
                    if(hashMapObjectPhotosData.containsKey(idItemPhoto)){
                        val objectAngle2 = hashMapObjectPhotosData[idItemPhoto] as ObjectDataTransformAngle1
                        objectAngle2.onDrawBitmapAngle2(totalFrame, frameStart, indexFrame, bitmapInput, point, matrix, 255,
                            scaleFitXStart, scaleFitYStart, 0f) { bitmapChange, alpha ->
                            onApplyBitmapChange?.invoke(bitmapChange)
                            onAlpha?.invoke(alpha)
                        }

                        return matrix
                    }
                }catch (e:Exception){
                }
            }

            // FLIP_1 through FLIP_5 each delegate to their own TransformComboFlip object with the
            // shared map, and return its result uncaught.
            TypeTransformCombo.FLIP_1->{
                return TransformComboFlip1.getMatrix(hashMapObjectPhotosData, typeTransformCombo, indexFrame,
                    frameStart, totalFrame, bitmapInput, canvas, ease, itemPhoto, onAlpha, onApplyBitmapChange
                )
            }

            // Delegates to TransformComboFlip2.
            TypeTransformCombo.FLIP_2->{
                return TransformComboFlip2.getMatrix(hashMapObjectPhotosData, typeTransformCombo, indexFrame,
                    frameStart, totalFrame, bitmapInput, canvas, ease, itemPhoto, onAlpha, onApplyBitmapChange
                )
            }

            // Delegates to TransformComboFlip3.
            TypeTransformCombo.FLIP_3->{
                return TransformComboFlip3.getMatrix(hashMapObjectPhotosData, typeTransformCombo, indexFrame,
                    frameStart, totalFrame, bitmapInput, canvas, ease, itemPhoto, onAlpha, onApplyBitmapChange
                )
            }

            // Delegates to TransformComboFlip4.
            TypeTransformCombo.FLIP_4->{
                return TransformComboFlip4.getMatrix(hashMapObjectPhotosData, typeTransformCombo, indexFrame,
                    frameStart, totalFrame, bitmapInput, canvas, ease, itemPhoto, onAlpha, onApplyBitmapChange
                )
            }

            // Delegates to TransformComboFlip5.
            TypeTransformCombo.FLIP_5->{
                return TransformComboFlip5.getMatrix(hashMapObjectPhotosData, typeTransformCombo, indexFrame,
                    frameStart, totalFrame, bitmapInput, canvas, ease, itemPhoto, onAlpha, onApplyBitmapChange
                )
            }

            // WALTZER_1 through WALTZER_4 each delegate to their own TransformComboWaltzer object
            // with the shared map.
            TypeTransformCombo.WALTZER_1->{
                return TransformComboWaltzer1.getMatrix(hashMapObjectPhotosData, typeTransformCombo, indexFrame,
                    frameStart, totalFrame, bitmapInput, canvas, ease, itemPhoto, onAlpha, onApplyBitmapChange
                )
            }

            // Delegates to TransformComboWaltzer2.
            TypeTransformCombo.WALTZER_2->{
                return TransformComboWaltzer2.getMatrix(hashMapObjectPhotosData, typeTransformCombo, indexFrame,
                    frameStart, totalFrame, bitmapInput, canvas, ease, itemPhoto, onAlpha, onApplyBitmapChange
                )
            }

            // Delegates to TransformComboWaltzer3.
            TypeTransformCombo.WALTZER_3->{
                return TransformComboWaltzer3.getMatrix(hashMapObjectPhotosData, typeTransformCombo, indexFrame,
                    frameStart, totalFrame, bitmapInput, canvas, ease, itemPhoto, onAlpha, onApplyBitmapChange
                )
            }

            // Delegates to TransformComboWaltzer4.
            TypeTransformCombo.WALTZER_4->{
                return TransformComboWaltzer4.getMatrix(hashMapObjectPhotosData, typeTransformCombo, indexFrame,
                    frameStart, totalFrame, bitmapInput, canvas, ease, itemPhoto, onAlpha, onApplyBitmapChange
                )
            }

            // Delegates to TransformComboRollerCoaster1 with the shared map.
            TypeTransformCombo.ROLLER_COASTER_1->{
                return TransformComboRollerCoaster1.getMatrix(hashMapObjectPhotosData, typeTransformCombo, indexFrame,
                    frameStart, totalFrame, bitmapInput, canvas, ease, itemPhoto, onAlpha, onApplyBitmapChange
                )
            }

            // Delegates to TransformComboRollerCoaster2 with the shared map.
            TypeTransformCombo.ROLLER_COASTER_2->{
                return TransformComboRollerCoaster2.getMatrix(hashMapObjectPhotosData, typeTransformCombo, indexFrame,
                    frameStart, totalFrame, bitmapInput, canvas, ease, itemPhoto, onAlpha, onApplyBitmapChange
                )
            }

            else->{
            }
        }
        // Fallback: plain fit-center placement, with any zoom, move or rotate set above
        if(onApplyBitmapChange != null){
            // Reports null on every fallback path, including after a map-backed branch failed
            // partway. Any bitmap that branch's callback already reported in this call is
            // therefore followed by null.
            onApplyBitmapChange.invoke(null)
        }
        // Full opacity on every fallback frame, including the zoom and move types, which never
        // fade here.
        onAlpha?.invoke(255)
        // setTranslate replaces the whole matrix with a pure translation. Anything a failed
        // onDrawBitmap wrote into the shared matrix is discarded here.
        matrix.setTranslate(point.x, point.y)
        // The pivot uses the unscaled bitmap size because the translation comes first and scaling
        // follows. Example: point (0, 0) and a 2000×1000 bitmap give the pivot (1000, 500), which
        // stays fixed while postScale at 0.54 shrinks the bitmap toward it.
        val xCenter = point.x + bitmapInput.width / 2f
        val yCenter = point.y + bitmapInput.height / 2f
        // The post calls apply in order after the translation, in canvas coordinates, all about
        // the same pivot. The bitmap is moved first and then scaled and rotated about its own
        // center.
        matrix.postScale(scaleFitXStart, scaleFitYStart, xCenter, yCenter)
        // The angle is 0 except for the two ROTATE_CENTER types, where it is the interpolated 0 to
        // 10 or 0 to −10 degrees.
        matrix.postRotate(rotate, xCenter, yCenter)
        return matrix
    }
    /**
     * Holds every map-backed type and every delegated type except ROTATE_FADE. NONE, JUMP_ROTATE,
     * ROTATE_FADE and the eight center zoom, rotate and move types are absent. The declared type
     * is a read-only List over a mutable list instance.
     */
    val listTransformComboNotSupportVideo: List<TypeTransformCombo> = mutableListOf(
        WOBBLE,PAN_LEFT, PAN_RIGHT, YO_YO_1, YO_YO_2,
        PENDULUM_1, PENDULUM_2, TRAIN_1, TRAIN_3,
        DISTORT_RIGHT, DISTORT_LEFT, BLINDS,
        SLIP_AND_SLIDE_1, SLIP_AND_SLIDE_2, REVOLVING_CHECKER_1, REVOLVING_CHECKER_2,
        BISECT_DOMINO_1, BISECT_DOMINO_2, SLIDING_DOORS_2, SPINNING_TOP_1, SPINNING_TOP_2,
        SPLIT_UP_DOWN_1, SPLIT_UP_DOWN_2, TRISECT_1, TRISECT_2, TRAIN_2, TRAIN_4, BISECT_1, BISECT_2,
        RISE_SPIN, SPIN_RISE, SPIN_IN, BOUNCE_1, SWAY_IN, PIRATE_SHIP_1, PIRATE_SHIP_2, PIRATE_SHIP_3, PIRATE_SHIP_4,
        SPIN, SPIN_FALL, FALL_SPIN, SMALLER, ZOOM_SPIN, SPIN_OUT, ROLL_IN_OUT_1, ROLL_IN_OUT_2, BOUNCE_2,
        BEND_ZOOM, SWAY_OUT,  PUZZLE,ZOOM_1, ZOOM_2,
            FALL_BOTTOM_LEFT, FALL_BOTTOM_RIGHT,FALL_LEFT , ZOOM_ROLL, FALL_RIGHT, LEFT_ZOOM, RIGHT_ZOOM,
            ANGLE_1, ANGLE_2, FLIP_1, FLIP_2, FLIP_3, FLIP_4, FLIP_5, WALTZER_1, WALTZER_2, WALTZER_3, WALTZER_4, ROLLER_COASTER_1, ROLLER_COASTER_2,
            CHECKER_SLIDE_1, CHECKER_SLIDE_2
    )
}
