package g3.videoeditor.myObject

import android.graphics.Matrix
import android.graphics.Path
import android.graphics.PointF
import g3.videoeditor.ease.Ease
import g3.videoeditor.ease.EasingInterpolator

/**
 * The state of one move along a path, which MovePath plays: the path and its duration (ms), the
 * easing, the loops, the matrix it moves, and the sampled points with the playing position.
 */
class ValueMovePath {
    var path: Path = Path()

    /**
     * Duration of one pass along the path, in milliseconds.
     */
    var timeMove = 1000f
    var ease: Ease = Ease.LINEAR
    var easingInterpolator: EasingInterpolator? = null

    /**
     * 0 plays once, -1 repeats forever, a positive value is the number of extra passes.
     */
    var loop = 0
    var indexLoop = 0
    var isReverse = false

    var scale = 1f
    var matrix: Matrix? = Matrix()
    var endPointF = PointF()
    var onMovePath = OnMovePath()

    val listPointF = ArrayList<PointF>()
    var indexFrame = 0
    var isStartUpdate = false
    var isFinish = true
}
