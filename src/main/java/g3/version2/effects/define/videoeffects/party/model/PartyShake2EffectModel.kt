/*
 * Holds the second shake effect's settings. Speed has a maximum of 45 and range a maximum of 0.2.
 * Both current values start at 0, since their private-set defaults are never assigned here.
 */
package g3.version2.effects.define.videoeffects.party.model

class PartyShake2EffectModel {
    val defaultMinSpeed = 15f
    val maxSpeed = 45f

    var defaultSpeed: Float = 0f
        private set
    var minSpeed: Float = 0f
        private set
    var speedCurrent: Float = defaultSpeed

    val defaultMinRange = 1.18f
    /**
     * maxRange 0.2 is smaller than defaultMinRange 1.18, as with the zoom values in the astral
     * model.
     */
    val maxRange = 0.2f

    var defaultRange: Float = 0f
        private set
    var minRange: Float = 0f
        private set
    var rangeCurrent: Float = defaultRange
}
