/*
 * Configures a data-filter glitch's sliders. It resets the inherited speed range and adds a second
 * speed range whose default is half its maximum.
 */
package g3.version2.effects.define.videoeffects.basic.model

class GlitchDataFilterModel : GlitchCommonTouchEffectModel() {
    var defaultMinSpeed1 = 0f
    var minSpeed1 = 0f
    var maxSpeed1 = 1f
        set(value) {
            field = value
            // Only later assignments run this setter. The initializer below computes the first
            // default, 1 / 2 = 0.5.
            defaultSpeed1 = value / 2f
        }
    var defaultSpeed1 = maxSpeed1 / 2
    var speedCurrent1 = defaultSpeed1

    init {
        max = 1000f
        min = 1f
        // Evaluates to 1000 / 10 * 0.1 = 10. The init block runs after the superclass is built, so
        // these values replace the inherited ones.
        defaultSpeed = max / 10 * 0.1f
        defaultMinSpeed = 1f
        speedCurrent = defaultSpeed
    }
}
