/*
 * Holds stuck-frame settings: a width percentage with maximum 9, a speed defaulting to 3 with
 * maximum 48, and a horizontal-orientation flag.
 */
package g3.version2.effects.define.videoeffects.party.model

class PartyStuckFrameEffectModel {
    val defaultPercentWidth = 1f
    val defaultMinPercentWidth = 1f
    val max = 9f
    var min = 0f
        private set
    var percentWidth = defaultPercentWidth
    var minSpeed = 0f
        private set
    var isHorizontal = true

    val defaultSpeed = 3f
    val defaultMinSpeed = 2f
    val maxSpeed = 48f
    var speedCurrent = defaultSpeed

}
