/*
 * Holds strobe settings: a current speed, its bounds with a class-only writable minimum, and flash
 * color.
 */
package g3.version2.effects.define.videoeffects.party.model

import android.graphics.Color

class PartyStrobeEffectModel {
    var defaultSpeed = 0f
        private set
    val defaultMinSpeed = 3f
    val max: Float = 3f
    var min: Float = 0f
        private set
    var speedCurrent = defaultSpeed

    var color: Int = Color.WHITE


}
