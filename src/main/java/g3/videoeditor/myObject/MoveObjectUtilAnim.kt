/*
 * Precomputes one point per frame along a Path, spaced by an easing curve, and hands them out one
 * per getValue call as frame time accumulates. init must run first: it stores the settings, builds
 * the EasingInterpolator and fills the point list through calculate. At the end of the list,
 * playback stops, repeats a set number of times or repeats forever. Each pass can optionally
 * reverse direction, and loop ends and finishing are reported through OnMoveObjectUtilAnim.
 */
package g3.videoeditor.myObject

import android.graphics.Path
import android.graphics.PathMeasure
import android.graphics.PointF

import g3.videoeditor.ease.Ease
import g3.videoeditor.ease.EasingInterpolator
import g3.videoeditor.myinterface.OnMoveObjectUtilAnim

import kotlin.math.roundToInt
import g3.videoeditor.AppConfig

// Duration of one frame.
private const val timeExpected = AppConfig.FPS_TIME

class MoveObjectUtilAnim {
    private var time: Float = 0f
    var indexFrame = 0
    var loop: Int = 0
    var pointStart = PointF(0f, 0f)
    var list: ArrayList<PointF> = ArrayList()
    var pointEnd = PointF(0f, 0f)
    var isReverse = false
    private var isListReversed = false

    private var ease = Ease.LINEAR
    private var easingInterpolator: EasingInterpolator? = null
    var onObjectUtilAnim: OnMoveObjectUtilAnim? = null
    var indexLoop = 0
    var deltaTime = 0.0f
    var isFinish = false
    var path = Path()
    var totalFrame = 0


    private fun calculate() {
        val pathMeasure = PathMeasure(path, false)
        val length = pathMeasure.length
        if (length == 0f) {
            return
        }
        var currentTime = length
        // Distance covered per frame
        val time = currentTime / this.time * timeExpected
        var distance = 0f
        val points = FloatArray(2)
        totalFrame = (currentTime / time).roundToInt()

        list.clear()
        isListReversed = false

        for (i in 0 until totalFrame) {
            val oldDT =
                easingInterpolator!!.getInterpolation(i / totalFrame.toFloat()) * totalFrame * time
            val newDT =
                easingInterpolator!!.getInterpolation((i + 1) / totalFrame.toFloat()) * totalFrame * time

                // Each step is the length times the eased progress gained in this frame, so with a
                // linear curve the points fall at 0, 20, …, 180. Because the position is sampled
                // before the step is added, the path's end point itself is never stored.
                val deltaDt = newDT - oldDT

            pathMeasure.getPosTan(distance, points, null)
            distance += deltaDt

            list.add(PointF(points[0], points[1]))
        }

    }


    fun getValue(delta: Float): PointF {
        if (isFinish) {
            return finalPoint()
        }


        // Delta is added after a point is returned, so it affects the next call. A delta of 2.5
        // frame durations makes that next call skip two frames, and each call that returns a point
        // advances at least one frame.
        while (deltaTime > timeExpected) {
            this.indexFrame++
            deltaTime -= timeExpected
        }
        if (indexFrame <= 0) {
            indexFrame = 0
        }
        if (indexFrame >= list.size) {
            if (loop == 0 || list.isEmpty()) {
                finished()
                return finalPoint()
            }
            if (loop == -1) {
                indexFrame = 0
                if (isReverse) {
                    list.reverse()
                    isListReversed = !isListReversed
                }

            } else {
                indexLoop += 1
                // With loop 2 the list plays three times before finishing, and OnFinishLoop fires
                // only from the second wrap on.
                if (indexLoop > loop) {
                    finished()
                    return finalPoint()
                }
                if (indexLoop - 1 > 0) {
                    onObjectUtilAnim?.OnFinishLoop(this)
                }
                indexFrame = 0
                if (isReverse) {
                    list.reverse()
                    isListReversed = !isListReversed
                }

            }

        }
        val point = list[this.indexFrame]
        this.indexFrame += 1

        deltaTime += delta
        return PointF(point.x, point.y)
    }

    fun finished() {
        isFinish = true
        onObjectUtilAnim?.OnFinished(this)
    }

    /**
     * After an odd number of reversals, playback ends at the start point.
     */
    private fun finalPoint(): PointF = if (isListReversed) pointStart else pointEnd

    fun reStart() {
        indexLoop = 0
        indexFrame = 0
        deltaTime = 0f
        isFinish = false
    }


    fun init(
        pointStart: PointF,
        pointEnd: PointF,
        path: Path,
        time: Float,
        ease: Ease,
        isReverse: Boolean,
        loop: Int,
        onObjectUtilAnim: OnMoveObjectUtilAnim?,
    ) {
        this.pointStart = pointStart
        this.pointEnd = pointEnd
        this.path = path
        this.time = time
        this.ease = ease
        this.isReverse = isReverse
        this.loop = loop
        this.onObjectUtilAnim = onObjectUtilAnim

        easingInterpolator = EasingInterpolator(ease)

        indexFrame = 0
        calculate()
    }
}
