/*
 * Holds a single texture value for the vignette effect, starting at zero.
 */
package g3.version2.effects.define.videoeffects.basic.model

class BasicVignetteEffectModel {

    var texture = 0f
}
