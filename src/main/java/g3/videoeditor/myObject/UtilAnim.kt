/*
 * Precomputes, for each frame, how far an eased value still lies from valueEnd; ObjectUtilAnim
 * subtracts each entry from valueEnd.
 */
package g3.videoeditor.myObject

import g3.videoeditor.ease.Ease
import g3.videoeditor.ease.EasingInterpolator
import g3.videoeditor.AppConfig

class UtilAnim {
    var valueStart = 0f
    var valueEnd = 0f
    private var time = 0f
    var totalFrame = 0f
    private var ease: Ease = Ease.LINEAR

    var list: ArrayList<Float> = ArrayList()

    private var easingInterpolator: EasingInterpolator? = null

    private fun calculate() {
        val distance = valueEnd - valueStart
        val step = distance / time * AppConfig.FPS_TIME
        // totalFrame works out to time / FPS_TIME. Equal start and end give 0 / 0 (NaN), and a
        // zero time gives 0, so in either case toInt yields an empty list.
        totalFrame = distance / step
        list.clear()
        val a = totalFrame.toInt()
        for (i in 0 until a) {
            val c = a * 1f * easingInterpolator!!.getInterpolation(i.toFloat() / a)
            list.add((a - c) * step)
        }
    }

    fun init(alphaStart: Float, alphaEnd: Float, time: Float, ease: Ease) {
        this.valueStart = alphaStart
        this.valueEnd = alphaEnd
        this.time = time
        this.ease = ease
        list.clear()
        easingInterpolator = EasingInterpolator(ease)
        calculate()
    }
}
