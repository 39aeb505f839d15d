/*
 * Holds the string names of app events, grouped by screen area in the comments above each group,
 * plus one helper that turns a number into a bucketed event name. Most names are plain strings.
 * Those containing %s are templates that must be passed through String.format before use, either
 * by getEventName for one-value buckets or by the caller directly. The object keeps no mutable
 * state, and getEventName depends only on its arguments.
 */
package g3.videoeditor

/**
 * A Kotlin object is a single instance, and every field here is a const val, which is inlined at
 * each call site; code in other modules that uses these names picks up a changed value only after
 * it is recompiled.
 */
object MyEventFirebase {
    //UI with tab
    const val CLICK_TAB_HOME    = "CLICK_TAB_HOME"
    /**
     * The stored value is shorter than the constant's name, and the value is what callers receive,
     * so renaming the constant leaves the emitted string unchanged.
     */
    const val CLICK_TAB_TEMPLATE    = "CLICK_TAB_TEM"
    const val CLICK_TAB_GALLERY    = "CLICK_TAB_GALLERY"

    //UI with project
    const val CLICK_ICON_SETTING = "CLICK_ICON_SETTING"
    const val CLICK_ITEM_PROJECT = "CLICK_ITEM_PROJECT"
    /**
     * Names ending in an underscore carry one %s slot, meant for getEventName. For example,
     * getEventName(100, 10, 37, RATIO_USE_IN_PROJECT_) yields "RATIO_USE_IN_PROJECT_30_40".
     */
    const val RATIO_USE_IN_PROJECT_ = "RATIO_USE_IN_PROJECT_%s"
    const val DURATION_USE_IN_PROJECT_ = "DURATION_USE_IN_PROJECT_%s"
    const val TOTAL_MUSIC_USE_IN_PROJECT_ = "TOTAL_MUSIC_USE_IN_PROJECT_%s"
    const val TOTAL_PHOTO_USE_IN_PROJECT_ = "TOTAL_PHOTO_USE_IN_PROJECT_%s"
    const val TOTAL_VIDEO_USE_IN_PROJECT_ = "TOTAL_VIDEO_USE_IN_PROJECT_%s"
    /**
     * Same single-slot pattern as the project totals above, so the bucket text is appended after
     * "NOT_SUPPORT_".
     */
    const val TOTAL_VIDEO_NOT_SUPPORT_ = "TOTAL_VIDEO_NOT_SUPPORT_%s"
    const val TOTAL_STICKER_USE_IN_PROJECT_ = "TOTAL_STICKER_USE_IN_PROJECT_%s"
    const val TOTAL_TEXT_USE_IN_PROJECT_ = "TOTAL_TEXT_USE_IN_PROJECT_%s"
    const val TOTAL_EFFECT_USE_IN_PROJECT_ = "TOTAL_EFFECT_USE_IN_PROJECT_%s"
    const val TOTAL_FRAME_USE_IN_PROJECT_ = "TOTAL_FRAME_USE_IN_PROJECT_%s"
    const val TOTAL_TRANSITION_USE_IN_PROJECT_ = "TOTAL_TRANSITION_USE_IN_PROJECT_%s"
    const val TOTAL_TRANSFORM_IN_USE_IN_PROJECT_ = "TOTAL_TRANSFORM_IN_USE_IN_PROJECT_%s"
    const val TOTAL_TRANSFORM_COMBO_USE_IN_PROJECT_ = "TOTAL_TRANSFORM_COMBO_USE_IN_PROJECT_%s"
    const val TOTAL_TRANSFORM_OUT_USE_IN_PROJECT_ = "TOTAL_TRANSFORM_OUT_USE_IN_PROJECT_%s"

    /**
     * This name ends in "_%s" even though the constant has no trailing underscore. It still needs
     * formatting before use, otherwise the literal "%s" stays in the string.
     */
    const val PREVIEW_DROP_TIME_IN_PROJECT = "PREVIEW_DROP_TIME_IN_PROJECT_%s"


    //UI with button screen editor
    const val CLICK_BUTTON_SAVE    = "CLICK_BUTTON_SAVE"
    const val CLICK_BUTTON_EDITOR    = "CLICK_BUTTON_EDITOR"
    const val CLICK_BUTTON_COVER    = "CLICK_BUTTON_COVER"
    const val CLICK_BUTTON_MUSIC    = "CLICK_BUTTON_MUSIC"
    const val CLICK_BUTTON_VIDEO_MAKER    = "CLICK_BUTTON_VIDEO_MAKER"

