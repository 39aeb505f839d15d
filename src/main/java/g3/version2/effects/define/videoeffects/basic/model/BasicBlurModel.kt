/*
 * Holds a single mutable blur value that starts at zero, without limits.
 */
package g3.version2.effects.define.videoeffects.basic.model

class BasicBlurModel {
    var mBlur = 0f
}
