/*
 * Holds the flicker settings. Speed starts at 15, below defaultMinSpeed 20, with min 0 and max 30.
 */
package g3.version2.effects.define.videoeffects.party.model

class PartyFlickerEffectModel {
    var min: Float = 0f
        private set

    val defaultShow = 20
    val defaultSpeed = 15f
    val defaultMinSpeed = 20f
    val max = 30f

    var speedCurrent = defaultSpeed
}
