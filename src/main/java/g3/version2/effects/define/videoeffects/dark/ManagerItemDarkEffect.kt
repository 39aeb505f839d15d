/*
 * Builds the list of dark video effects the editor can offer. Each entry pairs an effect item,
 * built with the shared activity and effects controller, with its label string resource, its
 * position and its type name.
 */
package g3.version2.effects.define.videoeffects.dark

import g3.version2.effects.ControllerEffects
import g3.version2.effects.define.ItemEffect
import g3.videoeditor.R
import g3.videoeditor.activity.MainEditorActivity

class ManagerItemDarkEffect(
    val mainEditorActivity: MainEditorActivity,
    val controllerEffects: ControllerEffects,
) {

    var listObject: ArrayList<ItemEffect> = arrayListOf()

    init {
        listObject.clear()
        // The third argument is the entry's position, from 0 to 3. The fourth is the matching
        // TypeDarkEffect name, such as "COLD_LAB", so positions follow the enum's order.
        listObject.add(ItemEffect(ItemColdLabEffect(mainEditorActivity, controllerEffects), R.string.dark_cold_lab,0,TypeDarkEffect.COLD_LAB.toString()))
        listObject.add(ItemEffect(ItemEtherealEffect(mainEditorActivity,controllerEffects), R.string.dark_ethereal,1,TypeDarkEffect.ETHEREAL.toString()))
        listObject.add(ItemEffect(ItemToonCurveEffect(mainEditorActivity, controllerEffects), R.string.dark_toon_curve,2,TypeDarkEffect.TOON_CURVE.toString()))
        listObject.add(ItemEffect(ItemSepiaEffect(mainEditorActivity,controllerEffects), R.string.dark_sepia,3,TypeDarkEffect.SEPIA.toString()))

    }
}
