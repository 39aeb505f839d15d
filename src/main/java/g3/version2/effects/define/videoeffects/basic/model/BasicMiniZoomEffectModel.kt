/*
 * Holds speed and range values for the mini zoom effect, both starting at zero.
 */
package g3.version2.effects.define.videoeffects.basic.model

class BasicMiniZoomEffectModel {

    var mSpeed = 0f
    var mRange = 0f
}
