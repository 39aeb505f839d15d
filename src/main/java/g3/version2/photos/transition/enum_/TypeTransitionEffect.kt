/*
 * Names fourteen effect transitions; valueOf needs the exact constant spelling, such as SPLIT_1.
 */
package g3.version2.photos.transition.enum_

enum class TypeTransitionEffect {
    SPLIT_1,
    SPLIT_2,
    SPLIT_3,
    SPLIT_4,
    STRETCH_LEFT,
    STRETCH_RIGHT,
    LIGHT_BEAM,
    BLACK_SMOKE,
    WHITE_SMOKE,
    WHIRLPOOL,
    GLARE3,
    VERTICAL_SLICES,
    HORIZONTAL_SLICES,
    DIAGONAL_SLICES
}
