/*
 * Holds the sepia dark effect's color and current speed and filter values, each with a default and
 * bounds.
 */
package g3.version2.effects.define.videoeffects.dark.model

import android.graphics.Color

class DarkSepiaEffectModel {
    var color: Int = Color.BLACK
    val defaultTotalAlpha = 20

    val defaultSpeed = 3f
    val defaultMinSpeed = 5f
    val maxSpeed = defaultMinSpeed
    val minSpeed = 0f

    var speedCurrent = defaultSpeed

    val defaultFilter = 1.5f

    /**
     * Filter ranges from 0 to 2 and starts at 1.5.
     */
    val maxFilter = 2f
    val minFilter = 0f


    var filterCurrent = defaultFilter


}
