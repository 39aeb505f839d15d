/*
 * Configures a pixel glitch. It sets a 1–1000 speed range starting at 500, and an alpha range
 * whose default is a fifth of its maximum.
 */
package g3.version2.effects.define.videoeffects.basic.model

class GlitchPixelEffectModel : GlitchCommonTouchEffectModel() {
    var defaultMinAlpha = 0f

    var minAlpha = 0f
    var maxAlpha = 0f
        set(value) {
            field = value
            defaultAlpha = value / 5f
        }
    var defaultAlpha = maxAlpha / 5f
    var alphaCurrent = defaultAlpha

    init {
        max = 1000f
        min = 1f
        defaultSpeed = max / 2
        defaultMinSpeed = 1f
        speedCurrent = defaultSpeed
        // Assigning here runs the setter, so defaultAlpha becomes 0.2. alphaCurrent was
        // initialized from the earlier 0, so the next line must follow.
        maxAlpha = 1f
        alphaCurrent = defaultAlpha
    }
}
