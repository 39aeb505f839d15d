/*
 * Holds colour, horizontal and intensity values for the motion blur magnifier effect, all at zero
 * or black.
 */
package g3.version2.effects.define.videoeffects.basic.model

import android.graphics.Color

class BasicMotionBlurMagnifierEffectModel {

    var color = Color.BLACK
    var mHorizontal = 0f
    var mIntensity = 0f

}
