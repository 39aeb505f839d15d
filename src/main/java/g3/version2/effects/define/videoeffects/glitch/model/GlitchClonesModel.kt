/*
 * Stores a touch X range and a speed range with defaults, and the current values copy those
 * defaults once at construction.
 */
package g3.version2.effects.define.videoeffects.glitch.model

import g3.version2.effects.define.videoeffects.glitch.GlitchUtils

class GlitchClonesModel {
    var minTouchX = 1f
    /**
     * Assigning this sets defaultTouchX to a sixth of it; for example, 60 gives 10.
     */
    var maxTouchX = GlitchUtils.MAX_DEFAULT
        set(value) {
            field = value
            defaultTouchX = value / 6
        }
    var defaultTouchX = maxTouchX / 6

    var touchCurrent = defaultTouchX

    val min = 1f
    val defaultMinSpeed = 15f
    val max = 60f
    val defaultSpeed = 60f / 6

    var speedCurrent = defaultSpeed
}
