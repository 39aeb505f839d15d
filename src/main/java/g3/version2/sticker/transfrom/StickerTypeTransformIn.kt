/*
 * Entry transforms a sticker can hold; the default is NONE. Random picks in BaseTransformSticker
 * select by position in values(), so reordering these constants changes which one a given index
 * yields.
 */
package g3.version2.sticker.transfrom

enum class StickerTypeTransformIn {
    NONE,
    MOVE_LEFT_TO_RIGHT,
    MOVE_RIGHT_TO_LEFT,
    MOVE_TOP_TO_BOTTOM,
    MOVE_BOTTOM_TO_TOP,
    ZOOM_IN,
    ZOOM_OUT,
    ZOOM_IN_HORIZONTAL,
    ZOOM_OUT_VERTICAL,
    ALPHA_ZERO_TO_SHOW,
    MOVE_LEFT_TOP_TO_RIGHT_BOTTOM,
    MOVE_RIGHT_TOP_LEFT_BOTTOM,
    MOVE_LEFT_BOTTOM_TO_RIGHT_TOP,
    MOVE_RIGHT_BOTTOM_TO_LEFT_TOP,
    ZOOM_IN_VERTICAL,
    ZOOM_OUT_HORIZONTAL,
    MIX__ZOOM_IN__ROTATE_IN,
    MIX__ZOOM_OUT__ROTATE_OUT,
    MIX__MOVE_LEFT_TO_RIGHT__ZOOM_IN,
    MIX__MOVE_RIGHT_TO_LEFT__ZOOM_OUT
}
