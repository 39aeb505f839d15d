/*
 * Holds the single color, black by default, that ItemTestBlingEffect saves to and restores from
 * JSON.
 */
package g3.version2.effects.define.videoeffects.bling.model

import android.graphics.Color

class TestBlingEffectModel {
    var color: Int = Color.BLACK
}