    const val CLICK_BUTTON_RATE    = "CLICK_BUTTON_RATE"
    const val CLICK_BUTTON_POSITION    = "CLICK_BUTTON_POSITION"
    const val CLICK_BUTTON_CANVAS    = "CLICK_BUTTON_CANVAS"
    const val CLICK_BUTTON_TEXT    = "CLICK_BUTTON_TEXT"
    const val CLICK_BUTTON_STICKER    = "CLICK_BUTTON_STICKER"
    const val CLICK_BUTTON_FRAME    = "CLICK_BUTTON_FRAME"
    const val CLICK_BUTTON_EFFECTS    = "CLICK_BUTTON_EFFECTS"
    const val CLICK_BUTTON_TRANSITION    = "CLICK_BUTTON_TRANSITION"

    const val CLICK_BUTTON_EDITOR_ADJUST    = "CLICK_BUTTON_EDITOR_ADJUST"
    const val CLICK_BUTTON_EDITOR_CROP    = "CLICK_BUTTON_EDITOR_CROP"
    const val CLICK_BUTTON_EDITOR_DURATION    = "CLICK_BUTTON_EDITOR_DURATION"

    const val CLICK_BUTTON_SOUND_OF_VIDEO    = "CLICK_BUTTON_SOUND_OF_VIDEO"
    const val CLICK_BUTTON_VIEW_ALL_TEMPLATE    = "CLICK_BUTTON_VIEW_ALL_TEMPLATE"
    const val CLICK_BUTTON_USE_TEMPLATE    = "CLICK_BUTTON_USE_TEMPLATE"

    const val SHOW_RESULT_SEARCH_TEMPLATE    = "SHOW_RESULT_SEARCH_TEMPLATE"
    const val LOAD_PROJECT_TEMPLATE    = "LOAD_PROJECT_TEMPLATE"
    const val SHOW_PREVIEW_TEMPLATE    = "SHOW_PREVIEW_TEMPLATE"

    const val DRAG_PREVIEW_TEMPLATE    = "DRAG_PREVIEW_TEMPLATE"
    /**
     * Template counterpart of PREVIEW_DROP_TIME_IN_PROJECT, with the same single %s slot that must
     * be filled before use.
     */
    const val PREVIEW_DROP_TIME_IN_TEMPLATE    = "PREVIEW_DROP_TIME_IN_TEMPLATE_%s"

    const val CLICK_BUTTON_EDITOR_ALIGN_INSIDE    = "CLICK_BUTTON_EDITOR_ALIGN_INSIDE"
    const val CLICK_BUTTON_EDITOR_ALIGN_CROP    = "CLICK_BUTTON_EDITOR_ALIGN_CROP"


    const val CLICK_BUTTON_EDITOR_ALIGN    = "CLICK_BUTTON_EDITOR_ALIGN"
    const val CLICK_BUTTON_EDITOR_SPLIT    = "CLICK_BUTTON_EDITOR_SPLIT"
    const val CLICK_BUTTON_EDITOR_TRANSFORM    = "CLICK_BUTTON_EDITOR_TRANSFORM"
    const val CLICK_BUTTON_EDITOR_IMAGE    = "CLICK_BUTTON_EDITOR_IMAGE"
    const val CLICK_BUTTON_EDITOR_DUPLICATE    = "CLICK_BUTTON_EDITOR_DUPLICATE"
    const val CLICK_BUTTON_EDITOR_REPLACE    = "CLICK_BUTTON_EDITOR_REPLACE"
    const val CLICK_BUTTON_EDITOR_CHROMA_KEY    = "CLICK_BUTTON_EDITOR_CHROMA_KEY"
    const val CLICK_BUTTON_EDITOR_OVERLAY    = "CLICK_BUTTON_EDITOR_OVERLAY"
    const val CLICK_BUTTON_EDITOR_MASK    = "CLICK_BUTTON_EDITOR_MASK"
    const val CLICK_BUTTON_EDITOR_BACKGROUND    = "CLICK_BUTTON_EDITOR_BACKGROUND"
    const val CLICK_BUTTON_EDITOR_VOLUME    = "CLICK_BUTTON_EDITOR_VOLUME"
    const val CLICK_BUTTON_EDITOR_FILTER    = "CLICK_BUTTON_EDITOR_FILTER"
    const val CLICK_BUTTON_EDITOR_DRAW    = "CLICK_BUTTON_EDITOR_DRAW"
    const val CLICK_BUTTON_EDITOR_EXTRACT_AUDIO    = "CLICK_BUTTON_EDITOR_EXTRACT_AUDIO"
    const val CLICK_BUTTON_EDITOR_DELETE    = "CLICK_BUTTON_EDITOR_DELETE"

