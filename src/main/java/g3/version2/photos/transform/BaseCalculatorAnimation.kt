/*
 * Computes the value an animated photo property (alpha, rotation, skew, scale, position) has at a
 * given frame. Most methods turn the frame into an eased fraction of the range, scale it by the
 * length of a Path, and read the point at that distance with PathMeasure.getPosTan. Scalar values
 * travel along a diagonal segment from (start, start) to (end, end), so the point's x coordinate
 * is the value. alpha, skew and the five-argument scale interpolate linearly without easing. The
 * companion offers the path approach as static helpers taking a frame count or start and end
 * frames, and nothing is stored between calls.
 */
package g3.version2.photos.transform

import android.graphics.Bitmap
import android.graphics.Canvas
import android.graphics.Path
import android.graphics.PathMeasure
import android.graphics.PointF

import g3.videoeditor.ease.Ease
import g3.videoeditor.ease.EasingInterpolator

open class BaseCalculatorAnimation {
    /**
     * Linear step per frame, clamped to 0..255: from 0 to 255 over 10 frames starting at 0, frame
     * 4 gives 4 * 25.5 = 102, and frame 12 gives 306, clamped to 255.
     */
    fun alpha(indexFrame: Int, frameStart: Int, totalFrame: Int, startAlpha: Float, endAlpha: Float): Int {
        val quoc = (endAlpha - startAlpha) / totalFrame
        var k = (startAlpha + (indexFrame - frameStart) * quoc).toInt()
        k = when {
            k < 0 -> 0
            k > 255 -> 255
            else -> k
        }
        return k
    }

    fun rotate(indexFrame: Int, frameStart: Int, totalFrame: Int, path: Path, easingInterpolator: EasingInterpolator? = null): Float {
        val easingInterpolatorTmp = easingInterpolator ?: EasingInterpolator(Ease.LINEAR)
        val pathMeasure = PathMeasure(path, false)
        // square * totalFrame gives back the path length, so distance is the eased fraction times
        // the length. getPosTan pins it to 0..length, so frames outside the range or an
        // overshooting ease stop at an end of the path.
        val square = pathMeasure.length / totalFrame
        val distance: Float = easingInterpolatorTmp.getInterpolation((indexFrame - frameStart) / totalFrame.toFloat()) * totalFrame * square

        // An empty or zero-length path leaves this untouched, so the result is then 0.
        val point = floatArrayOf(0f, 0f)

        pathMeasure.getPosTan(distance, point, null)
        return point[0]
    }

    fun rotate(indexFrame: Int, frameStart: Int, totalFrame: Int, startRotate: Float, endRotate: Float, easingInterpolator: EasingInterpolator? = null): Float {
        val easingInterpolatorTmp = easingInterpolator ?: EasingInterpolator(Ease.LINEAR)
        val path = Path()
        // On the diagonal, x grows in step with distance: for 0 to 90 at fraction 0.5, distance is
        // 0.5 * 127.28 = 63.64, giving the point (45, 45) and the result 45.
        path.moveTo(startRotate, startRotate)
        path.lineTo(endRotate, endRotate)

        val pathMeasure = PathMeasure(path, false)
        val square: Float = pathMeasure.length / totalFrame
        val distance: Float = easingInterpolatorTmp.getInterpolation((indexFrame - frameStart) / totalFrame.toFloat()) * totalFrame * square

        // Seeded with the start value, so when start equals end the zero-length path leaves the
        // point unchanged and startRotate is returned.
        val point = floatArrayOf(startRotate, startRotate)

        pathMeasure.getPosTan(distance, point, null)
        return point[0]
    }

    /**
     * Unclamped and without easing, frames past the range keep going: 0 to 10 over 10 frames gives
     * 15 at frame 15.
     */
    fun skew(indexFrame: Int, frameStart: Int, totalFrame: Int, startSkew: Float, endSkew: Float): Float {
        val quoc = (endSkew - startSkew) / totalFrame
        return startSkew + (indexFrame - frameStart) * quoc
    }

    /**
     * A five-argument call resolves to this overload rather than the eased one below, because
     * Kotlin prefers the candidate needing no default arguments; like skew, it is not clamped.
     */
    fun scale(indexFrame: Int, frameStart: Int, totalFrame: Int, startScale: Float, endScale: Float): Float {
        val quoc = (endScale - startScale) / totalFrame
        return startScale + (indexFrame - frameStart) * quoc
    }

    fun scale(indexFrame: Int, frameStart: Int, totalFrame: Int, startScale: Float, endScale: Float, easingInterpolator: EasingInterpolator? = null): Float {
        val easingInterpolatorTmp = easingInterpolator ?: EasingInterpolator(Ease.LINEAR)

        val path = Path()
        path.moveTo(startScale, startScale)
        path.lineTo(endScale, endScale)

        val pathMeasure = PathMeasure(path, false)
        val square: Float = pathMeasure.length / totalFrame
        val distance = easingInterpolatorTmp.getInterpolation((indexFrame - frameStart) / totalFrame.toFloat()) * totalFrame * square

        val point = floatArrayOf(startScale, startScale)

        pathMeasure.getPosTan(distance, point, null)
        return point[0]//tóa độ x
    }

