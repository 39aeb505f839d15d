/*
 * Holds white-flash settings: a speed defaulting to 3 with maximum 28, and a color defaulting to
 * white.
 */
package g3.version2.effects.define.videoeffects.party.model

import android.graphics.Color

class PartyWhiteFlashEffectModel {
    val defaultSpeed = 3f
    val defaultMinSpeed = 2f
    val max = 28f
    var min: Float = 0f
        private set
    var speedCurrent = defaultSpeed
    var color: Int = Color.WHITE

}
