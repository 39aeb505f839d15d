/*
 * Builds localized display titles for text animation types and pairs them with the constants of
 * three animation enums: entry, exit and combined. At construction, three private lookup lists are
 * filled once from the supplied Context's string resources, each entry pairing a listed enum
 * constant with an already resolved string. The public getters then walk every constant of the
 * matching enum in declaration order, find its title in the lookup list by linear search, and wrap
 * the pair in a DataTextAnimation. A constant that has no lookup entry still appears in the
 * result, with an empty title.
 */
package g3.version2.text

import android.content.Context
import g3.version2.text.animsticker.TypeAnimTextCombo
import g3.version2.text.animsticker.TypeAnimTextIn
import g3.version2.text.animsticker.TypeAnimTextOut
import g3.version2.text.entities.DataTitleAni
import g3.videoeditor.R

/**
 * The Context is used only to read string resources, and every title is resolved once during
 * construction. Titles therefore reflect the resource configuration in force when the instance was
 * created, and a later language change is not picked up until a new instance is built.
 */
class ConfigDataText(private val context: Context) {
    /**
     * Lookup table for entry animations, filled only by initTitleAniIn and read only by
     * getTitleAniTextIn. Its order decides lookup cost and which entry wins on a duplicate key,
     * but not the order callers see, because getAnimationIn orders by enum declaration.
     */
    private val listTitleAniIn = ArrayList<DataTitleAni<TypeAnimTextIn>>()
    /**
     * Lookup table for exit animations, filled only by initTitleAniOut and read only by
     * getTitleAniTextOut. Like the other two lists, it is never exposed, so callers cannot change
     * it.
     */
    private val listTitleAniOut = ArrayList<DataTitleAni<TypeAnimTextOut>>()
    /**
     * Lookup table for combined animations. Entries are added only from init, so its contents stay
     * fixed for the life of the instance.
     */
    private val listTitleAniCombo = ArrayList<DataTitleAni<TypeAnimTextCombo>>()

    /**
     * Kotlin runs property initializers and init blocks in textual order, so this block sees the
     * three lists already created. If it moved above their declarations, the fill methods would
     * reach uninitialized fields and fail at runtime.
     */
    init {
        // Each of the three fills touches only its own list, so their relative order carries no
        // meaning. Each one makes one getString call per entry, all during construction.
        initTitleAniIn()
        initTitleAniOut()
        initTitleAniCombo()
    }

    /**
     * Item type returned by the public getters, pairing a display title with its enum constant. As
     * a data class it compares by both fields, so two items with the same type but different
     * titles are not equal.
     */
    data class DataTextAnimation<T>(
        val title: String,
        val type: T
    )

    /**
     * Scans the combo list from the start and returns the title of the first entry whose key
     * equals type. An earlier duplicate would therefore shadow a later one, and an unlisted
     * constant yields the empty string instead of null or an exception. Example: FLIP_COMBO is the
     * 24th entry added in initTitleAniCombo, so it matches at index 23 after 24 comparisons.
     */
    private fun getTitleAniTextCombo(type: TypeAnimTextCombo): String {
        for (i in listTitleAniCombo.indices) {
            // Enum equality is identity, so this matches only entries created with exactly this
            // constant.
            if (type == listTitleAniCombo[i].key)
                return listTitleAniCombo[i].title
        }
        /**
         * Reached only when no entry matches. The caller then gets a blank title, and no error is
         * raised.
         */
        return ""
    }

    /**
     * Same first-match linear scan over the entry list, with the empty string for an unlisted
     * constant. Example: SLIDE_LEFT_TO_RIGHT_IN is added first and matches on the first
     * comparison, while SPRING_IN is added 27th and needs 27 comparisons.
     */
    private fun getTitleAniTextIn(type: TypeAnimTextIn): String {
        for (i in listTitleAniIn.indices) {
            if (type == listTitleAniIn[i].key)
                return listTitleAniIn[i].title
        }
        // An entry constant with no add call in initTitleAniIn ends up here and is shown with no
        // text.
        return ""
    }

