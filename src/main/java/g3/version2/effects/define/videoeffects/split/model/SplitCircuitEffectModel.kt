/*
 * Holds circuit-split speed values: fixed bounds 1 and 9, and defaults of 0.
 */
package g3.version2.effects.define.videoeffects.split.model

class SplitCircuitEffectModel() {
    var defaultSpeed = 0f
        private set
    var minSpeed = 0f
        private set
    val defaultMinSpeed = 1f
    val maxSpeed = 9f
    /**
     * Set once from defaultSpeed, which is 0; callers may change it afterwards.
     */
    var speedCurrent = defaultSpeed
}
