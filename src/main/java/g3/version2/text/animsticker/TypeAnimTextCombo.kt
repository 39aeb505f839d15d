/*
 * Lists the combo animation types a text sticker can store in AnimTextModel.typeAnimTextCombo.
 * NONE is the model's default, and ManagerAnimText treats it as no combo phase.
 */
package g3.version2.text.animsticker

enum class TypeAnimTextCombo {
    /**
     * Any value other than NONE makes ManagerAnimText test the combo window.
     */
    NONE,
    PROJECTOR_1_COMBO,
    RAINBOW_COMBO,
    RAINBOW_1_COMBO,
    PROJECTOR_2_COMBO,
    PROJECTOR_3_COMBO,
    WAVE_COMBO,
    FOLD_COMBO,
    ROTATE_COMBO,
    RETRO_METRO_COMBO,
    DUTCH_FIELD_COMBO,
    RIVER_NIGHTS_COMBO,
    SPRING_PASTELS_COMBO,
    C006_COMBO,
    M006_COMBO,
    MAP_COMBO,
    SPOOKY_COMBO,
    RANDOM_BOUNCE_COMBO,
    LOADING_COMBO,
    SCROLL_LEFT_TO_RIGHT_COMBO,
    SCROLL_RIGHT_TO_LEFT_COMBO,
    SCROLL_BOTTOM_TO_TOP_COMBO,
    SCROLL_TOP_TO_BOTTOM_COMBO,
    FLIP_COMBO,
    ROTATE_DEFAULT_COMBO,
    FLASH_COMBO,
    SHAKE_1_COMBO,
    SWING_COMBO,
    PULSE_COMBO
}
