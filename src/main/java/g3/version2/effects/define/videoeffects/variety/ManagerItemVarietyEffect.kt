/*
 * Builds the catalog of variety effects. On construction it fills listObject with a single
 * ItemEffect that wraps an ItemTestVarietyEffect, together with its label resource, a 0 value and
 * the TEST type key.
 */
package g3.version2.effects.define.videoeffects.variety

import g3.version2.effects.ControllerEffects
import g3.version2.effects.define.ItemEffect
import g3.videoeditor.R
import g3.videoeditor.activity.MainEditorActivity
import java.util.ArrayList

class ManagerItemVarietyEffect(
    val mainEditorActivity: MainEditorActivity,
    val controllerEffects: ControllerEffects,
) {
    var listObject: ArrayList<ItemEffect> = arrayListOf()

    init {
        listObject.clear()
        listObject.add(
            ItemEffect(
                ItemTestVarietyEffect(
                    mainEditorActivity,
                    controllerEffects
                ),
                R.string.party_blue_line,
                0,
                TypeVarietyEffect.TEST.toString()
            )
        )
    }
}