    const val CLICK_BUTTON_MUSIC_ADJUST    = "CLICK_BUTTON_MUSIC_ADJUST"
    const val CLICK_BUTTON_MUSIC_REPLACE    = "CLICK_BUTTON_MUSIC_REPLACE"
    const val CLICK_BUTTON_MUSIC_SPLIT    = "CLICK_BUTTON_MUSIC_SPLIT"
    const val CLICK_BUTTON_MUSIC_SPEED    = "CLICK_BUTTON_MUSIC_SPEED"
    const val CLICK_BUTTON_MUSIC_DUPLICATE    = "CLICK_BUTTON_MUSIC_DUPLICATE"
    const val CLICK_BUTTON_MUSIC_DELETE    = "CLICK_BUTTON_MUSIC_DELETE"
    const val CLICK_BUTTON_MUSIC_RECORD    = "CLICK_BUTTON_MUSIC_RECORD"
    const val CLICK_BUTTON_MUSIC_RECORD_DONE    = "CLICK_BUTTON_MUSIC_RECORD_DONE"

    const val CLICK_BUTTON_MUSIC_ADD    = "CLICK_BUTTON_MUSIC_ADD"
    const val CLICK_BUTTON_MUSIC_ADD_SOUND    = "CLICK_BUTTON_MUSIC_ADD_SOUND"
    const val CLICK_BUTTON_MUSIC_ADD_DEVICE    = "CLICK_BUTTON_MUSIC_ADD_DEVICE"
    const val CLICK_BUTTON_MUSIC_ADD_RECORD    = "CLICK_BUTTON_MUSIC_ADD_RECORD"
    const val CLICK_BUTTON_MUSIC_ADD_EXTRACT    = "CLICK_BUTTON_MUSIC_ADD_EXTRACT"
    const val CLICK_BUTTON_MUSIC_ADD_ONLINE    = "CLICK_BUTTON_MUSIC_ADD_ONLINE"


    const val CLICK_BUTTON_EDITOR_BACKGROUND_COLOR    = "CLICK_BUTTON_EDITOR_BACKGROUND_COLOR"
    const val CLICK_BUTTON_EDITOR_BACKGROUND_IMAGE    = "CLICK_BUTTON_EDITOR_BACKGROUND_IMAGE"
    const val CLICK_BUTTON_EDITOR_BACKGROUND_BLUR    = "CLICK_BUTTON_EDITOR_BACKGROUND_BLUR"

    const val CLICK_BUTTON_MASK_KEY_INVERT    = "CLICK_BUTTON_MASK_KEY_INVERT"

    const val CLICK_BUTTON_STICKER_ADJUST    = "CLICK_BUTTON_STICKER_ADJUST"
    const val CLICK_BUTTON_STICKER_DUPLICATE    = "CLICK_BUTTON_STICKER_DUPLICATE"
    const val CLICK_BUTTON_STICKER_DELETE    = "CLICK_BUTTON_STICKER_DELETE"
    const val CLICK_BUTTON_STICKER_ADD    = "CLICK_BUTTON_STICKER_ADD"
    const val CLICK_BUTTON_STICKER_TRANSFORM    = "CLICK_BUTTON_STICKER_TRANSFORM"
    const val CLICK_BUTTON_STICKER_TRANSFORM_IN    = "CLICK_BUTTON_STICKER_TRANSFORM_IN"
    const val CLICK_BUTTON_STICKER_TRANSFORM_COMBO    = "CLICK_BUTTON_STICKER_TRANSFORM_COMBO"
    const val CLICK_BUTTON_STICKER_TRANSFORM_OUT    = "CLICK_BUTTON_STICKER_TRANSFORM_OUT"


