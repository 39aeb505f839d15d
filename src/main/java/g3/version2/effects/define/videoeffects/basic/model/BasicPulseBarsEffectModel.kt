/*
 * Holds range and speed values for the pulse bars effect, both starting at zero.
 */
package g3.version2.effects.define.videoeffects.basic.model

class BasicPulseBarsEffectModel {

    var mRange = 0f
    var mSpeed = 0f
}
