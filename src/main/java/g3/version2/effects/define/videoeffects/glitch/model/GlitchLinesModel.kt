/*
 * Holds X and Y random ranges fixed at zero with no setters, plus speed limits and an isDefault
 * flag that starts true.
 */
package g3.version2.effects.define.videoeffects.glitch.model

class GlitchLinesModel {

    val min = 0f
    var minRandomX = 0f
    var maxRandomX = 0f
    var defaultRandomX = 0f
    var randomCurrentX = defaultRandomX

    var minRandomY = 0f
    var maxRandomY = 0f
    var defaultRandomY = 0f
    var randomCurrentY = defaultRandomY

    val defaultSpeed = 10f
    val defaultMinSpeed = 15f
    val max = 60f
    var speedCurrent = 10f

    var isDefault = true
}