    const val CLICK_BUTTON_CHROMA_KEY_CHOOSE_COLOR    = "CLICK_BUTTON_CHROMA_KEY_CHOOSE_COLOR"
    const val CLICK_BUTTON_CHROMA_KEY_INTENSITY    = "CLICK_BUTTON_CHROMA_KEY_INTENSITY"
    const val CLICK_BUTTON_CHROMA_KEY_SHADOW    = "CLICK_BUTTON_CHROMA_KEY_SHADOW"

    const val APPLY_TRANSFORM_COMBO    = "APPLY_TRANSFORM_COMBO"
    const val APPLY_TRANSFORM_IN    = "APPLY_TRANSFORM_IN"
    const val APPLY_TRANSFORM_OUT    = "APPLY_TRANSFORM_OUT"
    const val APPLY_FILTER    = "APPLY_FILTER"
    const val APPLY_OVERLAY    = "APPLY_OVERLAY"
    const val CLICK_BUTTON_EDITOR_IMAGE_ROTATE    = "CLICK_BUTTON_EDITOR_IMAGE_ROTATE"
    const val CLICK_BUTTON_EDITOR_IMAGE_FLIP_H    = "CLICK_BUTTON_EDITOR_IMAGE_FLIP_H"
    const val CLICK_BUTTON_EDITOR_IMAGE_FLIP_V    = "CLICK_BUTTON_EDITOR_IMAGE_FLIP_V"
    const val CLICK_BUTTON_EDITOR_IMAGE_CROP    = "CLICK_BUTTON_EDITOR_IMAGE_CROP"

    const val CLICK_BUTTON_ADD_PHOTO    = "CLICK_BUTTON_ADD_PHOTO"

    const val CLICK_BUTTON_TEXT_ADD    = "CLICK_BUTTON_TEXT_ADD"
    const val CLICK_BUTTON_TEXT_TEMPLATE    = "CLICK_BUTTON_TEXT_TEMPLATE"
    const val CLICK_BUTTON_TEXT_FONT    = "CLICK_BUTTON_TEXT_FONT"
    const val CLICK_BUTTON_TEXT_BUBBLE    = "CLICK_BUTTON_TEXT_BUBBLE"
    const val CLICK_BUTTON_TEXT_EDIT    = "CLICK_BUTTON_TEXT_EDIT"


    const val CLICK_BUTTON_TEXT_ADJUST    = "CLICK_BUTTON_TEXT_ADJUST"
    const val CLICK_BUTTON_TEXT_DUPLICATE    = "CLICK_BUTTON_TEXT_DUPLICATE"
    const val CLICK_BUTTON_TEXT_DELETE    = "CLICK_BUTTON_TEXT_DELETE"
    const val CLICK_BUTTON_TEXT_ANIMATION    = "CLICK_BUTTON_TEXT_ANIMATION"
    const val CLICK_BUTTON_TEXT_TRANSFORM    = "CLICK_BUTTON_TEXT_TRANSFORM"


    const val CLICK_BUTTON_TEXT_TRANSFORM_IN    = "CLICK_BUTTON_TEXT_TRANSFORM_IN"
    const val CLICK_BUTTON_TEXT_TRANSFORM_COMBO    = "CLICK_BUTTON_TEXT_TRANSFORM_COMBO"
    const val CLICK_BUTTON_TEXT_TRANSFORM_OUT    = "CLICK_BUTTON_TEXT_TRANSFORM_OUT"

    const val CLICK_BUTTON_FRAME_ADJUST    = "CLICK_BUTTON_FRAME_ADJUST"
    const val CLICK_BUTTON_FRAME_DUPLICATE    = "CLICK_BUTTON_FRAME_DUPLICATE"
    const val CLICK_BUTTON_FRAME_DELETE    = "CLICK_BUTTON_FRAME_DELETE"
    const val CLICK_BUTTON_FRAME_ADD    = "CLICK_BUTTON_FRAME_ADD"


    const val CLICK_BUTTON_EFFECTS_ADJUST    = "CLICK_BUTTON_EFFECTS_ADJUST"
    const val CLICK_BUTTON_EFFECTS_DUPLICATE    = "CLICK_BUTTON_EFFECTS_DUPLICATE"
    const val CLICK_BUTTON_EFFECTS_DELETE    = "CLICK_BUTTON_EFFECTS_DELETE"
    const val CLICK_BUTTON_EFFECTS_ADD    = "CLICK_BUTTON_EFFECTS_ADD"



