/*
 * Holds the frame percentage for the white out effect. It starts at 50, inside the fixed 10 to 80
 * limits.
 */
package g3.version2.effects.define.videoeffects.basic.model

class BasicWhiteOutEffectModel {

    val defaultPercentFrame = 50f
    val min = 10f
    val max = 80f
    var percentFrame = defaultPercentFrame
}
