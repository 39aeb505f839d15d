/*
 * Holds only a color, which starts as black.
 */
package g3.version2.effects.define.videoeffects.dark.model

import android.graphics.Color

class TestDarkEffectModel {
    var color: Int = Color.BLACK
}