    /**
     * Same first-match linear scan over the exit list. Example: SLIDE_RIGHT_OUT is the third entry
     * added in initTitleAniOut, so it matches at index 2 on the third comparison, wherever the
     * enum declares it.
     */
    private fun getTitleAniTextOut(type: TypeAnimTextOut): String {
        for (i in listTitleAniOut.indices) {
            if (type == listTitleAniOut[i].key)
                return listTitleAniOut[i].title
        }
        return ""
    }

    /**
     * Adds one entry for each listed combo constant, with NONE first. Any TypeAnimTextCombo
     * constant left out here still reaches callers of getAnimationCombo, but with an empty title,
     * so a new enum constant needs its own add call.
     */
    private fun initTitleAniCombo() {
        // Inside apply, add resolves to the list's own add, so every call below appends to
        // listTitleAniCombo in the order written.
        listTitleAniCombo.apply {
            add(
                DataTitleAni(
                    TypeAnimTextCombo.NONE,
                    context.resources.getString(R.string.anim_text_combo_none)
                )
            )
            add(
                DataTitleAni(
                    TypeAnimTextCombo.PROJECTOR_1_COMBO,
                    context.resources.getString(R.string.anim_text_combo_projector_1)
                )
            )
            // This title and the next are read from resources with the in_ prefix rather than
            // anim_text_combo_ ones. Editing in_rainbow or in_rainbow_shadow therefore changes
            // these combo titles too.
            add(
                DataTitleAni(
                    TypeAnimTextCombo.RAINBOW_COMBO,
                    context.resources.getString(R.string.in_rainbow)
                )
            )
            add(
                DataTitleAni(
                    TypeAnimTextCombo.RAINBOW_1_COMBO,
                    context.resources.getString(R.string.in_rainbow_shadow)
                )
            )
            add(
                DataTitleAni(
                    TypeAnimTextCombo.PROJECTOR_2_COMBO,
                    context.resources.getString(R.string.anim_text_combo_projector_2)
                )
            )
            add(
                DataTitleAni(
                    TypeAnimTextCombo.PROJECTOR_3_COMBO,
                    context.resources.getString(R.string.anim_text_combo_projector_3)
                )
            )
            add(
                DataTitleAni(
                    TypeAnimTextCombo.WAVE_COMBO,
                    context.resources.getString(R.string.anim_text_combo_wave)
                )
            )
            add(
                DataTitleAni(
                    TypeAnimTextCombo.FOLD_COMBO,
                    context.resources.getString(R.string.anim_text_combo_fold)
                )
            )
            add(
                DataTitleAni(
                    TypeAnimTextCombo.RETRO_METRO_COMBO,
                    context.resources.getString(R.string.anim_text_combo_RETRO_METRO)
                )
            )
            add(
                DataTitleAni(
                    TypeAnimTextCombo.DUTCH_FIELD_COMBO,
                    context.resources.getString(R.string.anim_text_combo_DUTCH_FIELD)
                )
            )
            add(
                DataTitleAni(
                    TypeAnimTextCombo.RIVER_NIGHTS_COMBO,
                    context.resources.getString(R.string.anim_text_combo_RIVER_NIGHTS)
                )
            )
            add(
                DataTitleAni(
                    TypeAnimTextCombo.SPRING_PASTELS_COMBO,
                    context.resources.getString(R.string.anim_text_combo_SPRING_PASTELS)
                )
            )
            // ROTATE_COMBO and ROTATE_DEFAULT_COMBO further down are separate constants reading
            // separate resources. Each needs its own entry, or its lookup returns the empty
            // string.
            add(
                DataTitleAni(
                    TypeAnimTextCombo.ROTATE_COMBO,
                    context.resources.getString(R.string.anim_text_combo_rotate)
                )
            )
            add(
                DataTitleAni(
                    TypeAnimTextCombo.C006_COMBO,
                    context.resources.getString(R.string.anim_text_combo_c006)
                )
            )
            add(
                DataTitleAni(
                    TypeAnimTextCombo.M006_COMBO,
                    context.resources.getString(R.string.anim_text_combo_m006)
                )
            )
            add(
                DataTitleAni(
                    TypeAnimTextCombo.MAP_COMBO,
                    context.resources.getString(R.string.anim_text_combo_map)
                )
            )
            add(
                DataTitleAni(
                    TypeAnimTextCombo.SPOOKY_COMBO,
                    context.resources.getString(R.string.anim_text_combo_spooky)
                )
            )
            add(
                DataTitleAni(
                    TypeAnimTextCombo.LOADING_COMBO,
                    context.resources.getString(R.string.anim_text_combo_loading)
                )
            )
            // The four scroll directions each have their own constant and resource. Leaving one
            // out would blank only that direction's title.
            add(
                DataTitleAni(
                    TypeAnimTextCombo.SCROLL_TOP_TO_BOTTOM_COMBO,
                    context.resources.getString(R.string.anim_text_combo_scroll_top_to_bottom)
                )
            )
            add(
                DataTitleAni(
                    TypeAnimTextCombo.SCROLL_BOTTOM_TO_TOP_COMBO,
                    context.resources.getString(R.string.anim_text_combo_scroll_bottom_to_top)
                )
            )
            add(
                DataTitleAni(
                    TypeAnimTextCombo.SCROLL_LEFT_TO_RIGHT_COMBO,
                    context.resources.getString(R.string.anim_text_combo_scroll_left_to_right)
                )
            )
            add(
                DataTitleAni(
                    TypeAnimTextCombo.SCROLL_RIGHT_TO_LEFT_COMBO,
                    context.resources.getString(R.string.anim_text_combo_scroll_right_to_left)
                )
            )
            add(
                DataTitleAni(
                    TypeAnimTextCombo.RANDOM_BOUNCE_COMBO,
                    context.resources.getString(R.string.anim_text_combo_random_bounce)
                )
            )
            add(
                DataTitleAni(
                    TypeAnimTextCombo.FLIP_COMBO,
                    context.resources.getString(R.string.anim_text_combo_flip)
                )
            )
            add(
                DataTitleAni(
                    TypeAnimTextCombo.ROTATE_DEFAULT_COMBO,
                    context.resources.getString(R.string.anim_text_combo_ROTATE_DEFAULT)
                )
            )
            add(
                DataTitleAni(
                    TypeAnimTextCombo.FLASH_COMBO,
                    context.resources.getString(R.string.anim_text_combo_FLASH)
                )
            )
            add(
                DataTitleAni(
                    TypeAnimTextCombo.SHAKE_1_COMBO,
                    context.resources.getString(R.string.anim_text_combo_SHAKE_1)
                )
            )
            add(
                DataTitleAni(
                    TypeAnimTextCombo.SWING_COMBO,
                    context.resources.getString(R.string.anim_text_combo_swing)
                )
            )
            add(
                DataTitleAni(
                    TypeAnimTextCombo.PULSE_COMBO,
                    context.resources.getString(R.string.anim_text_combo_PULSE)
                )
            )
        }

    }

