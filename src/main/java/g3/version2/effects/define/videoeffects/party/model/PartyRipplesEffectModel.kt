/*
 * Holds the ripples settings: show starts at 30, equal to maxShow, and range starts at 45.
 */
package g3.version2.effects.define.videoeffects.party.model

class PartyRipplesEffectModel {
    val defaultHide = 20
    val defaultShow = 30f
    val defaultMinShow = 30f

    val maxShow = 30f

    var minShow: Float = 0f
        private set
    var showCurrent = defaultShow


    val defaultRange = 45f
    val maxRange = 90f

    var minRange: Float = 0f
        private set
    /**
     * Starts at 45, which is half of maxRange 90, with minRange 0.
     */
    var rangeCurrent = defaultRange
}
