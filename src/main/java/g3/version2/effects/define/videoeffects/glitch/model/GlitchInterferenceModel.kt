/*
 * Stores X and Y random ranges and speed limits. Setting either maximum recomputes its default as
 * half, and the current values start from those defaults.
 */
package g3.version2.effects.define.videoeffects.glitch.model

import g3.version2.effects.define.videoeffects.glitch.GlitchUtils

class GlitchInterferenceModel {
    val min = 0f

    var minRandomX = 1f
    var maxRandomX = GlitchUtils.MAX_DEFAULT
        set(value) {
            field = value
            defaultRandomX = field / 2
        }
    var defaultRandomX = maxRandomX / 2
    var randomCurrentX = defaultRandomX

    var minRandomY = 1f
    var maxRandomY = GlitchUtils.MAX_DEFAULT
        set(value) {
            field = value
            defaultRandomY = value / 2
        }
    var defaultRandomY = maxRandomY / 2
    var randomCurrentY = defaultRandomY

    val defaultSpeed = 10f
    val max = 60f

    val defaultMinSpeed = 15f

    /**
     * This is a literal 10 rather than defaultSpeed, so changing defaultSpeed does not change the
     * starting speed.
     */
    var speedCurrent = 10f


}
