/*
 * Holds the tint alpha, its default and its 0–255 range.
 */
package g3.version2.effects.common

class AdjustFilterEffectModel {
    var filterCurrent: Float = 255f
    val defaultFilter: Float = 255f
    val minFilter: Float = 0f
    val maxFilter: Float = 255f
}
