/*
 * Holds mutable speed and blur values, both starting at zero, unbounded.
 */
package g3.version2.effects.define.videoeffects.basic.model

class BasicBlurCloseEffectModel {
    var mSpeed: Float = 0f
    var mBlur: Float = 0f
}
