/*
 * Configures a sine-wave glitch. It has vertical and horizontal spread ranges whose defaults are
 * 20% of their maximums, an orientation flag, and a narrow speed range.
 */
package g3.version2.effects.define.videoeffects.basic.model

class GlitchSinewaveEffectModel : GlitchCommonTouchEffectModel() {
    var minHorizontalSpread = 0f
    var minVerticalSpread = 0f
    var maxVerticalSpread = 100f
        set(value) {
            field = value
            // Gives 100 / 10 * 2 = 20 at the initial maximum of 100. The current spread is not
            // updated here.
            defaultVerticalSpread = (value / 10) * 2
        }
    var defaultVerticalSpread = maxVerticalSpread / 10 * 2
    var verticalSpreadCurrent = defaultVerticalSpread
    var maxHorizontalSpread = 1f
        set(value) {
            field = value
            // Gives 1 / 10 * 2 = 0.2 at the initial maximum of 1.
            defaultHorizontalSpread = value / 10 * 2
        }
    var defaultHorizontalSpread = maxHorizontalSpread / 10 * 2
    var horizontalSpreadCurrent = defaultHorizontalSpread

    var isVertical = true

    init {
        max = 0.5f
        min = 0.01f
        defaultMinSpeed = 0.01f
        // Starts the speed at 0.25, inside the 0.01–0.5 range.
        defaultSpeed = max / 2
        speedCurrent = defaultSpeed
    }
}
