/*
 * Holds mutable X and Y random ranges and a speed range, each with a default and a current value,
 * and no methods. Property initializers run in declaration order and do not call the custom
 * setters.
 */
package g3.version2.effects.define.videoeffects.glitch.model

import g3.version2.effects.define.videoeffects.glitch.GlitchUtils

class GlitchBit16Model {

    var minRandomX = 10f
    /**
     * Assigning this resets defaultRandomX to a quarter of it (for example, 40 gives 10), but
     * randomCurrentX keeps its old value.
     */
    var maxRandomX = GlitchUtils.MAX_DEFAULT
        set(value) {
            field = value
            defaultRandomX = field / 4
        }
    var defaultRandomX = maxRandomX / 4
    var randomCurrentX = defaultRandomX

    var minRandomY = 0f
    var maxRandomY = GlitchUtils.MAX_DEFAULT
        set(value) {
            field = value
            // Unlike X, the Y default becomes the full new maximum rather than a fraction of it.
            defaultRandomY = value
        }
    var defaultRandomY = 0f
    var randomCurrentY = defaultRandomY

    var min = 0f
    var defaultMinSpeed = 15f
    var max = 60f
    var defaultSpeed = 60f / 6

    var speedCurrent = defaultSpeed
}
