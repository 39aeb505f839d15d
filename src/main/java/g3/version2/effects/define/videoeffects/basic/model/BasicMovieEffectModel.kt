/*
 * Holds the colour and bar height for the movie effect. The height starts at 15, inside the 1 to
 * 50 range, but nothing here clamps it.
 */
package g3.version2.effects.define.videoeffects.basic.model

import android.graphics.Color

class BasicMovieEffectModel {

    var color = Color.BLACK
    val defaultHeight = 15f
    val MIN = 1f
    val MAX = 50f
    var heightCurrent = defaultHeight
}
