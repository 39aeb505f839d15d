/*
 * Moves a point from pointStart to pointEnd over timeMove by writing the eased position into a
 * Matrix and notifying an OnAnimationFX listener. The caller calls move once per frame. The first
 * call precomputes per-frame offset tables, and every call then advances indexFrame by one.
 * Callbacks run in this order: onStartAnimation once, then onUpdateAnimation and
 * onUpdatePxPyAnimation every frame, then onFinishAnimation once.
 */
package g3.videoeditor.util

import android.graphics.Matrix
import android.graphics.PointF
import android.util.Log

import g3.videoeditor.ease.Ease
import g3.videoeditor.ease.EasingInterpolator
import g3.videoeditor.myinterface.OnAnimationFX

import java.util.ArrayList

import kotlin.math.roundToInt

open class UtilAnimationFX {

    var indexFrame: Int = 0
    private var totalSizeX: Int = 0
    private var totalSizeY: Int = 0
    var isInit: Boolean = false
    var timeMove = 0f
    var SPEED_X = 0f
    var SPEED_Y = 0f
    var DISTANCE_X = 0f
    var DISTANCE_Y = 0f
    var pX = 0f
    var pY = 0f
    var pointStart: PointF = PointF(0f, 0f)
    var pointEnd: PointF = PointF(0f, 0f)
    private var easingInterpolator: EasingInterpolator? = null
    private val listSpeedX: ArrayList<PointF> = ArrayList()
    private val listSpeedY: ArrayList<PointF> = ArrayList()
    var matrix: Matrix? = null
    var onAnimationFX: OnAnimationFX? = null
    var isFinish = false
    var timeStartAAA = System.currentTimeMillis()
    var timeMax = 0f
    var timeMin = 0f
    /**
     * Records the elapsed time in timeMax, resets indexFrame and sets isFinish, so later move
     * calls stop stepping.
     */
    private fun finish() {
        if (!isFinish) {
            val atime = (System.currentTimeMillis() - timeStartAAA).toFloat()
            if (timeMin > atime) {
                timeMin = atime
            }
            if (atime > timeMax) {
                timeMax = atime
            }
            Log.d("GIOI", "==================")
            Log.d("GIOI", "finish time finish = " + (System.currentTimeMillis() - timeStartAAA))
            Log.d("GIOI", "finish time timeMin = $timeMin")
            Log.d("GIOI", "finish  time timeMax = $timeMax")
            Log.d("GIOI", "finish time move = $timeMove")
            Log.d("GIOI", "finish SPEED_X = $SPEED_X")
            Log.d("GIOI", "finish pX = $pX")
            Log.d("GIOI", "finish countF = $indexFrame")
            indexFrame = 0
            isFinish = true
            onAnimationFX!!.onFinishAnimation(this)
        }
    }

    private fun onUpdate() {
        onAnimationFX!!.onUpdateAnimation(this)
        // This local flag shadows the field and only marks the current frame as the last one.
        var isFinish = false
        if (listSpeedX.size > 0) {
            // Past the last table entry, the point snaps exactly to pointEnd, which drops any
            // rounding left in the table.
            if (indexFrame >= listSpeedX.size) {
                isFinish = true
                pX = pointEnd.x
                pY = pointEnd.y
            } else {
                pX = pointStart.x + listSpeedX[indexFrame].y
            }
        }
        if (listSpeedY.size > 0) {
            if (indexFrame >= listSpeedY.size) {
                isFinish = true
                pX = pointEnd.x
                pY = pointEnd.y
            } else {
                pY = pointStart.y + listSpeedY[indexFrame].y
            }
        }
        if (listSpeedX.isEmpty() && listSpeedY.isEmpty()) isFinish = true
        // Translates the matrix by the whole current position, not by the step taken since the
        // last frame.
        matrix!!.postTranslate(pX, pY)
        onAnimationFX!!.onUpdatePxPyAnimation(this)
        if (isFinish) finish()
        indexFrame++
    }

    fun reStart() {
        isInit = false
        isFinish = false
        indexFrame = 0
        timeStartAAA = System.currentTimeMillis()
    }

    /**
     * The arguments are read only on the first call after construction or reStart. After that,
     * each call just advances one frame.
     */
    @JvmOverloads
    fun move(pointStart: PointF, pointEnd: PointF, timeMove: Float, matrix: Matrix, ease: Ease = Ease.LINEAR, onAnimationFX: OnAnimationFX) {
        if (!isInit) {
            timeStartAAA = System.currentTimeMillis()
            isInit = true
            this.pointStart = pointStart
            this.pointEnd = pointEnd
            this.matrix = matrix
            this.timeMove = timeMove
            this.onAnimationFX = onAnimationFX
            easingInterpolator = EasingInterpolator(ease)
            DISTANCE_X = pointEnd.x - pointStart.x
            DISTANCE_Y = pointEnd.y - pointStart.y
            // Gives the distance per frame, taking timeMove in ms at 30 frames per second: 300 px
            // over 1000 gives 10 px per frame.
            SPEED_X = DISTANCE_X / timeMove * (1000 * 1.0f / 30)
            SPEED_Y = DISTANCE_Y / timeMove * (1000 * 1.0f / 30)
            listSpeedX.clear()
            if (DISTANCE_X != 0f) {
                totalSizeX = (DISTANCE_X / SPEED_X).roundToInt()
                var i = 0
                while (i < totalSizeX) {
                    val speedX = PointF()
                    speedX.x = i * SPEED_X
                    // Reduces to the eased fraction times the distance: with 30 frames of 10 px
                    // and linear easing, frame 15 gives 300 − (30 − 15) × 10 = 150.
                    speedX.y = DISTANCE_X - (totalSizeX - easingInterpolator!!.getInterpolation(i * 1F / totalSizeX) * totalSizeX) * SPEED_X
                    listSpeedX.add(speedX)
                    i++
                }
            }
            listSpeedY.clear()
            if (DISTANCE_Y != 0f) {
                // An axis with no distance gets an empty table, so it stays at its start value.
                totalSizeY = (DISTANCE_Y / SPEED_Y).roundToInt()
                var i = 0
                while (i < totalSizeY) {
                    val speedY = PointF()
                    speedY.x = i * SPEED_Y
                    speedY.y = DISTANCE_Y - (totalSizeY - easingInterpolator!!.getInterpolation(i * 1F / totalSizeY) * totalSizeY) * SPEED_Y
                    listSpeedY.add(speedY)
                    i++
                }
            }
            Log.d("GIOI", "+++++++++++++++++")
            Log.d("GIOI", "DISTANCE_X  = $DISTANCE_X")
            Log.d("GIOI", "DISTANCE_Y  = $DISTANCE_Y")
            Log.d("GIOI", "SPEED_X  = $SPEED_X")
            Log.d("GIOI", "SPEED_X  = $SPEED_Y")
            pX = pointStart.x
            pY = pointStart.y
            onAnimationFX.onStartAnimation(this)
        }
        if (!isFinish) {
            onUpdate()
        }
    }
}