    /**
     * The point is seeded with pointStart, so equal start and end points return pointStart.
     */
    fun move(indexFrame: Int, frameStart: Int, totalFrame: Int, pointStart: PointF, pointEnd: PointF, easingInterpolator: EasingInterpolator? = null): PointF {
        val easingInterpolatorTmp = easingInterpolator ?: EasingInterpolator(Ease.LINEAR)

        val path = Path()
        path.moveTo(pointStart.x, pointStart.y)
        path.lineTo(pointEnd.x, pointEnd.y)

        val pathMeasure = PathMeasure(path, false)
        val square = pathMeasure.length / totalFrame
        val distance: Float = easingInterpolatorTmp.getInterpolation((indexFrame - frameStart) / totalFrame.toFloat()) * totalFrame * square

        val point = floatArrayOf(pointStart.x, pointStart.y)

        pathMeasure.getPosTan(distance, point, null)
        return PointF(point[0], point[1])
    }

    fun move(indexFrame: Int, frameStart: Int, totalFrame: Int, path: Path, easingInterpolator: EasingInterpolator? = null): PointF {
        val easingInterpolatorTmp = easingInterpolator ?: EasingInterpolator(Ease.LINEAR)

        val pathMeasure = PathMeasure(path, false)
        val square = pathMeasure.length / totalFrame
        val distance: Float = easingInterpolatorTmp.getInterpolation((indexFrame - frameStart) / totalFrame.toFloat()) * totalFrame * square

        val point = floatArrayOf(0f, 0f)

        pathMeasure.getPosTan(distance, point, null)
        return PointF(point[0], point[1])
    }

    /**
     * Top-left offset that centres the bitmap on the canvas: a 1080 x 1920 canvas and a 500 x 500
     * bitmap give (290, 710).
     */
    fun moveNone(bitmap: Bitmap, canvas: Canvas): PointF {
        val x = ((canvas.width / 2.0f) - bitmap.width / 2.0f)
        val y = ((canvas.height / 2.0f) - bitmap.height / 2.0f)
        return PointF(x, y)
    }

    companion object {
        /**
         * Same as getValue but with fractional start and length, so the range can begin between
         * frames; getValueByRangeFrameFloat uses it.
         */
        private fun getValueFloat(indexFrame: Int, frameStart: Float, totalFrame: Float, path: Path, easingInterpolatorParam: EasingInterpolator? = null): PointF {
            val easingInterpolator = easingInterpolatorParam ?: EasingInterpolator(Ease.LINEAR)

            val pathMeasure = PathMeasure(path, false)
            val square = pathMeasure.length / totalFrame
            val distance: Float = easingInterpolator.getInterpolation((indexFrame - frameStart) / totalFrame) * totalFrame * square

            val point = floatArrayOf(0f, 0f)
            pathMeasure.getPosTan(distance, point, null)

            return PointF(point[0], point[1])
        }

        fun getValue(indexFrame: Int, frameStart: Int, totalFrame: Int, valueStart: Float, valueEnd: Float, easingInterpolatorParam: EasingInterpolator? = null): Float {
            // Needed because getValue seeds its point with (0,0): a zero-length path would leave
            // it there and return 0 instead of valueStart.
            if (valueStart == valueEnd) return valueStart
            val path = Path()
            path.moveTo(valueStart, valueStart)
            path.lineTo(valueEnd, valueEnd)
            return getValue(indexFrame, frameStart, totalFrame, path, easingInterpolatorParam).x
        }

        fun getValue(indexFrame: Int, frameStart: Int, totalFrame: Int, path: Path, easingInterpolatorParam: EasingInterpolator? = null): PointF {
            val easingInterpolator = easingInterpolatorParam ?: EasingInterpolator(Ease.LINEAR)

            val pathMeasure = PathMeasure(path, false)
            val square = pathMeasure.length / totalFrame
            val distance = easingInterpolator.getInterpolation((indexFrame - frameStart) / totalFrame.toFloat()) * totalFrame * square

            val point = floatArrayOf(0f, 0f)
            pathMeasure.getPosTan(distance, point, null)

            return PointF(point[0], point[1])
        }

        /**
         * Takes an end frame instead of a length: for frames 10 to 30 and values 0 to 100 with a
         * linear ease, frame 20 gives fraction 0.5 and the value 50.
         */
        fun getValueByRangeFrame(indexFrame: Int, frameStart: Int, endFrame: Int, valueStart: Float, valueEnd: Float, easingInterpolatorParam: EasingInterpolator? = null): Float {
            if (valueStart == valueEnd) return valueStart
            val path = Path()
            path.moveTo(valueStart, valueStart)
            path.lineTo(valueEnd, valueEnd)
            return getValue(indexFrame, frameStart, endFrame - frameStart, path, easingInterpolatorParam).x
        }

        /**
         * The offset from a float frameStart can be fractional: with start 10.5 and end 20.5,
         * frame 15 gives fraction 0.45.
         */
        fun getValueByRangeFrameFloat(indexFrame: Int, frameStart: Float, endFrame: Float, valueStart: Float, valueEnd: Float, easingInterpolatorParam: EasingInterpolator? = null): Float {
            if (valueStart == valueEnd) return valueStart
            val path = Path()
            path.moveTo(valueStart, valueStart)
            path.lineTo(valueEnd, valueEnd)
            return getValueFloat(indexFrame, frameStart, endFrame - frameStart, path, easingInterpolatorParam).x
        }

        fun getValueByRangeFrame(indexFrame: Int, frameStart: Int, endFrame: Int, path: Path, easingInterpolatorParam: EasingInterpolator? = null): PointF {
            return getValue(indexFrame, frameStart, endFrame - frameStart, path, easingInterpolatorParam)
        }

    }
}
