/*
 * Holds grid color, black by default, and a height bounded by MIN and MAX.
 */
package g3.version2.effects.define.videoeffects.basic.model

import android.graphics.Color

class BasicGridEffectModel {
    // xu ly cho mau
    var color: Int = Color.BLACK
    val MIN = 1f
    val MAX = 50f
    val defaultHeight = 15f
    var heightCurrent = defaultHeight
}
