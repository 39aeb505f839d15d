/*
 * Holds one mutable speed value that starts at zero and has no bounds.
 */
package g3.version2.effects.define.videoeffects.basic.model

class BasicBlinkEffectModel {
    var mSpeed: Float = 0f

}
