/*
 * Holds the speed setting of a fade-in effect, starting at zero.
 */
package g3.version2.effects.define.videoeffects.basic.model

class BasicFadeInEffectModel{
    var mSpeed = 0f
}
