/*
 * Holds intensity and speed values for the shake effect, both starting at zero.
 */
package g3.version2.effects.define.videoeffects.basic.model

class BasicShakeEffectModel {

    var mIntensity = 0f
    var mSpeed = 0f
}
