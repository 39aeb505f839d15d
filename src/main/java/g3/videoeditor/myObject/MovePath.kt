/*
 * Moves and scales a Matrix along the path held in a ValueMovePath, one precomputed point per
 * frame. init samples the path into listPointF and remaps the samples through the easing curve.
 * Each update writes scale plus translation for the current point into the shared matrix and
 * advances indexFrame by elapsed game time. At the end of the list the loop setting finishes,
 * replays, or replays reversed, and finish pins the matrix to the end point. The OnMovePath
 * callbacks run inside these synchronized calls.
 */
package g3.videoeditor.myObject

import android.graphics.Matrix
import android.graphics.PathMeasure
import android.graphics.PointF
import android.util.Log
import g3.videoeditor.customView.GameThread
import g3.videoeditor.ease.EasingInterpolator
import g3.videoeditor.AppConfig

class MovePath {
    private val tag = "MovePath"

    @Volatile
    private var valueMovePath = ValueMovePath()
    private var countDeltaTime = 0f
    /**
     * Flips on each list reversal; finish reads it to pick the path's start as the end point.
     */
    private var isListReversed = false

    private fun finish() {
        valueMovePath.isFinish = true
        valueMovePath.matrix!!.setScale(valueMovePath.scale, valueMovePath.scale)
        // After a reversed pass the path's start, now the list's last point, is where it ends.
        val end = if (isListReversed) valueMovePath.listPointF.lastOrNull() ?: valueMovePath.endPointF
            else valueMovePath.endPointF
        valueMovePath.matrix!!
            .postTranslate(end.x, end.y)
        valueMovePath.onMovePath.OnFinish(this)
    }

    /**
     * Samples at even arc-length steps of length * FPS_TIME / timeMove, with at most timeMove
     * points. The loop stops before d reaches length, so the exact end is never sampled and finish
     * uses endPointF instead.
     */
    @Synchronized
    private fun getAllListPoint() {
        val pathMeasure = PathMeasure(valueMovePath.path, false)
        val length = pathMeasure.length


        val distance = length / valueMovePath.timeMove
        var count = 0

        // tim point
        val coordinates = FloatArray(2)

        var d = 0f
        valueMovePath.listPointF.clear()
        while (d < length && count < valueMovePath.timeMove) {
            val pointIndex = d
            pathMeasure.getPosTan(pointIndex, coordinates, null)
            count++
            d += distance * AppConfig.FPS_TIME
            valueMovePath.listPointF.add(PointF(coordinates[0], coordinates[1]))
            Log.d(tag, "getAllListPoint")

        }

        // Each point is replaced by the sample at its eased position; with a linear ease every point
        // keeps its own sample.
        val points = valueMovePath.listPointF.toList()
        for (i in 0 until valueMovePath.listPointF.size) {
            val a = valueMovePath.listPointF.size
            // Example: with 10 points and a curve that maps 0.5 to 0.8, point 5 takes sample 8;
            // the clamp turns a result of 10 into index 9.
            val e = a * 1f * valueMovePath.easingInterpolator!!.getInterpolation(i.toFloat() / a)
            val p = points[Math.round(e).coerceIn(0, a - 1)]
            valueMovePath.listPointF[i] = PointF(
                p.x,
                p.y
            )
        }

        countDeltaTime = 0f
        isListReversed = false
        valueMovePath.isFinish = false
    }

    @Synchronized
    fun init(valueMovePath: ValueMovePath) {
        this.valueMovePath = valueMovePath
        // Stays finished until sampling completes, so if getAllListPoint throws, update keeps
        // returning early.
        valueMovePath.isFinish = true
        this.valueMovePath.easingInterpolator = EasingInterpolator(this.valueMovePath.ease)
        getAllListPoint()
    }

    @Synchronized
    fun update() {
        if (valueMovePath!!.isFinish) return

        if (valueMovePath!!.isStartUpdate == false) {
            valueMovePath!!.isStartUpdate = true
            valueMovePath.onMovePath.OnStart(this)
        }
        if (valueMovePath.indexFrame < valueMovePath.listPointF!!.size) {
            val pointF = valueMovePath!!.listPointF!![valueMovePath.indexFrame]
            valueMovePath.matrix!!.setScale(valueMovePath.scale, valueMovePath.scale)
            valueMovePath.matrix!!.postTranslate(pointF.x, pointF.y)
        }

        countDeltaTime += GameThread.deltaTime.toFloat()
        // Example in FPS_TIME units: a frame time of 2.5 skips two points and leaves 0.5, and the
        // increment below adds one more, so three points are passed.
        while (countDeltaTime > AppConfig.FPS_TIME) {
            valueMovePath.indexFrame++
            countDeltaTime -= AppConfig.FPS_TIME
        }

        valueMovePath.indexFrame++

        if (valueMovePath.indexFrame >= valueMovePath.listPointF!!.size) {
            // loop n plays n + 1 passes, finishing when indexLoop reaches n + 1; OnFinishLoop
            // first fires at the end of the second pass.
            if (valueMovePath!!.loop == 0) {
                finish()
                return
            } else if (valueMovePath!!.loop == -1) {
                if (valueMovePath!!.isReverse) {
                    valueMovePath!!.listPointF!!.reverse()
                    isListReversed = !isListReversed
                }
                valueMovePath.indexFrame = 0
                // Returning here skips OnUpdate on the wrap frame of an endless loop.
                return
            } else {
                valueMovePath.indexLoop++
                if (valueMovePath.indexLoop > valueMovePath.loop) {
                    finish()
                    return
                } else {
                    val countLoop = valueMovePath.indexLoop - 1
                    if (countLoop > 0) {
                        valueMovePath.onMovePath.OnFinishLoop(this, countLoop)
                    }

                    if (valueMovePath!!.isReverse) {
                        valueMovePath!!.listPointF!!.reverse()
                        isListReversed = !isListReversed
                    }
                    valueMovePath.indexFrame = 0
                }
            }
        }
        valueMovePath.onMovePath.OnUpdate(this)

    }

}
