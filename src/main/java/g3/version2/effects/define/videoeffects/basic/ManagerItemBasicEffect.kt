/*
 * Builds, once per instance, a fixed catalogue of 38 basic video effects that other code reads
 * through listObject. Each ItemEffect pairs a newly constructed effect object with a string
 * resource for its label, an integer, and the text of a matching TypeBasicEffect constant. Every
 * effect object receives the same activity and ControllerEffects. The list order is the insertion
 * order in init. The integers cover each number from 0 to 37 exactly once but in a shuffled order,
 * so a list index and an item's integer must not be treated as the same value.
 */
package g3.version2.effects.define.videoeffects.basic

import g3.version2.effects.ControllerEffects
import g3.version2.effects.define.ItemEffect
import g3.videoeditor.R
import g3.videoeditor.activity.MainEditorActivity

/**
 * Both constructor values are kept as public properties and are also passed to every effect object
 * created in init, so all effects in one manager share one activity and one controller.
 */
class ManagerItemBasicEffect(
    val mainEditorActivity: MainEditorActivity,
    val controllerEffects: ControllerEffects
) {
    /**
     * Public and reassignable, so callers can replace or edit the catalogue after construction;
     * nothing in this class keeps it matched to the TypeBasicEffect constants afterwards.
     */
    var listObject: ArrayList<ItemEffect> = ArrayList()

    /**
     * Constructs every effect object eagerly, so each effect's constructor cost is paid when the
     * manager is built, whether or not that effect is ever used.
     */
    init {
        listObject.clear()
        // Arguments are the effect object, its label resource, its integer and the constant's
        // text; CINEMA at index 0 holding 0 is one of only two entries, with HORIZONTAL_OPEN,
        // whose index and integer agree.
        listObject.add(
            ItemEffect(
                ItemCinemaEffect(mainEditorActivity, controllerEffects),
                R.string.basic_cinema,
                0,
                TypeBasicEffect.CINEMA.toString()
            )
        )
        listObject.add(
            ItemEffect(
                ItemHorizontalOpenEffect(mainEditorActivity, controllerEffects),
                R.string.basic_horizontal_open,
                1,
                TypeBasicEffect.HORIZONTAL_OPEN.toString()
            )
        )

        // VERTICAL_OPEN sits at index 2 but holds 4; the integers 2 and 3 belong to MOVIE and
        // TO_COLOR, which are added further down.
        listObject.add(
            ItemEffect(
                ItemVerticalOpenEffect(mainEditorActivity, controllerEffects),
                R.string.basic_vertical_open,
                4,
                TypeBasicEffect.VERTICAL_OPEN.toString()
            )
        )

        listObject.add(
            ItemEffect(
                ItemWhiteOutEffect(mainEditorActivity, controllerEffects),
                R.string.basic_white_out,
                5,
                TypeBasicEffect.WHITE_OUT.toString()
            )
        )

        // SHAKE takes 16 although its neighbours hold 5 and 6, so the integers do not rise with
        // list position.
        listObject.add(
            ItemEffect(
                ItemShakeEffect(mainEditorActivity, controllerEffects),
                R.string.basic_shake,
                16,
                TypeBasicEffect.SHAKE.toString()
            )
        )

        listObject.add(
            ItemEffect(
                ItemZoomInEffect(mainEditorActivity, controllerEffects),
                R.string.basic_zoom_in,
                6,
                TypeBasicEffect.ZOOM_IN.toString()
            )
        )

        listObject.add(
            ItemEffect(
                ItemMiniZoomEffect(mainEditorActivity, controllerEffects),
                R.string.basic_mini_zoom,
                8,
                TypeBasicEffect.MINI_ZOOM.toString()
            )
        )
        listObject.add(
            ItemEffect(
                ItemZoomLensEffect(mainEditorActivity, controllerEffects),
                R.string.basic_zoom_lens,
                9,
                TypeBasicEffect.ZOOM_LENS.toString()
            )
        )
        listObject.add(
            ItemEffect(
                ItemZoomSlowEffect(mainEditorActivity, controllerEffects),
                R.string.basic_zoom_slow,
                10,
                TypeBasicEffect.ZOOM_SLOW.toString()
            )
        )
        listObject.add(
            ItemEffect(
                ItemFadeInEffect(mainEditorActivity, controllerEffects),
                R.string.basic_fade_in,
                17,
                TypeBasicEffect.FADE_IN.toString()
            )
        )
        listObject.add(
            ItemEffect(
                ItemFadeOutEffect(mainEditorActivity, controllerEffects),
                R.string.basic_fade_out,
                18,
                TypeBasicEffect.FADE_OUT.toString()
            )
        )
        // PORTRAIT_OPEN through THE_END hold 22, 23, 24, 27, 28, 31, 32 and 33, skipping the
        // integers that the second run below fills in.
        listObject.add(
            ItemEffect(
                ItemPortraitOpenEffect(mainEditorActivity, controllerEffects),
                R.string.basic_portrait_open,
                22,
                TypeBasicEffect.PORTRAIT_OPEN.toString()
            )
        )
        listObject.add(
            ItemEffect(
                ItemLandscapeCloseEffect(mainEditorActivity, controllerEffects),
                R.string.basic_landscape_close,
                23,
                TypeBasicEffect.LANDSCAPE_CLOSE.toString()
            )
        )
        listObject.add(
            ItemEffect(
                ItemRectangleEffect(mainEditorActivity, controllerEffects),
                R.string.basic_rectangle,
                24,
                TypeBasicEffect.RECTANGLE.toString()
            )
        )
        listObject.add(
            ItemEffect(
                ItemBlinkEffect(mainEditorActivity, controllerEffects),
                R.string.basic_blink,
                27,
                TypeBasicEffect.BLINK.toString()
            )
        )
        // The label resource basic_pulse does not share its name with the constant PULSE_BARS, so
        // a search by one name will not find the other.
        listObject.add(
            ItemEffect(
                ItemPulseBarsEffect(mainEditorActivity, controllerEffects),
                R.string.basic_pulse,
                28,
                TypeBasicEffect.PULSE_BARS.toString()
            )
        )
        listObject.add(
            ItemEffect(
                ItemHorizontalCloseEffect(mainEditorActivity, controllerEffects),
                R.string.basic_horizontal_close,
                31,
                TypeBasicEffect.HORIZONTAL_CLOSE.toString()
            )
        )
        listObject.add(
            ItemEffect(
                ItemVerticalCloseEffect(mainEditorActivity, controllerEffects),
                R.string.basic_vertical_close,
                32,
                TypeBasicEffect.VERTICAL_CLOSE.toString()
            )
        )
        listObject.add(
            ItemEffect(
                ItemTheEndEffect(mainEditorActivity, controllerEffects),
                R.string.basic_the_end,
                33,
                TypeBasicEffect.THE_END.toString()
            )
        )
        // LOW_EXPOSURE holds 37, the largest integer; because the 38 entries hold 0 to 37, the
        // next unused integer is 38.
        listObject.add(
            ItemEffect(
                ItemLowExposureEffect(mainEditorActivity, controllerEffects),
                R.string.basic_low_exposure,
                37,
                TypeBasicEffect.LOW_EXPOSURE.toString()
            )
        )
        // A second run starts here at low values: MOVIE holds 2 at index 20, and the entries after
        // it fill the gaps 7, 11 to 15, 19 to 21, 25 to 26, 29 to 30, 3 and 34 to 36.
        listObject.add(
            ItemEffect(
                ItemMovieEffect(mainEditorActivity, controllerEffects),
                R.string.basic_movie,
                2,
                TypeBasicEffect.MOVIE.toString()
            )
        )
        listObject.add(
            ItemEffect(
                ItemArrowMagnifierEffect(mainEditorActivity, controllerEffects),
                R.string.basic_arrow_magnifier,
                7,
                TypeBasicEffect.ARROW_MAGNIFIER.toString()
            )
        )
        // The label resource basic_screen_shot and the constant SCREENSHOT_MAGNIFIER are named
        // differently.
        listObject.add(
            ItemEffect(
                ItemScreenshotMagnifierEffect(mainEditorActivity, controllerEffects),
                R.string.basic_screen_shot,
                11,
                TypeBasicEffect.SCREENSHOT_MAGNIFIER.toString()
            )
        )
        listObject.add(
            ItemEffect(
                ItemMagnifierEffect(mainEditorActivity, controllerEffects),
                R.string.basic_magnifier,
                12,
                TypeBasicEffect.MAGNIFIER.toString()
            )
        )
        listObject.add(
            ItemEffect(
                ItemDashMagnifierEffect(mainEditorActivity, controllerEffects),
                R.string.basic_dash_magnifier,
                13,
                TypeBasicEffect.DASH_MAGNIFIER.toString()
            )
        )
        listObject.add(
            ItemEffect(
                ItemHeartMagnifierEffect(mainEditorActivity, controllerEffects),
                R.string.basic_heart_magnifier,
                14,
                TypeBasicEffect.HEART_MAGNIFIER.toString()
            )
        )
        listObject.add(
            ItemEffect(
                ItemMirrorEffect(mainEditorActivity, controllerEffects),
                R.string.basic_mirror,
                15,
                TypeBasicEffect.MIRROR.toString()
            )
        )
        // HAZY, BLURRY_FOCUS and BLUR_CLOSE hold 19, 20 and 21, the gap between FADE_OUT at 18 and
        // PORTRAIT_OPEN at 22.
        listObject.add(
            ItemEffect(
                ItemHazyEffect(mainEditorActivity, controllerEffects),
                R.string.basic_hazy,
                19,
                TypeBasicEffect.HAZY.toString()
            )
        )
        listObject.add(
            ItemEffect(
                ItemBlurryFocusEffect(mainEditorActivity, controllerEffects),
                R.string.basic_blurry_focus,
                20,
                TypeBasicEffect.BLURRY_FOCUS.toString()
            )
        )
        listObject.add(
            ItemEffect(
                ItemBlurCloseEffect(mainEditorActivity, controllerEffects),
                R.string.basic_blur_close,
                21,
                TypeBasicEffect.BLUR_CLOSE.toString()
            )
        )
        listObject.add(
            ItemEffect(
                ItemFisheyeEffect(mainEditorActivity, controllerEffects),
                R.string.basic_fish_eyes,
                25,
                TypeBasicEffect.FISHEYE.toString()
            )
        )
        listObject.add(
            ItemEffect(
                ItemToBandW(mainEditorActivity, controllerEffects),
                R.string.basic_to_band_W,
                26,
                TypeBasicEffect.TO_BAND_W.toString()
            )
        )
        listObject.add(
            ItemEffect(
                ItemGridEffect(mainEditorActivity, controllerEffects),
                R.string.basic_grid,
                29,
                TypeBasicEffect.GRID.toString()
            )
        )
        listObject.add(
            ItemEffect(
                ItemCameraFocusEffect(mainEditorActivity, controllerEffects),
                R.string.basic_camera_focus,
                30,
                TypeBasicEffect.CAMERA_FOCUS.toString()
            )
        )
        // TO_COLOR fills 3, the last low integer still unused after the first run.
        listObject.add(
            ItemEffect(
                ItemToColorEffect(mainEditorActivity, controllerEffects),
                R.string.basic_to_color,
                3,
                TypeBasicEffect.TO_COLOR.toString()
            )
        )
        listObject.add(
            ItemEffect(
                ItemVignetteEffect(mainEditorActivity, controllerEffects),
                R.string.basic_vignette,
                34,
                TypeBasicEffect.VIGNETTE.toString()
            )
        )
        listObject.add(
            ItemEffect(
                ItemSoftEffect(mainEditorActivity, controllerEffects),
                R.string.basic_soft,
                35,
                TypeBasicEffect.SOFT.toString()
            )
        )
        // Last entry, at index 37 with integer 36; a newly appended effect would take index 38.
        listObject.add(
            ItemEffect(
                ItemSlantedBlurEffect(mainEditorActivity, controllerEffects),
                R.string.basic_slanted_blur,
                36,
                TypeBasicEffect.SLANTED_BLUR.toString()
            )
        )

    }

}
