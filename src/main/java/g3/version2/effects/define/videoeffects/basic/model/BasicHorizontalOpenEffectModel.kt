/*
 * Holds the fill colour for the horizontal open effect, which starts as opaque black.
 */
package g3.version2.effects.define.videoeffects.basic.model

import android.graphics.Color

class BasicHorizontalOpenEffectModel {

    var color = Color.BLACK
}
