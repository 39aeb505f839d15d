/*
 * Holds the pulse settings. Show starts at 6, which also equals defaultMinShow and maxShow. Speed
 * starts at 0 because defaultSpeed is never assigned, while maxSpeed is 10.
 */
package g3.version2.effects.define.videoeffects.party.model

class PartyPulseEffectModel {
    val defaultShow = 6f
    val defaultMinShow = 6f

    val maxShow = 6f

    var minShow: Float = 0f
        private set
    var showCurrent = defaultShow


    val defaultMinSpeed = 10f
    val maxSpeed = 10f

    var defaultSpeed: Float = 0f
        private set
    var minSpeed: Float = 0f
        private set
    /**
     * Starts at 0, since defaultSpeed is still 0 when this field is initialised.
     */
    var speedCurrent: Float = defaultSpeed
}
