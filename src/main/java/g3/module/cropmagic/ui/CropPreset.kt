package g3.module.cropmagic.ui

/**
 * The crop layouts a CropFragment can be built with.
 */
enum class CropPreset {
    RECT, CIRCULAR, CUSTOMIZED_OVERLAY, MIN_MAX_OVERRIDE, SCALE_CENTER_INSIDE, CUSTOM
}
