/*
 * Mutable size, scale, vertical, horizontal, blur, stroke-size and color values for a sinking
 * effect; floats start at 0.
 */
package g3.version2.effects.define.bodyeffects.body.model

import android.graphics.Color

class SinkingBodyEffectModel {

    var mSize: Float = 0.0f
    var mScale: Float = 0.0f
    var mVertical: Float = 0.0f
    var mHorizontal: Float = 0.0f
    var mblur: Float = 0.0f
    var color: Int = Color.BLACK
    var mStrokeSize: Float = 0.0f

}
