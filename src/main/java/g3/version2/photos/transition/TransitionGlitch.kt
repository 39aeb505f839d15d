/*
 * Renders one frame of a glitch-style transition between two photo bitmaps onto the transition
 * canvas held by BaseTransition. The single entry point picks one of five effects by type. Four of
 * them clear the canvas to black first, then stop if either bitmap or the per-photo effect object
 * is missing. Each effect splits the transition at a midpoint frame: up to and including the
 * midpoint it works on the first bitmap, and after it on the second. Linear values from
 * BaseCalculatorAnimation set the strength of each distortion. The effect object is looked up by
 * the current photo's id in the shared hash map and must already be stored there as the Glitch
 * class that matches the type.
 */
package g3.version2.photos.transition

import android.graphics.Color
import android.graphics.RectF

import g3.version2.photos.transform.BaseCalculatorAnimation
import g3.version2.photos.transition.enum_.TypeTransitionGlitch
import g3.version2.photos.transition.objectdata.glitch.Glitch1
import g3.version2.photos.transition.objectdata.glitch.Glitch11
import g3.version2.photos.transition.objectdata.glitch.Glitch2
import g3.version2.photos.transition.objectdata.glitch.Glitch3
import g3.version2.photos.transition.objectdata.glitch.Glitch7
import g3.videoeditor.ease.Ease
import g3.videoeditor.ease.EasingInterpolator
import g3.videoeditor.util.AppUtil

/**
 * [1] Hiệu ứng chuyển cảnh Glitch
 * [2] Các hiệu ứng chuyển cảnh Glitch sẽ được sử dụng
 *      [2.1] GLITCH1,
 *      [2.2] GLITCH2,
 *      [2.3] GLITCH3,
 *      [2.4] GLITCH7,
 *      [2.5] GLITCH11
 */

object TransitionGlitch : BaseTransition() {

    /**
     * [1] Bắt đầu vẽ hiệu ứng chuyển cảnh Glitch
     * [2] Tham số truyền vào
     *      [2.1] type : loại chuyển cảnh Glitch

     */

