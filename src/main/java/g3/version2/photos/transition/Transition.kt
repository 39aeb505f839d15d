/*
 * Draws one transition frame by handing the request to one of nine singleton renderers, picked by
 * the subclass of TypeTransition. Each branch passes the same eleven arguments to the renderer's
 * init and then calls that renderer's draw method. The draw calls receive none of the frame,
 * bitmap or canvas arguments. Those reach each renderer only through the init call made just
 * before, so the two calls must stay in that order. Most draw calls take the subtype's
 * typeTransition value, but SEVER's takes the activity.
 */
package g3.version2.photos.transition

import android.annotation.SuppressLint
import android.graphics.Bitmap
import android.graphics.Canvas

import g3.version2.photos.ItemPhoto
import g3.version2.photos.transform.BaseTransform
import g3.videoeditor.activity.MainEditorActivity
import g3.videoeditor.ease.Ease

/**
 * A Kotlin object has a single instance per process, shared by every caller. The annotation
 * silences Lint's static-field-leak check on that instance.
 */
@SuppressLint("StaticFieldLeak")
object Transition : BaseTransform() {
    private val tag = "Transition"

    /**
     * Every argument is forwarded unchanged. The nullable bitmaps and canvas are not checked here,
     * so any null handling rests with each renderer.
     */
    fun drawTransition(
        activity: MainEditorActivity,
        itemPhoto: ItemPhoto,
        type: TypeTransition,
        indexFrame: Int,
        indexFrameStartTransition: Int,
        indexFrameEndTransition: Int,
        totalFrameForTransition: Int,
        ease: Ease,
        bitmapFirst: Bitmap?,
        bitmapSecond: Bitmap?,
        canvasTransition: Canvas?
    ) {

        // The is checks run in order and the first match wins. A value of none of these types
        // falls through every branch and nothing is drawn.
        if (type is TypeTransition.BASIC) { // HIỂN THỊ VIDEO CHUYỂN TIẾP CƠ BẢN
            TransitionBasic.init(
                activity,
                itemPhoto,
                type,
                indexFrame,
                indexFrameStartTransition,
                indexFrameEndTransition,
                totalFrameForTransition,
                ease,
                bitmapFirst,
                bitmapSecond,
                canvasTransition
            )
            // After the is check, type is smart-cast, which is what makes its typeTransition field
            // readable here.
            TransitionBasic.drawTransition(type.typeTransition)
        } else if (type is TypeTransition.MASK) { // HIỂN THỊ HIỆU ỨNG MASK
            TransitionMask.init(
                activity,
                itemPhoto,
                type,
                indexFrame,
                indexFrameStartTransition,
                indexFrameEndTransition,
                totalFrameForTransition,
                ease,
                bitmapFirst,
                bitmapSecond,
                canvasTransition
            )
            TransitionMask.drawTransitionMask(type.typeTransition)
        } else if (type is TypeTransition.SLIDE) { // KÉO TRƯỢT BITMAP
            TransitionSlide.init(
                activity,
                itemPhoto,
                type,
                indexFrame,
                indexFrameStartTransition,
                indexFrameEndTransition,
                totalFrameForTransition,
                ease,
                bitmapFirst,
                bitmapSecond,
                canvasTransition
            )
            TransitionSlide.drawTransitionSlide(type.typeTransition)
        } else if (type is TypeTransition.EFFECT) {
            TransitionEffect.init(
                activity,
                itemPhoto,
                type,
                indexFrame,
                indexFrameStartTransition,
                indexFrameEndTransition,
                totalFrameForTransition,
                ease,
                bitmapFirst,
                bitmapSecond,
                canvasTransition
            )
            TransitionEffect.drawTransitionEffect(type.typeTransition)
        } else if (type is TypeTransition.SEVER) {
            TransitionSever.init(
                activity,
                itemPhoto,
                type,
                indexFrame,
                indexFrameStartTransition,
                indexFrameEndTransition,
                totalFrameForTransition,
                ease,
                bitmapFirst,
                bitmapSecond,
                canvasTransition
            )
            // Unlike the other branches, SEVER's draw call gets the activity rather than
            // type.typeTransition.
            TransitionSever.drawTransitionSever(activity)
        } else if (type is TypeTransition.CAMERA) { // CAMERA
            TransitionCamera.init(
                activity,
                itemPhoto,
                type,
                indexFrame,
                indexFrameStartTransition,
                indexFrameEndTransition,
                totalFrameForTransition,
                ease,
                bitmapFirst,
                bitmapSecond,
                canvasTransition
            )
            TransitionCamera.drawTransitionCamera(type.typeTransition)
        } else if (type is TypeTransition.FILM) { // FILM
            TransitionFilm.init(
                activity,
                itemPhoto,
                type,
                indexFrame,
                indexFrameStartTransition,
                indexFrameEndTransition,
                totalFrameForTransition,
                ease,
                bitmapFirst,
                bitmapSecond,
                canvasTransition
            )
            TransitionFilm.drawTransitionFilm(type.typeTransition)
        } else if (type is TypeTransition.GLITCH) { // GLITCH
            TransitionGlitch.init(
                activity,
                itemPhoto,
                type,
                indexFrame,
                indexFrameStartTransition,
                indexFrameEndTransition,
                totalFrameForTransition,
                ease,
                bitmapFirst,
                bitmapSecond,
                canvasTransition
            )
            TransitionGlitch.drawTransitionGlitch(type.typeTransition)
        } else if (type is TypeTransition.SLICE) {
            TransitionSlice.init(
                activity,
                itemPhoto,
                type,
                indexFrame,
                indexFrameStartTransition,
                indexFrameEndTransition,
                totalFrameForTransition,
                ease,
                bitmapFirst,
                bitmapSecond,
                canvasTransition
            )
            TransitionSlice.drawTransitionSlice(type.typeTransition)
        }
    }

}
