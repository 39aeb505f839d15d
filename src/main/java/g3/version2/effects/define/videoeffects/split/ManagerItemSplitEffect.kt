/*
 * Builds the catalogue of split-screen effects, one ItemEffect per layout. Each entry pairs a
 * prototype effect instance with its title string resource, a position number and the
 * TypeSplitEffect name used as the effect's type string. The init block fills the list once, with
 * positions 0 through 6 following the enum's declaration order.
 */
package g3.version2.effects.define.videoeffects.split

import g3.version2.effects.ControllerEffects
import g3.version2.effects.define.ItemEffect
import g3.videoeditor.R
import g3.videoeditor.activity.MainEditorActivity

class ManagerItemSplitEffect(val mainEditorActivity: MainEditorActivity, val controllerEffects: ControllerEffects) {
    var listObject: ArrayList<ItemEffect> = ArrayList()

    init {
        listObject.clear()
        // The position argument counts up from 0 in list order. The type string matches what each
        // effect's init writes, as ItemThreeScreensEffect does with THREE.
        listObject.add(ItemEffect(ItemDualScreensEffect(mainEditorActivity, controllerEffects),
                R.string.split_dual_screen,
                0,
                TypeSplitEffect.DUAL.toString()))
        listObject.add(ItemEffect(ItemThreeScreensEffect(mainEditorActivity, controllerEffects),
                R.string.split_three_screen,
                1,
                TypeSplitEffect.THREE.toString()))
        listObject.add(ItemEffect(ItemFourScreensEffect(mainEditorActivity, controllerEffects),
                R.string.split_four_screen,
                2,
                TypeSplitEffect.FOUR.toString()))

        listObject.add(ItemEffect(ItemAltBAWScreensEffect(mainEditorActivity, controllerEffects),
                R.string.split_alt_baw_screen,
                3,
                TypeSplitEffect.ALT_BW.toString()))
        listObject.add(ItemEffect(ItemSixScreensEffect(mainEditorActivity, controllerEffects),
                R.string.split_six_screen,
                4,
                TypeSplitEffect.SIX.toString()))

        listObject.add(ItemEffect(ItemNineScreensEffect(mainEditorActivity, controllerEffects),
                R.string.split_nine_screen,
                5,
                TypeSplitEffect.NINE.toString()))
        // Last entry, position 6, is CIRCUIT, the enum's final constant.
        listObject.add(ItemEffect(ItemCircuitScreensEffect(mainEditorActivity, controllerEffects),
                R.string.split_circuit_screen,
                6,
                TypeSplitEffect.CIRCUIT.toString()))
    }
}
