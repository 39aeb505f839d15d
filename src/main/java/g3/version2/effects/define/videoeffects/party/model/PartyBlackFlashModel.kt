/*
 * Holds the black flash settings: alpha 200, a black color, and a speed range from min 0 up to 4.
 */
package g3.version2.effects.define.videoeffects.party.model

import android.graphics.Color

class PartyBlackFlashModel {
    val defaultAlpha = 200

    val defaultMinSpeed = 4f
    val max = 4f

    var defaultSpeed: Float = 0f
        private set
    var min: Float = 0f
        private set
    /**
     * Starts at defaultSpeed, which is 0 because nothing in the class assigns it.
     */
    var speedCurrent: Float = defaultSpeed

    var color = Color.BLACK
}
