/*
 * Stores a touch X range and speed limits, with the current values seeded from their defaults at
 * construction.
 */
package g3.version2.effects.define.videoeffects.glitch.model

import g3.version2.effects.define.videoeffects.glitch.GlitchUtils

class GlitchHotlineModel {

    val min = 0f
    var minTouchX = 1f
    /**
     * Assigning this sets defaultTouchX to half of it, and touchCurrent keeps its value.
     */
    var maxTouchX = GlitchUtils.MAX_DEFAULT
        set(value) {
            field = value
            defaultTouchX = value / 2
        }
    var defaultTouchX = maxTouchX / 2
    var touchCurrent = defaultTouchX

    val defaultMinSpeed = 15f
    val max = 60f
    val defaultSpeed = 60f / 6
    var speedCurrent = defaultSpeed
}
