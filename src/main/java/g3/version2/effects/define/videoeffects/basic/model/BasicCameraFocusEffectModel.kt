/*
 * Holds mutable blur and speed values, both zero initially and unbounded.
 */
package g3.version2.effects.define.videoeffects.basic.model

class BasicCameraFocusEffectModel {
    var mBlur = 0f
    var mSpeed = 0f
}
