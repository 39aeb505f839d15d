/*
 * Holds a horizontal range for an RG glitch, capped by GlitchUtils.MAX_DEFAULT, with the default
 * at half the maximum.
 */
package g3.version2.effects.define.videoeffects.basic.model

import g3.version2.effects.define.videoeffects.glitch.GlitchUtils

class GlitchRGEffectModel : GlitchCommonTouchEffectModel() {
    var maxHorizontal = GlitchUtils.MAX_DEFAULT
        set(value) {
            field = value
            // Changing the maximum moves the default but leaves horizontalCurrent untouched.
            defaultHorizontal = value / 2f
        }
    var minHorizontal = 1f
    var defaultHorizontal = maxHorizontal / 2
    var defaultMinHorizontal = 1f
    var horizontalCurrent = defaultHorizontal
}
