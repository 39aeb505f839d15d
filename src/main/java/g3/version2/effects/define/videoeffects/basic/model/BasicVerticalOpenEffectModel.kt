/*
 * Holds the fill colour for the vertical open effect, which starts as opaque black.
 */
package g3.version2.effects.define.videoeffects.basic.model

import android.graphics.Color

class BasicVerticalOpenEffectModel {

    var color = Color.BLACK
}
