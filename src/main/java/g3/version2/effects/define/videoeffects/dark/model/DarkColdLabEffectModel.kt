/*
 * Holds the adjustable settings of the cold lab dark effect: a color, plus current speed,
 * intensity and filter values. Each value starts at its default and has fixed bounds.
 */
package g3.version2.effects.define.videoeffects.dark.model

import android.graphics.Color

class DarkColdLabEffectModel {
    var color: Int = Color.WHITE
    val defaultTotalAlpha = 20

    val defaultSpeed = 3f
    val defaultMinSpeed = 5f
    /**
     * maxSpeed takes its value from defaultMinSpeed, so speed ranges from 0 to 5 and starts at 3.
     */
    val maxSpeed = defaultMinSpeed
    val minSpeed = 0f

    var speedCurrent = defaultSpeed

    val defaultIntensity = 10f
    val maxIntensity = 100f
    val minIntensity = 0f

    var intensityCurrent = defaultIntensity

    val defaultFilter = 0.25f
    val defaultMinFilter = 1f
    /**
     * maxFilter likewise comes from defaultMinFilter, so filter ranges from 0 to 1 and starts at
     * 0.25.
     */
    val maxFilter = defaultMinFilter
    val minFilter = 0f

    var filterCurrent = defaultFilter


}
