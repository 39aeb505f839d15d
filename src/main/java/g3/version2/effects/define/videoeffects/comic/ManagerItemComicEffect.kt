/*
 * Builds the fixed catalog of six comic effects when the manager is constructed. Each entry wraps
 * an effect instance together with its title string, a third argument that counts from 0 to 5 in
 * list order, and its TypeComicEffect name. All six instances share the activity and controller
 * passed in here, and callers read the finished catalog from listObject.
 */
package g3.version2.effects.define.videoeffects.comic

import g3.version2.effects.ControllerEffects
import g3.version2.effects.define.ItemEffect
import g3.videoeditor.R
import g3.videoeditor.activity.MainEditorActivity

import java.util.ArrayList

class ManagerItemComicEffect(
    val mainEditorActivity: MainEditorActivity,
    val controllerEffects: ControllerEffects
) {
    /**
     * Entries are added in the order of their third constructor argument, so each entry's position
     * in the list equals that value.
     */
    var listObject = ArrayList<ItemEffect>()

    init {
        listObject.clear()

        listObject.add(
            ItemEffect(
                ItemPixelArtEffect(
                    mainEditorActivity,
                    controllerEffects
                ),
                R.string.comic_pixel_art,
                0,
                TypeComicEffect.PIXEL_ART.toString()
            )
        )

        listObject.add(
            ItemEffect(
                ItemBAWComic1Effect(
                    mainEditorActivity,
                    controllerEffects
                ),
                R.string.comic_baw_comic_1,
                1,
                TypeComicEffect.BAW_COMIC_1.toString()
            )
        )

        listObject.add(
            ItemEffect(
                ItemBAWComic2Effect(
                    mainEditorActivity,
                    controllerEffects
                ),
                R.string.comic_baw_comic_2,
                2,
                TypeComicEffect.BAW_COMIC_2.toString()
            )
        )


        listObject.add(
            ItemEffect(
                ItemBAWSketchEffect(
                    mainEditorActivity,
                    controllerEffects
                ),
                R.string.comic_baw_sketch,
                3,
                TypeComicEffect.BAW_SKETCH.toString()
            )
        )

        // The RETRO_CARTOON type name here matches the one ItemRetroCartoonEffect.init writes into
        // typeDefineEffect, so the catalog entry and the created item carry the same type string.
        listObject.add(
            ItemEffect(
                ItemRetroCartoonEffect(
                    mainEditorActivity,
                    controllerEffects
                ),
                R.string.comic_retro_cartoon,
                4,
                TypeComicEffect.RETRO_CARTOON.toString()
            )
        )

        // The final entry, so the list ends with six items.
        listObject.add(
            ItemEffect(
                ItemNeonEffect(
                    mainEditorActivity,
                    controllerEffects
                ),
                R.string.comic_neon,
                5,
                TypeComicEffect.NEON.toString()
            )
        )
    }
}
