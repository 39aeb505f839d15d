/*
 * Holds the speed range for glitch touch effects and can be subclassed. Assigning max resets
 * defaultSpeed to half of it; for example, 1000 gives 500. speedCurrent keeps the value it was
 * first given.
 */
package g3.version2.effects.define.videoeffects.basic.model

open class GlitchCommonTouchEffectModel {

    var max = 1000f
        set(value) {
            field = value
            defaultSpeed = field / 2
        }
    var min = 1f
    var defaultSpeed = 1000f / 2
    var defaultMinSpeed = 1f
    var speedCurrent = defaultSpeed
}