    /**
     * Adds the entry-animation titles. Several of these resources (in_left_tight, in_right_left,
     * in_bottom_top, in_top_bottom, in_type_1) are read again by initTitleAniOut, so editing one
     * of them changes an entry title and an exit title together.
     */
    private fun initTitleAniIn() {
        listTitleAniIn.apply {
            // The enum constant runs left-to-right, while its resource is named in_left_tight. The
            // string is looked up by that exact resource name, so the id must be kept as written.
            add(
                DataTitleAni(
                    TypeAnimTextIn.SLIDE_LEFT_TO_RIGHT_IN,
                    context.resources.getString(R.string.in_left_tight)
                )
            )
            add(
                DataTitleAni(
                    TypeAnimTextIn.SLIDE_RIGHT_TO_LEFT_IN,
                    context.resources.getString(R.string.in_right_left)
                )
            )
            add(
                DataTitleAni(
                    TypeAnimTextIn.SLIDE_BOTTOM_TO_TOP_IN,
                    context.resources.getString(R.string.in_bottom_top)
                )
            )
            add(
                DataTitleAni(
                    TypeAnimTextIn.SLIDE_TOP_TO_BOTTOM_IN,
                    context.resources.getString(R.string.in_top_bottom)
                )
            )
            add(
                DataTitleAni(
                    TypeAnimTextIn.SLIDE_JUDDER_UP_IN,
                    context.resources.getString(R.string.in_judder_up)
                )
            )
            add(
                DataTitleAni(
                    TypeAnimTextIn.CLOCK_WIPE_IN,
                    context.resources.getString(R.string.in_clock_wipe)
                )
            )
            add(
                DataTitleAni(
                    TypeAnimTextIn.SUNRISE_IN,
                    context.resources.getString(R.string.in_sunrise)
                )
            )
            add(
                DataTitleAni(
                    TypeAnimTextIn.WIPE_LEFT_IN,
                    context.resources.getString(R.string.in_wipe_left)
                )
            )
            add(
                DataTitleAni(
                    TypeAnimTextIn.WIPE_RIGHT_IN,
                    context.resources.getString(R.string.in_wipe_right)
                )
            )
            add(
                DataTitleAni(
                    TypeAnimTextIn.FADE_WIPE_LEFT_IN,
                    context.resources.getString(R.string.in_fade_wipe_left)
                )
            )
            add(
                DataTitleAni(
                    TypeAnimTextIn.FADE_WIPE_RIGHT_IN,
                    context.resources.getString(R.string.in_fade_wipe_right)
                )
            )
            // This resource is named in_FADE_WIPE_UP with different casing from its neighbours.
            // Resource ids are case-sensitive, so it must be referenced exactly as written.
            add(
                DataTitleAni(
                    TypeAnimTextIn.FADE_WIPE_UP_IN,
                    context.resources.getString(R.string.in_FADE_WIPE_UP)
                )
            )
            add(
                DataTitleAni(
                    TypeAnimTextIn.FADE_WIPE_DOWN_IN,
                    context.resources.getString(R.string.in_fade_wipe_down)

                )
            )
            add(
                DataTitleAni(
                    TypeAnimTextIn.WIPE_UP_IN,
                    context.resources.getString(R.string.in_wipe_up)
                )
            )
            add(
                DataTitleAni(
                    TypeAnimTextIn.WIPE_DOWN_IN,
                    context.resources.getString(R.string.in_wipe_down)
                )
            )
            add(
                DataTitleAni(
                    TypeAnimTextIn.TYPE_1_IN,
                    context.resources.getString(R.string.in_type_1)
                )
            )
            add(
                DataTitleAni(
                    TypeAnimTextIn.KARAOKE_IN,
                    context.resources.getString(R.string.in_karaoke)
                )
            )
            add(
                DataTitleAni(
                    TypeAnimTextIn.GROW_IN,
                    context.resources.getString(R.string.in_grow)
                )
            )
            add(
                DataTitleAni(
                    TypeAnimTextIn.TURN_HORIZONTAL_IN,
                    context.resources.getString(R.string.in_turn_horizontal)
                )
            )
            add(
                DataTitleAni(
                    TypeAnimTextIn.OPEN_IN,
                    context.resources.getString(R.string.in_open)
                )
            )
            add(
                DataTitleAni(
                    TypeAnimTextIn.BOING_IN,
                    context.resources.getString(R.string.in_boing)
                )
            )
            add(
                DataTitleAni(
                    TypeAnimTextIn.ZOOM_IN_IN,
                    context.resources.getString(R.string.in_zoom_in)
                )
            )
            add(
                DataTitleAni(
                    TypeAnimTextIn.ZOOM_OUT_IN,
                    context.resources.getString(R.string.in_zoom_out)
                )
            )
            add(
                DataTitleAni(
                    TypeAnimTextIn.BLUR_IN,
                    context.resources.getString(R.string.in_blur)
                )
            )
            add(
                DataTitleAni(
                    TypeAnimTextIn.BOUNCE_IN_IN,
                    context.resources.getString(R.string.in_bounce_in)
                )
            )
            add(
                DataTitleAni(
                    TypeAnimTextIn.ROLL_IN_IN,
                    context.resources.getString(R.string.in_roll_in)
                )
            )
            add(
                DataTitleAni(
                    TypeAnimTextIn.SPRING_IN,
                    context.resources.getString(R.string.in_spring)
                )
            )
        }

    }

