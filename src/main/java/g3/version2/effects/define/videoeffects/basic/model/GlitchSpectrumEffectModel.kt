/*
 * Holds a horizontal range for a spectrum glitch, capped by GlitchUtils.MAX_DEFAULT, with the
 * default at half the maximum.
 */
package g3.version2.effects.define.videoeffects.basic.model

import g3.version2.effects.define.videoeffects.glitch.GlitchUtils

class GlitchSpectrumEffectModel : GlitchCommonTouchEffectModel() {
    var maxHorizontal = GlitchUtils.MAX_DEFAULT
        set(value) {
            field = value
            // Moves only the default. horizontalCurrent keeps its value.
            defaultHorizontal = value / 2
        }
    var minHorizontal = 1f
    var defaultHorizontal = maxHorizontal / 2
    var defaultMinHorizontal = 1f
    var horizontalCurrent = defaultHorizontal
}
