/*
 * Holds the limits, defaults and current values for the color riot size, number and filter
 * settings, plus a fixed color. For example, size ranges from 0 to 1 and starts at 0.3.
 */
package g3.version2.effects.define.videoeffects.bling.model

import android.graphics.Color

class BlingColorRiotEffectModel {
    val defaultSize = 0.3f
    val defaultMinSize = 0.7f
    val maxSize = 1.0f
    var sizeCurrent = 0.3f
    val minSize: Float = 0f

    val defaultNumber = 10.0f
    val maxNumber = 20.0f
    var numberCurrent: Float = 10.0f
    val minNumber: Float = 0f

    val color = Color.parseColor("#5fa4e5")

    val defaultFilter = 70.0f
    val maxFilter = 100.0f
    var filterCurrent = 70f
    val minFilter: Float = 0f
}
