/*
 * Holds the disco speed setting, which starts at 10 within a range of 0 to 19.
 */
package g3.version2.effects.define.videoeffects.party.model

class PartyDiscoEffectModel {
    var min: Float = 0f
        private set

    val defaultSpeed = 10f
    val defaultMinSpeed = 1f
    val max = 19f

    var speedCurrent = defaultSpeed
}
