/*
 * Holds the club mode settings. Speed starts at 0 with a maximum of 20; the filter starts at 255,
 * equal to maxFilter, with minFilter 0.
 */
package g3.version2.effects.define.videoeffects.party.model

class PartyClubModeEffectModel {
    val defaultMinSpeed = 10f
    val maxSpeed = 20f

    var defaultSpeed: Float = 0f
        private set
    var minSpeed: Float = 0f
        private set
    var speedCurrent: Float = defaultSpeed

    val defaultFilter = 255f
    val maxFilter = 255f

    var minFilter: Float = 0f
        private set
    /**
     * Starts at 255, so by default the filter sits at the top of its 0 to 255 range.
     */
    var filterCurrent = defaultFilter

}
