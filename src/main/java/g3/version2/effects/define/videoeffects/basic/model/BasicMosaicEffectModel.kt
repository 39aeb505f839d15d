/*
 * Holds the fixed default (5) and minimum (0) noise values for the mosaic effect.
 */
package g3.version2.effects.define.videoeffects.basic.model

class BasicMosaicEffectModel {
    val noiseDefault = 5f
    val noiseMin = 0f
}
