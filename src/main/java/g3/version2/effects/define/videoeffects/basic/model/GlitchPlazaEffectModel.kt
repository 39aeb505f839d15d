/*
 * Holds a vertical range from 1 to 1000 for a plaza glitch, with the default at half the maximum.
 */
package g3.version2.effects.define.videoeffects.basic.model

class GlitchPlazaEffectModel : GlitchCommonTouchEffectModel() {
    var maxVertical = 1000f
        set(value) {
            field = value
            // Re-derives only the default. verticalCurrent keeps whatever value it already has.
            defaultVertical = value / 2f
        }

    var minVertical = 1f
    var defaultVertical = maxVertical / 2
    var defaultMinVertical = 1f
    var verticalCurrent = defaultVertical
}
