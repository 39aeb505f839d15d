/*
 * Holds defaults, bounds and current values for an electrical-lights effect's speed, intensity,
 * size and color; the min fields with private setters stay 0 since nothing here changes them.
 */
package g3.version2.effects.define.bodyeffects.body.model

import android.graphics.Color

class ElectricalLightsBodyEffectModel {
    val defaultSpeed = 50f
    val defaultMinSpeed = 1f
    val minSpeed = 1f
    val maxSpeed = 100f
    var speedCurrent = 50f

    val defaultIntensity = 2f
    var defaultMinIntensity = 0f
        private set
    var minIntensity = 0f
        private set
    val maxIntensity = 10f
    var intensityCurrent = 2f

    var colorDefault = Color.YELLOW
    var colorCurrent = Color.YELLOW
    val defaultSize = 5f
    val defaultMinSize = 1f
    val minSize = 1f
    val maxSize = 10f
    var sizeCurrent = 5f
}
