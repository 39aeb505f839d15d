/*
 * Builds the list of bling effects offered for selection. Its one entry pairs an
 * ItemColorRiotEffect with its title string and the COLOR_RIOT type name.
 */
package g3.version2.effects.define.videoeffects.bling

import g3.version2.effects.ControllerEffects
import g3.version2.effects.define.ItemEffect
import g3.videoeditor.R
import g3.videoeditor.activity.MainEditorActivity

import java.util.ArrayList

class ManagerItemBlingEffect(val mainEditorActivity: MainEditorActivity, val controllerEffects: ControllerEffects) {
    var listObject = ArrayList<ItemEffect>()

    init {
        listObject.clear()

        listObject.add(ItemEffect(ItemColorRiotEffect(mainEditorActivity, controllerEffects), R.string.bling_color_riot, 0, TypeBlingEffect.COLOR_RIOT.toString()))
    }
}
