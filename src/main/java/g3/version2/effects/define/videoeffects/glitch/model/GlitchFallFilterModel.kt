/*
 * Stores a touch Y range and a speed range, and touchCurrent and speedCurrent start from their
 * defaults.
 */
package g3.version2.effects.define.videoeffects.glitch.model

import g3.version2.effects.define.videoeffects.glitch.GlitchUtils

class GlitchFallFilterModel {
    var min = 0f
    var minTouchY = 1f
    /**
     * Assigning this sets defaultTouchY to half of it, but touchCurrent is not updated.
     */
    var maxTouchY = GlitchUtils.MAX_DEFAULT
        set(value) {
            field = value
            defaultTouchY = value / 2
        }
    var defaultTouchY = maxTouchY / 2

    var touchCurrent = defaultTouchY

    var max = 60f + 25f
    var defaultSpeed = 30f

    var speedCurrent = defaultSpeed
}
