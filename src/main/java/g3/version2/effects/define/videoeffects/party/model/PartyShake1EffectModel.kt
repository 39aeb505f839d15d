/*
 * Holds the first shake effect's speed and range settings, each with a maximum of 15. Both current
 * values start at 0 because their private-set defaults are never assigned in the class.
 */
package g3.version2.effects.define.videoeffects.party.model

class PartyShake1EffectModel {
    val defaultShow = 10

    val defaultMinSpeed = 5f
    val maxSpeed = 15f

    var defaultSpeed: Float = 0f
        private set
    var minSpeed: Float = 0f
        private set
    var speedCurrent: Float = defaultSpeed

    val defaultMinRange = 5f
    val maxRange = 15f

    var defaultRange: Float = 0f
        private set
    var minRange: Float = 0f
        private set
    /**
     * Starts at 0, below defaultMinRange 5, because defaultRange is never set.
     */
    var rangeCurrent: Float = defaultRange
}
