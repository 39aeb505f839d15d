/*
 * Holds rotation and blur values for the slanted blur effect, both starting at zero.
 */
package g3.version2.effects.define.videoeffects.basic.model

class BasicSlantedBlurEffectModel {

    var mRotate = 0f
    var mBlur = 0f
}
