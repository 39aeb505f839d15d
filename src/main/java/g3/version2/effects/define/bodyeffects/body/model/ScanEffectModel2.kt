/*
 * Holds range bounds, a current range and four preset colors for a scan effect; colorCurrent
 * starts equal to color1.
 */
package g3.version2.effects.define.bodyeffects.body.model

import android.graphics.Color

class ScanEffectModel2 {
    val minRange = 0f
    val maxRange = 15f
    var rangerCurrent = 4f
    var color4 = Color.parseColor("#9C7AF3")
    var color3 = Color.parseColor("#86FFFE")
    var color2 = Color.parseColor("#FF6F98")
    var color1 = Color.parseColor("#FFFF79")
    var colorCurrent = Color.parseColor("#FFFF79")
}
