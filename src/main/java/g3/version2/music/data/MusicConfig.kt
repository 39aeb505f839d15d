/*
 * Builds the fixed catalogue of voice-changer presets that an editor screen offers. Each preset
 * pairs a label and a numeric effect id with a plain icon and a highlighted icon. The single
 * method creates a new list on every call, appends 41 entries in a fixed order and hands that list
 * to the caller. All icons come from the resources of the activity passed in, so an instance works
 * only while that activity can still serve resources. Nothing is kept between calls; the only
 * field is the activity reference.
 */
package g3.version2.music.data

import android.app.Activity
import android.graphics.drawable.Drawable
import g3.module.voicechanger.manager.ItemMusicEffect
import g3.videoeditor.R
import java.util.ArrayList

/**
 * The activity is held only to reach its resources. An instance kept after that activity finishes
 * still holds a strong reference to it and keeps it reachable.
 */
class MusicConfig(private val mainEditorActivity: Activity) {

    // Each entry: display name, effect id, icon, selected icon
    fun getListVoiceChange(): ArrayList<ItemMusicEffect> {
        // A fresh list is made per call, so changes a caller makes to its list never reach another
        // caller. The cost is that every call repeats all 82 drawable lookups, two per entry, so a
        // caller that needs the list often can keep the result instead of calling again.
        var itemMusicEffects: ArrayList<ItemMusicEffect> = ArrayList()
        itemMusicEffects.clear()

        // List order is the display order, and it matches the id order only in the opening block.
        // Positions 0 to 14 carry ids 0 to 14, so position and id agree here. Later entries skip
        // ids and the two drift apart.
        itemMusicEffects.add(
            ItemMusicEffect(
                "Normal",
                0,
                mainEditorActivity.resources.getDrawable(R.drawable.ic_aa_none),
                mainEditorActivity.resources.getDrawable(R.drawable.ic_normal_select)
            )
        )

        // Every entry resolves its two drawables with getDrawable on the activity's resources. A
        // missing resource id would throw Resources.NotFoundException and abort the whole list,
        // because nothing in this method catches it.
        itemMusicEffects.add(
            ItemMusicEffect(
                "Lolita",
                1,
                mainEditorActivity.resources.getDrawable(R.drawable.ic_lolita),
                mainEditorActivity.resources.getDrawable(R.drawable.ic_lolita_select)
            )
        )

        itemMusicEffects.add(
            ItemMusicEffect(
                "Uncle",
                2,
                mainEditorActivity.resources.getDrawable(R.drawable.ic_uncle),
                mainEditorActivity.resources.getDrawable(R.drawable.ic_uncle_select)
            )
        )

        itemMusicEffects.add(
            ItemMusicEffect(
                "Thriller",
                3,
                mainEditorActivity.resources.getDrawable(R.drawable.ic_thriller),
                mainEditorActivity.resources.getDrawable(R.drawable.ic_thriller_select)
            )
        )
        itemMusicEffects.add(
            ItemMusicEffect(
                "Funny",
                4,
                mainEditorActivity.resources.getDrawable(R.drawable.ic_funny),
                mainEditorActivity.resources.getDrawable(R.drawable.ic_funny_select)
            )
        )

        itemMusicEffects.add(
            ItemMusicEffect(
                "Ethereal",
                5,
                mainEditorActivity.resources.getDrawable(R.drawable.ic_ethereal),
                mainEditorActivity.resources.getDrawable(R.drawable.ic_ethereal_select)
            )
        )

        itemMusicEffects.add(
            ItemMusicEffect(
                "Big guy",
                6,
                mainEditorActivity.resources.getDrawable(R.drawable.ic_bigguy),
                mainEditorActivity.resources.getDrawable(R.drawable.ic_bigguy_select)
            )
        )
        itemMusicEffects.add(
            ItemMusicEffect(
                "Child",
                7,
                mainEditorActivity.resources.getDrawable(R.drawable.ic_child),
                mainEditorActivity.resources.getDrawable(R.drawable.ic_child_select)
            )
        )

        itemMusicEffects.add(
            ItemMusicEffect(
                "Female",
                8,
                mainEditorActivity.resources.getDrawable(R.drawable.ic_female),
                mainEditorActivity.resources.getDrawable(R.drawable.ic_female_select)
            )
        )
        itemMusicEffects.add(
            ItemMusicEffect(
                "Male",
                9,
                mainEditorActivity.resources.getDrawable(R.drawable.ic_male),
                mainEditorActivity.resources.getDrawable(R.drawable.ic_male_select)
            )
        )
        itemMusicEffects.add(
            ItemMusicEffect(
                "Old man",
                10,
                mainEditorActivity.resources.getDrawable(R.drawable.ic_oldman),
                mainEditorActivity.resources.getDrawable(R.drawable.ic_oldman_select)
            )
        )
        itemMusicEffects.add(
            ItemMusicEffect(
                "Old woman",
                11,
                mainEditorActivity.resources.getDrawable(R.drawable.ic_oldwoman),
                mainEditorActivity.resources.getDrawable(R.drawable.ic_oldwoman_select)
            )
        )
        itemMusicEffects.add(
            ItemMusicEffect(
                "Angle",
                12,
                mainEditorActivity.resources.getDrawable(R.drawable.ic_angel),
                mainEditorActivity.resources.getDrawable(R.drawable.ic_angel_select)
            )
        )
        itemMusicEffects.add(
            ItemMusicEffect(
                "Cave monster",
                13,
                mainEditorActivity.resources.getDrawable(R.drawable.ic_cavemonster),
                mainEditorActivity.resources.getDrawable(R.drawable.ic_cavemonster_select)
            )
        )
        // Demon closes the block where id equals list position. The list holds 15 entries at this
        // point, at positions 0 to 14.
        itemMusicEffects.add(
            ItemMusicEffect(
                "Demon",
                14,
                mainEditorActivity.resources.getDrawable(R.drawable.ic_demon),
                mainEditorActivity.resources.getDrawable(R.drawable.ic_demon_select)
            )
        )

        // Ids 15 and 16 are skipped, so from here on position and id differ. This entry sits at
        // position 15 but carries id 17. Any code that picks an effect by list index rather than
        // by the id field gets a different effect from this point on.
        itemMusicEffects.add(
            ItemMusicEffect(
                "Frankenstein",
                17,
                mainEditorActivity.resources.getDrawable(R.drawable.ic_franken),
                mainEditorActivity.resources.getDrawable(R.drawable.ic_franken_select)
            )
        )

        // From Frankenstein through Ethereal2, ids run from 17 to 32 without gaps, so within that
        // run the id is always the position plus two. For example, Cyborg sits at position 23 with
        // id 25.
        itemMusicEffects.add(
            ItemMusicEffect(
                "Goblin",
                18,
                mainEditorActivity.resources.getDrawable(R.drawable.ic_goblin),
                mainEditorActivity.resources.getDrawable(R.drawable.ic_goblin_select)
            )
        )
        itemMusicEffects.add(
            ItemMusicEffect(
                "Heroic",
                19,
                mainEditorActivity.resources.getDrawable(R.drawable.ic_heroic),
                mainEditorActivity.resources.getDrawable(R.drawable.ic_heroic_select)
            )
        )
        itemMusicEffects.add(
            ItemMusicEffect(
                "Pixie",
                20,
                mainEditorActivity.resources.getDrawable(R.drawable.ic_pixie),
                mainEditorActivity.resources.getDrawable(R.drawable.ic_pixie_select)
            )
        )
        itemMusicEffects.add(
            ItemMusicEffect(
                "Pirate",
                21,
                mainEditorActivity.resources.getDrawable(R.drawable.ic_pirate),
                mainEditorActivity.resources.getDrawable(R.drawable.ic_pirate_select)
            )
        )
        itemMusicEffects.add(
            ItemMusicEffect(
                "Supper villain",
                22,
                mainEditorActivity.resources.getDrawable(R.drawable.ic_villain),
                mainEditorActivity.resources.getDrawable(R.drawable.ic_villain_select)
            )
        )
        itemMusicEffects.add(
            ItemMusicEffect(
                "Astronaut",
                23,
                mainEditorActivity.resources.getDrawable(R.drawable.ic_astronaut),
                mainEditorActivity.resources.getDrawable(R.drawable.ic_astronaut_select)
            )
        )
        itemMusicEffects.add(
            ItemMusicEffect(
                "Alien",
                24,
                mainEditorActivity.resources.getDrawable(R.drawable.ic_alien),
                mainEditorActivity.resources.getDrawable(R.drawable.ic_alien_select)
            )
        )
        itemMusicEffects.add(
            ItemMusicEffect(
                "Cyborg",
                25,
                mainEditorActivity.resources.getDrawable(R.drawable.ic_cyborg),
                mainEditorActivity.resources.getDrawable(R.drawable.ic_cyborg_select)
            )
        )
        itemMusicEffects.add(
            ItemMusicEffect(
                "Darth vader",
                26,
                mainEditorActivity.resources.getDrawable(R.drawable.ic_vader),
                mainEditorActivity.resources.getDrawable(R.drawable.ic_vader_select)
            )
        )
        itemMusicEffects.add(
            ItemMusicEffect(
                "Lost in space",
                27,
                mainEditorActivity.resources.getDrawable(R.drawable.ic_space),
                mainEditorActivity.resources.getDrawable(R.drawable.ic_space_select)
            )
        )
        itemMusicEffects.add(
            ItemMusicEffect(
                "Protocol droid",
                28,
                mainEditorActivity.resources.getDrawable(R.drawable.ic_protocol),
                mainEditorActivity.resources.getDrawable(R.drawable.ic_protocol_select)
            )
        )

        itemMusicEffects.add(
            ItemMusicEffect(
                "Robot",
                29,
                mainEditorActivity.resources.getDrawable(R.drawable.ic_robot),
                mainEditorActivity.resources.getDrawable(R.drawable.ic_robot_select)
            )
        )

        itemMusicEffects.add(
            ItemMusicEffect(
                "Chipmunk",
                30,
                mainEditorActivity.resources.getDrawable(R.drawable.ic_chipmunk),
                mainEditorActivity.resources.getDrawable(R.drawable.ic_chipmunk_select)
            )
        )
        itemMusicEffects.add(
            ItemMusicEffect(
                "Cartoon",
                31,
                mainEditorActivity.resources.getDrawable(R.drawable.ic_cartoon),
                mainEditorActivity.resources.getDrawable(R.drawable.ic_cartoon_select)
            )
        )
        // This entry reuses the same two drawables as the Ethereal entry with id 5. The two
        // presets look identical wherever only icons are shown, and only the label or the id tells
        // them apart. It sits at position 30 with id 32.
        itemMusicEffects.add(
            ItemMusicEffect(
                "Ethereal2",
                32,
                mainEditorActivity.resources.getDrawable(R.drawable.ic_ethereal),
                mainEditorActivity.resources.getDrawable(R.drawable.ic_ethereal_select)
            )
        )
        // Id 33 is skipped, so this entry sits at position 31 with id 34. The gap between position
        // and id grows from two to three.
        itemMusicEffects.add(
            ItemMusicEffect(
                "Jumping jack",
                34,
                mainEditorActivity.resources.getDrawable(R.drawable.ic_jumping),
                mainEditorActivity.resources.getDrawable(R.drawable.ic_jumping_select)
            )
        )

        // Ids 35 and 36 are skipped, so position 32 carries id 37 and the gap becomes five.
        itemMusicEffects.add(
            ItemMusicEffect(
                "Am radio",
                37,
                mainEditorActivity.resources.getDrawable(R.drawable.ic_radio),
                mainEditorActivity.resources.getDrawable(R.drawable.ic_radio_select)
            )
        )
        // Ids 38 to 40 are skipped, so this entry sits at position 33 with id 41 and the gap
        // reaches eight.
        itemMusicEffects.add(
            ItemMusicEffect(
                "Telephone",
                41,
                mainEditorActivity.resources.getDrawable(R.drawable.ic_telephone),
                mainEditorActivity.resources.getDrawable(R.drawable.ic_telephone_select)
            )
        )

        // From here to the end, ids run one by one from 42 to 48 at positions 34 to 40. For each
        // remaining entry the id is the position plus eight; for example, Cave sits at position 36
        // with id 44.
        itemMusicEffects.add(
            ItemMusicEffect(
                "Auditorium",
                42,
                mainEditorActivity.resources.getDrawable(R.drawable.ic_auditorium),
                mainEditorActivity.resources.getDrawable(R.drawable.ic_auditorium_select)
            )
        )
        itemMusicEffects.add(
            ItemMusicEffect(
                "Bathroom",
                43,
                mainEditorActivity.resources.getDrawable(R.drawable.ic_bathroom),
                mainEditorActivity.resources.getDrawable(R.drawable.ic_bathroom_select)
            )
        )
        itemMusicEffects.add(
            ItemMusicEffect(
                "Cave",
                44,
                mainEditorActivity.resources.getDrawable(R.drawable.ic_cave),
                mainEditorActivity.resources.getDrawable(R.drawable.ic_cave_select)
            )
        )
        itemMusicEffects.add(
            ItemMusicEffect(
                "Concert hall",
                45,
                mainEditorActivity.resources.getDrawable(R.drawable.ic_concert),
                mainEditorActivity.resources.getDrawable(R.drawable.ic_concert_select)
            )
        )
        itemMusicEffects.add(
            ItemMusicEffect(
                "Grand canyon",
                46,
                mainEditorActivity.resources.getDrawable(R.drawable.ic_canyon),
                mainEditorActivity.resources.getDrawable(R.drawable.ic_canyon_select)
            )
        )
        itemMusicEffects.add(
            ItemMusicEffect(
                "Hangar",
                47,
                mainEditorActivity.resources.getDrawable(R.drawable.ic_hangar),
                mainEditorActivity.resources.getDrawable(R.drawable.ic_hangar_select)
            )
        )
        // This last entry sits at position 40 with id 48, giving 41 entries in all. The highest id
        // is larger than the highest index, so a lookup table sized by the list length cannot be
        // indexed directly by effect id.
        itemMusicEffects.add(
            ItemMusicEffect(
                "Stuck in a well",
                48,
                mainEditorActivity.resources.getDrawable(R.drawable.ic_stuck),
                mainEditorActivity.resources.getDrawable(R.drawable.ic_stuck_select)
            )
        )
        // The list is returned as is, without a copy or wrapper, so the caller receives the
        // mutable ArrayList itself and may reorder or remove entries. A later call is unaffected
        // because it builds its own list and reloads every drawable.
        return itemMusicEffects
    }

}
