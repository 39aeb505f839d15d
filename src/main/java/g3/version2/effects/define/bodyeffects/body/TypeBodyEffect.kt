/*
 * Names each body effect type; toString() gives the stored type strings.
 */
package g3.version2.effects.define.bodyeffects.body

enum class TypeBodyEffect {
    COLOR_FRINGE,
    DOT_SHADOW,
    ELECTRICAL_LIGHTS,
    GAS_FLOW,
    LIGHT_TRAIL,
    SCAN_FRAME,
    SCATTERING_FRAME_1,
    SCATTERING_FRAME_2,
    SINKING
}
