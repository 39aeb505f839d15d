/*
 * Holds fisheye distortion bounds from 0 to 0.4, starting at 0.05.
 */
package g3.version2.effects.define.videoeffects.basic.model

/* Fisheye - 1*/
class BasicFisheyeEffectModel{
    var minDistort = 0f
        private set
    val distortDefault = 0.05f
    val maxDistort = 0.4f
    var currentDistort = distortDefault
}
