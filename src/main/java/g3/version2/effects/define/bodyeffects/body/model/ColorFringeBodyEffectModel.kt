/*
 * Holds slider state for a color-fringe effect: speed within min..max and adjust within
 * minAdjust..maxAdjust, plus an optional filter model.
 */
package g3.version2.effects.define.bodyeffects.body.model

import g3.version2.effects.common.AdjustFilterEffectModel

class ColorFringeBodyEffectModel {
    var adjudtFilterEffectModel: AdjustFilterEffectModel? = null
    val defaultSpeed = 5.0f
    var defaultMinAjust: Float = 0f
        private set
    var defaultMinSpeed: Float = 0f
        private set
    var minAdjust: Float = 0f
        private set
    val min = 1f
    val max = 10f
    var speedCurrent = 5f
    /**
     * Midpoint of 0 to 255: 255 / 2 = 127.5.
     */
    val defaultAdjust = 127.5f
    val maxAdjust = 255f
    var adjustCurrent = 127.5f
}
