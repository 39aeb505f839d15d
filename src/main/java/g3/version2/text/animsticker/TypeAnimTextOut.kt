/*
 * Lists the exit animations a text sticker can use as a plain enum, with no fields or methods. The
 * ordinals follow the order of declaration, starting with NONE_OUT.
 */
package g3.version2.text.animsticker

enum class TypeAnimTextOut {
    NONE_OUT,
    SLIDE_LEFT_OUT,
    SLIDE_TOP_OUT,
    TYPE2_OUT,
    ZOOM_OUT_OUT,
    EXPAND_OUT,
    HORIZONTAL_CLOSE_OUT,
    FADE_WIPE_LEFT_OUT,
    SLIDE_RIGHT_OUT,
    SLIDE_BOTTOM_OUT,
    TYPE1_OUT,
    TYPE3_OUT,
    ZOOM_IN_OUT,
    SPIN_OUT_1_OUT,
    GROW_OUT,
    SPRING_OUT,
    ROLL_OUT_OUT,
    TURN_HORIZONTAL_OUT,
    CLOCK_WIPE_OUT,
    BOING_OUT,
    FADE_OUT_OUT,
    WIPE_DOWN_OUT,
    WIPE_UP_OUT,
    WIPE_RIGHT_OUT,
    WIPE_LEFT_OUT,
    FADE_WIPE_UP_OUT,
    FADE_WIPE_DOWN_OUT,
    FADE_WIPE_RIGHT_OUT,
    SUNSET_OUT,
}
