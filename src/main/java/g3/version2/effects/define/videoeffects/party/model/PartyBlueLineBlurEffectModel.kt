/*
 * Holds the blue line blur settings. Blur starts at 20, within the range of MIN 0 to MAX 24, and
 * the color is blue.
 */
package g3.version2.effects.define.videoeffects.party.model

import android.graphics.Color

class PartyBlueLineBlurEffectModel {
    val defaultBlur = 20f
    val defaultMinBlur = 1f
    val MAX = 24f
    var MIN: Float = 0f
        private set

    var color = Color.BLUE

    var blurCurrent = defaultBlur
}
