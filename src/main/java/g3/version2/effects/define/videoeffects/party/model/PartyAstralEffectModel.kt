/*
 * Holds tuning values for the astral effect. The private-set fields are only ever 0 because no
 * code in the class assigns them, so zoomCurrent and speedCurrent both start at 0.
 */
package g3.version2.effects.define.videoeffects.party.model

class PartyAstralEffectModel {
    val defaultMinZoom = 1.1f
    val maxZoom = 0.7f

    var defaultZoom: Float = 0f
        private set
    var minZoom: Float = 0f
        private set
    /**
     * Copied once at construction, so it starts at 0 and does not follow later changes to
     * defaultZoom.
     */
    var zoomCurrent: Float = defaultZoom


    val variabilityZoom = 1f

    val defaultMinSpeed = 10f
    val maxSpeed = 10f

    var defaultSpeed: Float = 0f
        private set
    var minSpeed: Float = 0f
        private set
    var speedCurrent: Float = defaultSpeed

    val defaultShow = 10

}
