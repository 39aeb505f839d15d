/*
 * Holds a color, black by default, and a current height starting at 15.
 */
package g3.version2.effects.define.videoeffects.basic.model

import android.graphics.Color

class BasicCinemaEffectModel{
    var color = Color.BLACK
    val defaultHeight = 15
    var heightCurrent = defaultHeight
}