    fun drawTransitionGlitch(type: TypeTransitionGlitch) {
        // The photo id is the key into the per-photo effect object map that every branch reads.
        val idItemPhoto = getItemPhoto().itemPhotoData.idItemPhoto
        when (type) {
            TypeTransitionGlitch.GLITCH1 -> {
                // The black fill runs before the null and map checks, so a frame that returns
                // early still leaves a black canvas rather than a stale image.
                getCanvasTransition()?.drawColor(Color.BLACK)
                val paint = AppUtil.getPaintDefault()
                if (getBitmapFirst() == null || getBitmapSecond() == null) return
                if (!getHashMapObjectData().containsKey(idItemPhoto)) return
                // The cast is unchecked, so the object stored for this id must be a Glitch1
                // whenever the type is GLITCH1, or the cast throws ClassCastException.
                val objData = getHashMapObjectData()[idItemPhoto] as Glitch1
                val indexFrameStartTransition =
                    getIndexFrameStartTransition()
                val indexFrameEndTransition =
                    getIndexFrameEndTransition()
                // The midpoint uses integer division: a start of 100 and 25 total frames give 100
                // + 12 = 112.
                val middleFrameTransition =
                    (indexFrameStartTransition + getTotalFrameForTransition() / 2)
                // The first half includes both the start and middle frames, so with start 100 and
                // middle 112 there are 13 frames on the first bitmap. Any other frame, including
                // one before the start, falls to the second-bitmap branch.
                if (getIndexFrame() >= indexFrameStartTransition && getIndexFrame() <= middleFrameTransition) {
                    // The distortion rate is interpolated linearly from 0.02 at the start frame to
                    // 1.5 at the midpoint.
                    var rate =
                        BaseCalculatorAnimation.getValueByRangeFrame(
                            getIndexFrame(),
                            indexFrameStartTransition,
                            middleFrameTransition,
                            0.02f,
                            1.5f,
                            EasingInterpolator(
                                Ease.LINEAR
                            )
                        )
                    // setValue returns the distorted bitmap, which is then drawn at the canvas
                    // origin. Half the live canvas width is passed as its horizontal centre.
                    val k =
                        objData.setValue(
                            getBitmapFirst()!!,
                            (getCanvasTransition()!!.width / 2.0f),
                            rate
                        )
                    getCanvasTransition()!!.drawBitmap(
                        k,
                        0f, 0f, paint
                    )
                } else {
                    // The second half runs the same 0.02 to 1.5 range from the midpoint to the end
                    // frame. The distortion therefore drops back to a low value when the image
                    // switches and builds again toward the end.
                    var rate =
                        BaseCalculatorAnimation.getValueByRangeFrame(
                            getIndexFrame(),
                            middleFrameTransition,
                            indexFrameEndTransition,
                            0.02f,
                            1.5f,
                            EasingInterpolator(
                                Ease.LINEAR
                            )
                        )
                    val k =
                        objData.setValue(
                            getBitmapSecond()!!,
                            (getCanvasTransition()!!.width / 2.0f),
                            rate
                        )
                    getCanvasTransition()!!.drawBitmap(
                        k,
                        0f, 0f, paint
                    )
                }
            }
            TypeTransitionGlitch.GLITCH2 -> {
                getCanvasTransition()?.drawColor(Color.BLACK)
                val paint = AppUtil.getPaintDefault()
                if (getBitmapFirst() == null || getBitmapSecond() == null) return
                if (!getHashMapObjectData().containsKey(idItemPhoto)) return
                val objData = getHashMapObjectData()[idItemPhoto] as Glitch2
                // Glitch2 takes its reference sizes from its own stored canvas width and height,
                // not from the live canvas.
                val objW = objData.wCanvas
                val objH = objData.hCanvas
                val indexFrameStartTransition =
                    getIndexFrameStartTransition()
                val indexFrameEndTransition =
                    getIndexFrameEndTransition()
                val middleFrameTransition =
                    (indexFrameStartTransition + getTotalFrameForTransition() / 2)
                if (getIndexFrame() >= indexFrameStartTransition && getIndexFrame() <= middleFrameTransition) {
                    // Here the rate range is 0.01 to 0.52, and the point passed is half the stored
                    // width and one fifth of the stored height.
                    val rate =
                        BaseCalculatorAnimation.getValueByRangeFrame(
                            getIndexFrame(), indexFrameStartTransition,
                            middleFrameTransition, 0.01f, 0.52f, EasingInterpolator(Ease.LINEAR)
                        )
                    val k =
                        objData.setValue(
                            getBitmapFirst()!!,
                            (objW / 2f),
                            (objH / 5f), rate
                        )
                    getCanvasTransition()!!.drawBitmap(k, 0f, 0f, paint)

                } else {
                    // The second half repeats the 0.01 to 0.52 ramp on the second bitmap, starting
                    // again from the midpoint.
                    val rate =
                        BaseCalculatorAnimation.getValueByRangeFrame(
                            getIndexFrame(), middleFrameTransition,
                            indexFrameEndTransition, 0.01f, 0.52f, EasingInterpolator(Ease.LINEAR)
                        )
                    val k =
                        objData.setValue(
                            getBitmapSecond()!!,
                            (objW / 2f), (objH / 5f), rate
                        )
                    getCanvasTransition()!!.drawBitmap(k, 0f, 0f, paint)
                }
            }
            TypeTransitionGlitch.GLITCH3 -> {
                getCanvasTransition()?.drawColor(Color.BLACK)
                val paint = AppUtil.getPaintDefault()
                if (getBitmapFirst() == null || getBitmapSecond() == null) return
                if (!getHashMapObjectData().containsKey(idItemPhoto)) return
                val objData = getHashMapObjectData()[idItemPhoto] as Glitch3
                val indexFrameStartTransition =
                    getIndexFrameStartTransition()
                // This effect only strobes, so it needs neither the end frame nor any interpolated
                // value.
                val middleFrameTransition =
                    (indexFrameStartTransition + getTotalFrameForTransition() / 2)
                if (getIndexFrame() >= indexFrameStartTransition && getIndexFrame() <= middleFrameTransition) {
                    // The rectangle covers the whole live canvas, so a white frame hides
                    // everything drawn before it.
                    val rectan =
                        RectF(
                            0f, 0f,
                            getCanvasTransition()!!.width.toFloat(),
                            getCanvasTransition()!!.height.toFloat()
                        )
                    // The shared paint from the base class is set to opaque white. On an Android
                    // Paint, setting the colour also resets alpha to 255, which undoes any alpha
                    // left behind by GLITCH7.
                    getPaint().color = Color.WHITE
                    // Only frame indices divisible by 5 show the first bitmap, and all others are
                    // solid white. For example, frames 100 to 104 draw the bitmap at 100 and white
                    // at 101 to 104.
                    if (getIndexFrame() % 5 == 0)
                        getCanvasTransition()!!.drawBitmap(
                            getBitmapFirst()!!, 0f,
                            0f, paint
                        )
                    else getCanvasTransition()!!.drawRect(rectan, getPaint())

                } else {
                    val rectan =
                        RectF(
                            0f, 0f,
                            getCanvasTransition()!!.width.toFloat(),
                            getCanvasTransition()!!.height.toFloat()
                        )
                    getPaint().color = Color.WHITE
                    // The second half uses the same every-fifth-frame strobe, with the second
                    // bitmap in place of the first.
                    if (getIndexFrame() % 5 == 0) getCanvasTransition()!!.drawBitmap(
                        getBitmapSecond()!!,
                        0f, 0f, paint
                    )
                    else getCanvasTransition()!!.drawRect(rectan, getPaint())

                }
            }
            TypeTransitionGlitch.GLITCH7 -> {
                getCanvasTransition()?.drawColor(Color.BLACK)
                AppUtil.getPaintDefault()
                if (getBitmapFirst() == null || getBitmapSecond() == null) return
                if (!getHashMapObjectData().containsKey(idItemPhoto)) return
                val objData = getHashMapObjectData()[idItemPhoto] as Glitch7
                val indexFrameStartTransition =
                    getIndexFrameStartTransition()
                val indexFrameEndTransition =
                    getIndexFrameEndTransition()
                val middleFrameTransition =
                    (indexFrameStartTransition + getTotalFrameForTransition() / 2)
                // This alpha spans the whole transition, not one half, and falls from 255 at the
                // start frame to 0 at the end frame. toInt truncates it.
                val alpha=BaseCalculatorAnimation.getValueByRangeFrame(getIndexFrame(),indexFrameStartTransition,
                    indexFrameEndTransition,255f,0f,EasingInterpolator(Ease.LINEAR)).toInt()
                if (getIndexFrame() >= indexFrameStartTransition && getIndexFrame() <= middleFrameTransition) {

                    // The noise strength rises from 1 to 2.5 across the first half.
                    val noise =
                        BaseCalculatorAnimation.getValueByRangeFrame(
                            getIndexFrame(), indexFrameStartTransition,
                            middleFrameTransition, 1f, 2.5f, EasingInterpolator(Ease.LINEAR)
                        )
                    // The x value moves from 10 up to half the canvas width by the midpoint and
                    // back down in the second half, so the glitch offset peaks at the switch.
                    val x =
                        BaseCalculatorAnimation.getValueByRangeFrame(
                            getIndexFrame(), indexFrameStartTransition,
                            middleFrameTransition, 10f, getCanvasTransition()!!.width / 2f,
                            EasingInterpolator(Ease.LINEAR)
                        )

                    val k =
                        objData.setValue(
                            getBitmapFirst()!!, x, noise
                        )
                    // The undistorted second bitmap is drawn first with alpha 255 minus alpha, so
                    // it fades in underneath. Both bitmaps are drawn through getMatrix().
                    getPaint().setAlpha(255-alpha)
                    getCanvasTransition()!!.drawBitmap(
                        getBitmapSecond()!!,
                        getMatrix(),getPaint()
                    )
                    // The distorted first bitmap is drawn on top with the falling alpha, so it
                    // fades out over the second.
                    getPaint().setAlpha(alpha)
                    getCanvasTransition()!!.drawBitmap(k, getMatrix(),getPaint())
                } else {

                    // In the second half the noise starts again at 1 and rises to 2.5 by the end
                    // frame.
                    val noise =
                        BaseCalculatorAnimation.getValueByRangeFrame(
                            getIndexFrame(), middleFrameTransition,
                            indexFrameEndTransition, 1f, 2.5f, EasingInterpolator(Ease.LINEAR)
                        )
                    val x =
                        BaseCalculatorAnimation.getValueByRangeFrame(
                            getIndexFrame(), middleFrameTransition,
                            indexFrameEndTransition, (getCanvasTransition()!!.width / 2f), 10f,
                            EasingInterpolator(Ease.LINEAR)
                        )

                    val k =
                        objData.setValue(
                            getBitmapSecond()!!, x, noise
                        )
                    // The layers swap here: the distorted second bitmap goes underneath with 255
                    // minus alpha.
                    getPaint().setAlpha(255-alpha)
                    getCanvasTransition()!!.drawBitmap(k, getMatrix(),getPaint())
                    // The undistorted first bitmap is drawn on top with the falling alpha. The
                    // shared paint keeps this alpha after the method returns.
                    getPaint().setAlpha(alpha)
                    getCanvasTransition()!!.drawBitmap(
                        getBitmapFirst()!!,
                        getMatrix(),getPaint()
                    )
                }

            }
            TypeTransitionGlitch.GLITCH11 -> {
                getCanvasTransition()?.drawColor(Color.BLACK)
                val paint = AppUtil.getPaintDefault()
                if (getBitmapFirst() == null || getBitmapSecond() == null) return
                if (!getHashMapObjectData().containsKey(idItemPhoto)) return
                val objData = getHashMapObjectData()[idItemPhoto] as Glitch11
                val indexFrameStartTransition =
                    getIndexFrameStartTransition()
                val indexFrameEndTransition =
                    getIndexFrameEndTransition()
                val middleFrameTransition =
                    (indexFrameStartTransition + getTotalFrameForTransition() / 2)
                if (getIndexFrame() >= indexFrameStartTransition && getIndexFrame() <= middleFrameTransition) {
                    // This noise value falls from the full canvas height at the start to 10 at the
                    // midpoint.
                    val noise =
                        BaseCalculatorAnimation.getValueByRangeFrame(
                            getIndexFrame(), indexFrameStartTransition,
                            middleFrameTransition, getCanvasTransition()!!.height.toFloat(), 10f,
                            EasingInterpolator(Ease.LINEAR)
                        )
                    // Glitch11's setValue takes only the bitmap and this single value, and the
                    // result is drawn at the origin.
                    val k = objData.setValue(
                        getBitmapFirst()!!, noise
                    )
                    getCanvasTransition()!!.drawBitmap(
                        k,
                        0f, 0f, paint
                    )
                } else {
                    // The second half reverses the ramp, running from 10 back up to the canvas
                    // height on the second bitmap.
                    val noise =
                        BaseCalculatorAnimation.getValueByRangeFrame(
                            getIndexFrame(), middleFrameTransition,
                            indexFrameEndTransition, 10f, getCanvasTransition()!!.height.toFloat(),
                            EasingInterpolator(Ease.LINEAR)
                        )
                    val k = objData.setValue(
                        getBitmapSecond()!!, noise
                    )
                    getCanvasTransition()!!.drawBitmap(
                        k,
                        0f, 0f, paint
                    )
                }
            }
            else -> return
        }
    }
}
