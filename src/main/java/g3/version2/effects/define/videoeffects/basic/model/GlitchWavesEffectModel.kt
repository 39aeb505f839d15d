/*
 * Holds a vertical range from 0 to 1000 for a waves glitch, with the default at 5% of the maximum.
 */
package g3.version2.effects.define.videoeffects.basic.model

class GlitchWavesEffectModel : GlitchCommonTouchEffectModel() {
    var minVertical = 0f
    var maxVertical = 1000f
        set(value) {
            field = value
            // Gives 1000 / 10 * 0.5 = 50 at the initial maximum. verticalCurrent is left
            // unchanged.
            defaultVertical = (value / 10) * 0.5f
        }
    var defaultVertical = maxVertical / 10 * 0.5f
    var verticalCurrent = defaultVertical
}