    /**
     * Adds the exit-animation titles. The list order here (left, bottom, right, top for the
     * slides) only affects lookup cost, because getAnimationOut orders results by
     * TypeAnimTextOut's declaration.
     */
    private fun initTitleAniOut() {
        listTitleAniOut.apply {
            // The first seven exit titles come from in_ resources. For example, SLIDE_LEFT_OUT
            // reads in_left_tight, the same resource used for SLIDE_LEFT_TO_RIGHT_IN, so both show
            // identical text.
            add(
                DataTitleAni(
                    TypeAnimTextOut.SLIDE_LEFT_OUT,
                    context.resources.getString(R.string.in_left_tight)
                )
            )
            add(
                DataTitleAni(
                    TypeAnimTextOut.SLIDE_BOTTOM_OUT,
                    context.resources.getString(R.string.in_bottom_top)
                )
            )
            add(
                DataTitleAni(
                    TypeAnimTextOut.SLIDE_RIGHT_OUT,
                    context.resources.getString(R.string.in_right_left)
                )
            )
            add(
                DataTitleAni(
                    TypeAnimTextOut.SLIDE_TOP_OUT,
                    context.resources.getString(R.string.in_top_bottom)
                )
            )
            add(
                DataTitleAni(
                    TypeAnimTextOut.TYPE1_OUT,
                    context.resources.getString(R.string.in_type_1)
                )
            )
            add(
                DataTitleAni(
                    TypeAnimTextOut.TYPE2_OUT,
                    context.resources.getString(R.string.in_type_2)
                )
            )
            add(
                DataTitleAni(
                    TypeAnimTextOut.TYPE3_OUT,
                    context.resources.getString(R.string.in_type_3)
                )
            )
            // From here on, exit titles come from resources without the in_ prefix, so they can
            // change independently of the entry titles.
            add(
                DataTitleAni(
                    TypeAnimTextOut.ZOOM_IN_OUT,
                    context.resources.getString(R.string.zoom_in)
                )
            )
            add(
                DataTitleAni(
                    TypeAnimTextOut.ZOOM_OUT_OUT,
                    context.resources.getString(R.string.zoom_out)
                )
            )
            add(
                DataTitleAni(
                    TypeAnimTextOut.EXPAND_OUT,
                    context.resources.getString(R.string.expand)
                )
            )
            add(
                DataTitleAni(
                    TypeAnimTextOut.SPIN_OUT_1_OUT,
                    context.resources.getString(R.string.spin_out_1)
                )
            )
            add(
                DataTitleAni(
                    TypeAnimTextOut.GROW_OUT,
                    context.resources.getString(R.string.grow)
                )
            )
            add(
                DataTitleAni(
                    TypeAnimTextOut.SPRING_OUT,
                    context.resources.getString(R.string.spring)
                )
            )
            add(
                DataTitleAni(
                    TypeAnimTextOut.HORIZONTAL_CLOSE_OUT,
                    context.resources.getString(R.string.HORIZONTAL_CLOSE)
                )
            )
            add(
                DataTitleAni(
                    TypeAnimTextOut.TURN_HORIZONTAL_OUT,
                    context.resources.getString(R.string.TURN_HORIZONTAL)
                )
            )
            add(
                DataTitleAni(
                    TypeAnimTextOut.CLOCK_WIPE_OUT,
                    context.resources.getString(R.string.CLOCK_WIPE)
                )
            )
            add(
                DataTitleAni(
                    TypeAnimTextOut.ROLL_OUT_OUT,
                    context.resources.getString(R.string.ROLL_OUT)
                )
            )
            add(
                DataTitleAni(
                    TypeAnimTextOut.BOING_OUT,
                    context.resources.getString(R.string.BOING)
                )
            )

            // Lookup stops at the first match, so adding a second FADE_OUT_OUT entry later in this
            // list would have no visible effect.
            add(
                DataTitleAni(
                    TypeAnimTextOut.FADE_OUT_OUT,
                    context.resources.getString(R.string.FADE_OUT)
                )
            )
            add(
                DataTitleAni(
                    TypeAnimTextOut.WIPE_DOWN_OUT,
                    context.resources.getString(R.string.WIPE_DOWN)
                )
            )
            add(
                DataTitleAni(
                    TypeAnimTextOut.WIPE_UP_OUT,
                    context.resources.getString(R.string.WIPE_UP)
                )
            )
            add(
                DataTitleAni(
                    TypeAnimTextOut.WIPE_RIGHT_OUT,
                    context.resources.getString(R.string.WIPE_RIGHT)
                )
            )
            add(
                DataTitleAni(
                    TypeAnimTextOut.WIPE_LEFT_OUT,
                    context.resources.getString(R.string.WIPE_LEFT)
                )
            )
            add(
                DataTitleAni(
                    TypeAnimTextOut.FADE_WIPE_UP_OUT,
                    context.resources.getString(R.string.FADE_WIPE_UP)
                )
            )
            add(
                DataTitleAni(
                    TypeAnimTextOut.FADE_WIPE_DOWN_OUT,
                    context.resources.getString(R.string.FADE_WIPE_DOWN)
                )
            )
            add(
                DataTitleAni(
                    TypeAnimTextOut.FADE_WIPE_RIGHT_OUT,
                    context.resources.getString(R.string.FADE_WIPE_RIGHT)
                )
            )
            add(
                DataTitleAni(
                    TypeAnimTextOut.FADE_WIPE_LEFT_OUT,
                    context.resources.getString(R.string.FADE_WIPE_LEFT)
                )
            )
            add(
                DataTitleAni(
                    TypeAnimTextOut.SUNSET_OUT,
                    context.resources.getString(R.string.SUNSET)
                )
            )
        }

    }

