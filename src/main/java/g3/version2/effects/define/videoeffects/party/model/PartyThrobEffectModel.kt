/*
 * Holds throb settings in four groups: range, filter, intensity and glow. Each group has a
 * default, a maximum, a minimum writable only inside the class, and a mutable current value that
 * starts at the default.
 */
package g3.version2.effects.define.videoeffects.party.model

class PartyThrobEffectModel {
    val defaultShow = 10
    /**
     * Range starts at half its maximum, 0.125 of 0.25.
     */
    val defaultRange = 0.125f
    val maxRange = 0.25f
    var minRange = 0f
        private set
    var rangeCurrent = defaultRange


    val defaultFilter = 150f
    val maxFilter = 200f
    var minFilter = 0f
        private set
    var filterCurrent = defaultFilter

    var defaultIntensity = 0f
        private set
    val defaultMinIntensity = 1.01f
    val maxIntensity = 0.05f
    var minIntensity = 0f
        private set
    var intensityCurrent = defaultIntensity

    var defaultGlow = 0f
        private set
    val defaultMinGlow = 1f
    val maxGlow = 0.1f
    var minGlow = 0f
        private set
    var glowCurrent = defaultGlow

}
