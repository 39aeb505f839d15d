/*
 * Stores a touch Y range and a speed range. Setting either maximum recomputes its default: touch Y
 * becomes a third and speed becomes a quarter.
 */
package g3.version2.effects.define.videoeffects.glitch.model

import g3.version2.effects.define.videoeffects.glitch.GlitchUtils

class GlitchLensFilterModel {

    var maxTouchY = GlitchUtils.MAX_DEFAULT
        set(value) {
            field = value
            defaultTouchY = field / 3
        }
    var minTouchY = 10f

    var defaultTouchY = maxTouchY / 3

    var touchCurrent = defaultTouchY
    var defaultMinSpeed = 15f
    var min = 1f
    /**
     * Assigning this sets defaultSpeed to a quarter of it (for example, 60 gives 15), but
     * speedCurrent keeps its value.
     */
    var max = 60f
        set(value) {
            field = value
            defaultSpeed = value / 4
        }
    var defaultSpeed = 60f / 4

    var speedCurrent = defaultSpeed
}