    /**
     * Builds a new list on every call, with one item for each TypeAnimTextCombo constant in
     * declaration order, each titled through getTitleAniTextCombo. The caller owns the result, so
     * changing it leaves the lookup table untouched. Each item costs one linear scan over the 29
     * listed entries: a constant listed first costs 1 comparison, and one that is missing costs
     * all 29 before falling back to the empty string.
     */
    fun getAnimationCombo(): ArrayList<DataTextAnimation<TypeAnimTextCombo>> {
        val list = ArrayList<DataTextAnimation<TypeAnimTextCombo>>()
        // values() returns a new array on each call. The loop calls it once for the range and
        // twice per step, and every call yields the same constants in the same order.
        for (i in TypeAnimTextCombo.values().indices) {
            // Items are added even when the title lookup returns the empty string, so the result
            // size always equals the number of TypeAnimTextCombo constants.
            list.add(
                DataTextAnimation(
                    getTitleAniTextCombo(TypeAnimTextCombo.values()[i]),

                    TypeAnimTextCombo.values()[i]
                )
            )
        }
        return list
    }

    /**
     * Same construction as getAnimationCombo, over TypeAnimTextIn. Result order follows the enum
     * declaration, not initTitleAniIn, and the size equals TypeAnimTextIn.values().size. With 27
     * listed entries, any listed constant resolves within 27 comparisons.
     */
    fun getAnimationIn(): ArrayList<DataTextAnimation<TypeAnimTextIn>> {
        val list = ArrayList<DataTextAnimation<TypeAnimTextIn>>()
        for (i in TypeAnimTextIn.values().indices) {
            // Titles come from strings resolved at construction, so nothing is read from resources
            // here.
            list.add(
                DataTextAnimation(
                    getTitleAniTextIn(TypeAnimTextIn.values()[i]),

                    TypeAnimTextIn.values()[i]
                )
            )
        }
        return list
    }

    /**
     * Same construction over TypeAnimTextOut, resolved against the 28 exit entries. Every exit
     * constant appears exactly once, in declaration order, including any that initTitleAniOut does
     * not list, which get an empty title.
     */
    fun getAnimationOut(): ArrayList<DataTextAnimation<TypeAnimTextOut>> {
        val list = ArrayList<DataTextAnimation<TypeAnimTextOut>>()
        for (i in TypeAnimTextOut.values().indices) {
            // Each item pairs the looked-up title with the constant itself, so callers can act on
            // the type regardless of what text is shown.
            list.add(
                DataTextAnimation(
                    getTitleAniTextOut(TypeAnimTextOut.values()[i]),

                    TypeAnimTextOut.values()[i]
                )
            )
        }
        // The returned ArrayList is mutable. Callers may reorder or filter it, and each later call
        // still rebuilds the full list from the enum.
        return list
    }
}
