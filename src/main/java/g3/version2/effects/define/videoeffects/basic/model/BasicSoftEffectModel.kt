/*
 * Holds a single softness value for the soft effect, starting at zero.
 */
package g3.version2.effects.define.videoeffects.basic.model

class BasicSoftEffectModel {

    var mSoft = 0f
}
