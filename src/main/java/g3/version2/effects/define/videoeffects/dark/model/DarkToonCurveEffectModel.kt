/*
 * Holds the toon curve dark effect's color and a current speed from 0 to 5 that starts at 3.
 */
package g3.version2.effects.define.videoeffects.dark.model

import android.graphics.Color

class DarkToonCurveEffectModel {
    var color: Int = Color.BLUE
    val defaultTotalAlpha = 20

    val defaultSpeed = 3f
    val defaultMinSpeed = 5f
    val maxSpeed = defaultMinSpeed
    val minSpeed = 0f

    var speedCurrent = defaultSpeed


}
