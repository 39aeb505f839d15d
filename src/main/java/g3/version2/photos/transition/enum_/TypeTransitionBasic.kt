/*
 * Names nineteen basic transition kinds; the declaration order sets each ordinal, so inserting a
 * constant shifts the later ones.
 */
package g3.version2.photos.transition.enum_

enum class TypeTransitionBasic {
    BLACK_FADE,
    FLIP,
    OPEN_VERTICAL,
    OPEN_HORIZONTAL,
    WIPE_RIGHT,
    WIPE_LEFT,
    WIPE_DOWN,
    WIPE_UP,
    UP,
    DOWN,
    LEFT,
    RIGHT,
    WHITE_FADE,
    MIX,
    FLASHES,
    BLANCH,
    SUPERIMPOSE,
    BLUR,
    INFINITE2
}
