/*
 * Stores X and Y random ranges, speed limits and an isDefault flag that starts true, and the
 * current values copy their defaults at construction.
 */
package g3.version2.effects.define.videoeffects.glitch.model

import g3.version2.effects.define.videoeffects.glitch.GlitchUtils

class GlitchRGBModel {

    var minRandomX = 5f
    /**
     * The defaults start at half of MAX_DEFAULT, but assigning a maximum makes its default equal
     * the full new value, and randomCurrentX is not changed.
     */
    var maxRandomX = GlitchUtils.MAX_DEFAULT
        set(value) {
            field = value
            defaultRandomX = value
        }
    var defaultRandomX = maxRandomX / 2
    var randomCurrentX = defaultRandomX

    var minRandomY = 5f
    var maxRandomY = GlitchUtils.MAX_DEFAULT
        set(value) {
            field = value
            defaultRandomY = value
        }
    var defaultRandomY = maxRandomY / 2
    var randomCurrentY = defaultRandomY

    val defaultSpeed = 10f
    val defaultMinSpeed = 15f
    val min = 1f
    val max = 60f
    var speedCurrent = defaultSpeed

    var isDefault = true
}
