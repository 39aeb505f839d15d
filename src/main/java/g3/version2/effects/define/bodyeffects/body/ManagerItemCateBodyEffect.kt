/*
 * Builds the catalog of body effects offered to the user, in display order. Each entry pairs one
 * prototype effect instance, all sharing the same activity and controller, with its title string
 * resource, its position index and the name of its TypeBodyEffect. The indices 0 to 5 match each
 * entry's position in the list. Only six of the enum's nine types appear: sinking, electrical
 * lights and gas flow have no entry.
 */
package g3.version2.effects.define.bodyeffects.body

import g3.version2.effects.ControllerEffects
import g3.version2.effects.define.ItemEffect
import g3.videoeditor.R
import g3.videoeditor.activity.MainEditorActivity

import java.util.ArrayList

class ManagerItemCateBodyEffect(
    val mainEditorActivity: MainEditorActivity,
    val controllerEffects: ControllerEffects
) {
    /**
     * Filled once when the manager is constructed and never rebuilt.
     */
    var listObject: ArrayList<ItemEffect> = ArrayList()

    init {
        listObject.clear()
        listObject.add(
            ItemEffect(
                ItemColorFringeBodyEffect(mainEditorActivity, controllerEffects),
                R.string.body_effects_body_color_fringe,
                0, TypeBodyEffect.COLOR_FRINGE.toString()
            )
        )
        listObject.add(
            ItemEffect(
                ItemScatteringFrameBodyEffect1(mainEditorActivity, controllerEffects),
                R.string.body_effects_body_scattering_frame_1,
                1, TypeBodyEffect.SCATTERING_FRAME_1.toString()
            )
        )
        listObject.add(
            ItemEffect(
                ItemScatteringFrameBodyEffect2(mainEditorActivity, controllerEffects),
                R.string.body_effects_body_scattering_frame_2,
                2, TypeBodyEffect.SCATTERING_FRAME_2.toString()
            )
        )
        listObject.add(
            ItemEffect(
                ItemLightTrailsBodyEffect(mainEditorActivity, controllerEffects),
                R.string.body_effects_body_light_trails,
                3, TypeBodyEffect.LIGHT_TRAIL.toString()
            )
        )
        // The scan-frame entry uses the second scan-frame class but the plain SCAN_FRAME type
        // name.
        listObject.add(
            ItemEffect(
                ItemScanFrameBody2(mainEditorActivity, controllerEffects),
                R.string.body_effects_body_scan_frame_2,
                4, TypeBodyEffect.SCAN_FRAME.toString()
            )
        )
        listObject.add(
            ItemEffect(
                ItemDotShadowBodyEffect(mainEditorActivity, controllerEffects),
                R.string.body_effects_body_dot_shadow,
                5, TypeBodyEffect.DOT_SHADOW.toString()
            )
        )
    }
}
