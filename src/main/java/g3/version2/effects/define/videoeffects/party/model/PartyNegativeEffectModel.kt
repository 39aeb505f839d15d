/*
 * Holds the negative effect settings. Speed starts at 25, halfway between min 0 and max 50.
 */
package g3.version2.effects.define.videoeffects.party.model

class PartyNegativeEffectModel {
    var min: Float = 0f
        private set

    val defaultShow = 20
    val defaultSpeed = 25f
    val defaultMinSpeed = 10f
    val max = 50f

    var speedCurrent = defaultSpeed
}