    //UI - theme
    const val CLICK_BUTTON_THEMES    = "CLICK_BUTTON_THEMES"
    const val APPLY_THEMES    = "APPLY_THEMES"
    const val APPLY_PREVIEW_THEMES    = "APPLY_PREVIEW_THEMES"

    const val CANCEL_THEMES    = "CANCEL_THEMES"
    /**
     * Two %s slots. getEventName passes only one argument, and String.format throws
     * MissingFormatArgumentException when a slot has no argument, so this name must be formatted
     * directly with two values.
     */
    const val CLICK_ITEM_THEMES    = "CLICK_ITEM_THEMES_%s_%s"
    const val SAVE_VIDEO_WITH_THEMES    = "SAVE_VIDEO_WITH_THEMES"
    /**
     * Also has two slots, so the same rule as CLICK_ITEM_THEMES applies: format it with two
     * arguments, not through getEventName.
     */
    const val SAVE_WITH_THEME    = "SAVE_WITH_THEME_%s_%s"

    const val SAVE_VIDEO_NO_THEMES    = "SAVE_VIDEO_NO_THEMES"
    /**
     * One slot, so it can be filled either by getEventName or by a direct String.format with a
     * single value.
     */
    const val SCROLL_END_CATE_    = "SCROLL_END_CATE_%s"

    const val SAVE_VIDEO_NO_TEMPLATE    = "SAVE_VIDEO_NO_TEMPLATE"
    const val SAVE_VIDEO_WITH_TEMPLATE    = "SAVE_VIDEO_WITH_TEMPLATE"

    const val SHOW_POPUP_VIP   = "SHOW_POPUP_VIP"
    const val CLICK_BUTTON_SAVE_PROJECT    = "CLICK_BUTTON_SAVE_PROJECT"
    const val CLICK_BUTTON_SAVE_PROJECT_WITH_THEMES    = "CLICK_BUTTON_SAVE_PROJECT_WITH_THEMES"

    //UI export
    const val SAVE_360P    = "SAVE_360P"
    const val SAVE_480P    = "SAVE_480P"
    const val SAVE_720P    = "SAVE_720P"
    const val SAVE_1080P    = "SAVE_1080P"
    /**
     * The SAVE_TEMPLATE_ names mirror the plain SAVE_ resolutions above so template exports are
     * counted separately. None of these has a placeholder.
     */
    const val SAVE_TEMPLATE_360P    = "SAVE_TEMPLATE_360P"
    const val SAVE_TEMPLATE_480P    = "SAVE_TEMPLATE_480P"
    const val SAVE_TEMPLATE_720P    = "SAVE_TEMPLATE_720P"
    const val SAVE_TEMPLATE_1080P    = "SAVE_TEMPLATE_1080P"

    // Steps max down by step until it is not above current, then fills the bucket ("lo_hi" or the value) into event
    fun getEventName(max: Int, step: Int, current: Int, event: String): String {
        // Kotlin parameters are read-only, so a mutable copy shadows max for the loop to lower.
        var max = max
        // Lowers max by step until it no longer exceeds current. For max=100, step=10, current=37
        // it goes 100, 90, …, 30 and stops because 30 ≤ 37. If current is already ≥ max, the loop
        // does not run and max is used unchanged, so current=150 with max=100 still gives
        // "100_110". Negative current keeps descending: max=10, step=5, current=-3 ends at -5.
        // step must be positive whenever max > current, or the loop never finishes. Large gaps
        // with a small step mean many iterations.
        while (max > current) {
            max -= step
        }

        // The bucket holds its lower bound and excludes its upper bound. With max=100 and step=10,
        // current=40 stops at 40 (40 > 40 is false) and gives "40_50", not "30_40". A step above 1
        // produces a "lo_hi" range label; a step of 1 or less produces the single value.
        return if (step > 1) {
            // The range text is built as one String, so it fills exactly one %s. If event has no
            // placeholder, the argument is ignored and event comes back unchanged. If it has two,
            // String.format throws.
            String.format(event, "$max" + "_" + (max + step))
        } else {
            // With step=1 the loop stops at the first value not above current, so the result is
            // min(max, current). For example, max=10, current=7 gives "…_7", and current=12 gives
            // "…_10". The Int is rendered through %s as plain digits.
            String.format(event, max)
        }
    }
}
