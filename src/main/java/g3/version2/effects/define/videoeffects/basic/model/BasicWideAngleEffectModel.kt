/*
 * Holds the distortion range for the wide angle effect: 0 to 100. Only currentDistort can be
 * changed from outside, and it starts at the default of 0.
 */
package g3.version2.effects.define.videoeffects.basic.model

class BasicWideAngleEffectModel {

    var distortDefault = 0f
        private set
    val maxDistort = 100f
    var minDistort = 0f
        private set
    var currentDistort: Float = distortDefault
}
