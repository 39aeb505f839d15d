/*
 * Holds flash-light intensity and speed, both starting at zero.
 */
package g3.version2.effects.define.videoeffects.basic.model

class BasicFlashLightModel {
    var mIntensity = 0f
    var mSpeed = 0f
}
