/*
 * getInterpolation widens the input to Double and lets getValue pick the formula for ease.
 * bounceOut holds the piecewise bounce curve. The exponential and elastic curves check the end
 * points first, because their formulas do not give exactly 0 and 1 there.
 */
package g3.videoeditor.ease

import android.view.animation.Interpolator
import kotlin.math.PI
import kotlin.math.pow
import kotlin.math.sin
import kotlin.math.sqrt

/** Maps the elapsed fraction t in [0, 1] to the eased progress of [ease]. */
class EasingInterpolator(val ease: Ease) : Interpolator {

    override fun getInterpolation(input: Float): Float = getValue(input.toDouble()).toFloat()

    private fun getValue(t: Double): Double = when (ease) {
        Ease.LINEAR -> t
        Ease.QUAD_IN -> t * t
        Ease.QUAD_OUT -> 1 - (1 - t) * (1 - t)
        // This curve is symmetric around the middle. For example, t 0.25 gives 2*0.0625 = 0.125,
        // and t 0.75 gives 1 - 0.5²/2 = 0.875.
        Ease.QUAD_IN_OUT -> if (t < 0.5) 2 * t * t else 1 - (-2 * t + 2).pow(2) / 2
        Ease.CUBIC_IN -> t * t * t
        Ease.CUBIC_OUT -> 1 - (1 - t).pow(3)
        Ease.QUART_IN -> t.pow(4)
        Ease.QUART_OUT -> 1 - (1 - t).pow(4)
        Ease.QUINT_IN -> t.pow(5)
        Ease.QUINT_OUT -> 1 - (1 - t).pow(5)
        Ease.SINE_OUT -> sin(t * PI / 2)
        Ease.CIRC_IN -> 1 - sqrt(1 - t * t)
        Ease.CIRC_OUT -> sqrt(1 - (t - 1) * (t - 1))
        Ease.CIRC_IN_OUT -> if (t < 0.5) (1 - sqrt(1 - (2 * t).pow(2))) / 2
        else (sqrt(1 - (-2 * t + 2).pow(2)) + 1) / 2
        // Without this check, t 0 would give 2^-10 ≈ 0.000977 instead of 0.
        Ease.EASE_IN_EXPO -> if (t <= 0.0) 0.0 else 2.0.pow(10 * t - 10)
        Ease.EASE_OUT_EXPO -> if (t >= 1.0) 1.0 else 1 - 2.0.pow(-10 * t)
        Ease.EASE_IN_OUT_EXPO -> when {
            t <= 0.0 -> 0.0
            t >= 1.0 -> 1.0
            t < 0.5 -> 2.0.pow(20 * t - 10) / 2
            else -> (2 - 2.0.pow(-20 * t + 10)) / 2
        }
        Ease.ELASTIC_IN_OUT -> {
            // c is about 1.396, so at t 0.5 the sine takes (10 - 11.125)*c = -π/2. That makes the
            // second branch give -1/2 + 1 = 0.5. Between the ends, the result swings below 0 and
            // above 1.
            val c = 2 * PI / 4.5
            when {
                t <= 0.0 -> 0.0
                t >= 1.0 -> 1.0
                t < 0.5 -> -(2.0.pow(20 * t - 10) * sin((20 * t - 11.125) * c)) / 2
                else -> 2.0.pow(-20 * t + 10) * sin((20 * t - 11.125) * c) / 2 + 1
            }
        }
        Ease.BOUNCE_OUT -> bounceOut(t)
    }

    private fun bounceOut(t: Double): Double {
        val n = 7.5625
        val d = 2.75
        return when {
            // Each parabola piece ends back at 1. For example, at t = 1/d the value is
            // 7.5625/7.5625 = 1, and at t 1 the last piece gives 7.5625*(1 - 2.625/2.75)² +
            // 0.984375 = 1.
            t < 1 / d -> n * t * t
            t < 2 / d -> { val x = t - 1.5 / d; n * x * x + 0.75 }
            t < 2.5 / d -> { val x = t - 2.25 / d; n * x * x + 0.9375 }
            else -> { val x = t - 2.625 / d; n * x * x + 0.984375 }
        }
    }
}
