/*
 * Holds speed and range settings, bounds and current values, plus four preset colors, for a
 * scattering-frame effect; colorCurrent starts equal to color1.
 */
package g3.version2.effects.define.bodyeffects.body.model

import android.graphics.Color

class ScatteringFrameEffectModel2 {
    val defaultSpeed = 1f
    val defaultMinSpeed = 15f
    val min = 0f
    val max = 60f
    var speedCurrent = 1f

    val maxRange = 15f
    val minRange = 0f
    /**
     * Starts at 4, within minRange..maxRange.
     */
    var rangerCurrent = 4f

    var color4 = Color.parseColor("#9C7AF3")
    var color3 = Color.parseColor("#86FFFE")
    var color2 = Color.parseColor("#FF6F98")
    var color1 = Color.parseColor("#FFFF79")
    var colorCurrent = Color.parseColor("#FFFF79")
}
