/*
 * Holds mutable speed and blur values; both start at zero with no limits.
 */
package g3.version2.effects.define.videoeffects.basic.model

class BasicBlurryFocusEffectModel{
    var mSpeed = 0f
    var mBlur = 0f
}
