/*
 * Collects the settings of four animations for one object (movement along a path, scale, alpha and
 * rotation) and builds their animator instances from them. Callers assign each channel's duration,
 * start and end values, easing, loop count, reverse flag and listener first, then call init().
 * Values changed afterwards reach the animators only through another init() call.
 */
package g3.videoeditor.myObject

import android.graphics.Path
import android.graphics.PointF

import g3.videoeditor.ease.Ease
import g3.videoeditor.myinterface.ObjectUtilAnimListener
import g3.videoeditor.myinterface.OnMoveObjectUtilAnim

class GroupObjectUtilAnim {
    var timeScale: Float = 0.0f
    var timeMove: Float = 0.0f
    var timeRotate: Float = 0.0f
    var timeAlpha: Float = 0.0f

    var scaleStart = 0f
    var scaleEnd = 0f
    var scaleLoop = 0
    var scaleReverse = false


    var rotateEnd = 0f
    var rotateStart = 0f
    var rotateReverse = false
    var rotateLoop = 0


    var alphaEnd = 0f
    var alphaStart = 0f
    var alphaReverse = false
    var alphaLoop = 0

    var moveLoop = 0
    var moveReverse = false

    var moveOnObjectUtilAnim: OnMoveObjectUtilAnim? = null
    var rotateObjectUtilAnimListener: ObjectUtilAnimListener? = null
    var alphaObjectUtilAnimListener: ObjectUtilAnimListener? = null
    var scaleObjectUtilAnimListener: ObjectUtilAnimListener? = null

    var moveValue = MoveObjectUtilAnim()
    var scaleValue = ObjectUtilAnim()
    var alphaValue = ObjectUtilAnim()
    var rotateValue = ObjectUtilAnim()

    var scaleEase = Ease.LINEAR
    var moveStart = PointF(0f,0f)
    var moveEnd = PointF(0f,0f)
    /**
     * The move animator samples its positions from this path; moveStart and moveEnd are only what
     * it returns once finished.
     */
    var path: Path = Path()
    var moveEase = Ease.LINEAR
    var alphaEase = Ease.LINEAR
    var rotateEase = Ease.LINEAR


    fun init() {


        // New instances drop the frame index, loop count and finish state of any previous run.
        moveValue = MoveObjectUtilAnim()
        scaleValue = ObjectUtilAnim()
        alphaValue = ObjectUtilAnim()
        rotateValue = ObjectUtilAnim()

        moveValue.init(moveStart, moveEnd, path, timeMove, moveEase, moveReverse, moveLoop,
            moveOnObjectUtilAnim)
        scaleValue.init(scaleStart, scaleEnd, timeScale, scaleEase, scaleReverse, scaleLoop, 0f,
            scaleObjectUtilAnimListener)
        alphaValue.init(alphaStart, alphaEnd, timeAlpha, alphaEase, alphaReverse, alphaLoop, 0f,
            alphaObjectUtilAnimListener)
        rotateValue.init(rotateStart, rotateEnd, timeRotate, rotateEase, rotateReverse,
            rotateLoop,
            0f, rotateObjectUtilAnimListener)
    }
}
