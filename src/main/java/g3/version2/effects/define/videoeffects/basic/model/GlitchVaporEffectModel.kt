/*
 * Resets the inherited speed range to 1–1000 and starts the speed at the midpoint, 1000 / 2 = 500.
 */
package g3.version2.effects.define.videoeffects.basic.model

class GlitchVaporEffectModel : GlitchCommonTouchEffectModel() {
    init {
        max = 1000f
        min = 1f
        defaultSpeed = max / 2
        defaultMinSpeed = 1f
        speedCurrent = defaultSpeed
    }
}
