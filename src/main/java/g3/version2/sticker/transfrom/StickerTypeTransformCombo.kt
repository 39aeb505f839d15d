/*
 * Combo transforms a sticker can hold; NONE at index 0 can come out of a random pick.
 */
package g3.version2.sticker.transfrom

enum class StickerTypeTransformCombo {
    NONE,
    JIGGLE,
    FLASH,
    JUMP,
    PULSE,
    WIPER,
    SCROLL_UP,
    SCROLL_LEFT,
    WOBBLE,
    ROTATE,
    FLIP,
    SHAKE_1,
    SWING
}
