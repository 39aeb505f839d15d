/*
 * Builds the fixed list of party video effects once, during construction. Each entry pairs an
 * effect object, built with the shared editor activity and effects controller, with a string
 * resource label, an integer, and the name of a TypePartyEffect constant. The 17 entries use each
 * of the 17 enum constants once and each integer from 0 to 16 once. Insertion order follows
 * neither the integers nor the enum's declaration order, so code that indexes listObject sees this
 * order.
 */
package g3.version2.effects.define.videoeffects.party

import g3.version2.effects.ControllerEffects
import g3.version2.effects.define.ItemEffect
import g3.videoeditor.R
import g3.videoeditor.activity.MainEditorActivity

import java.util.ArrayList

class ManagerItemPartyEffect(
    val mainEditorActivity: MainEditorActivity,
    val controllerEffects: ControllerEffects
) {
    /**
     * Declared var, so callers can replace the whole list as well as change its contents; it
     * starts with exactly the entries added in init.
     */
    var listObject = ArrayList<ItemEffect>()

    init {
        listObject.clear()
        // Calling toString() on an enum constant gives its declared name, so this entry's key is
        // the text COLORFUL_1.
        listObject.add(ItemEffect(ItemColorfulEffect(mainEditorActivity,controllerEffects),R.string.party_colorful,1,TypePartyEffect.COLORFUL_1.toString()))
        listObject.add(ItemEffect(ItemStuckFrameEffect(mainEditorActivity,controllerEffects),R.string.party_stuck_frame,2,TypePartyEffect.STUCK_FRAME.toString()))
        listObject.add(ItemEffect(ItemWhiteFlashEffect(mainEditorActivity,controllerEffects),R.string.party_white_flash,3,TypePartyEffect.WHITE_FLASH.toString()))
        listObject.add(ItemEffect(ItemAstralEffect(mainEditorActivity,controllerEffects),R.string.party_astral,8,TypePartyEffect.ASTRAL.toString()))
        listObject.add(ItemEffect(ItemFlickerEffect(mainEditorActivity,controllerEffects),R.string.party_flicker,9,TypePartyEffect.FLICKER.toString()))
        listObject.add(ItemEffect(ItemColorful2Effect(mainEditorActivity,controllerEffects),R.string.party_colorful_2,10,TypePartyEffect.COLORFUL_2.toString()))
        listObject.add(ItemEffect(ItemBlackFlashEffect(mainEditorActivity,controllerEffects),R.string.party_black_flash,11,TypePartyEffect.BLACK_FLASH.toString()))
        listObject.add(ItemEffect(ItemStrobeEffect(mainEditorActivity,controllerEffects),R.string.party_strobe,12,TypePartyEffect.STROBE.toString()))
        listObject.add(ItemEffect(ItemShake1Effect(mainEditorActivity,controllerEffects),R.string.party_shake_1,13,TypePartyEffect.SHAKE_1.toString()))
        listObject.add(ItemEffect(ItemDiscoEffect(mainEditorActivity,controllerEffects),R.string.party_disco,15,TypePartyEffect.DISCO.toString()))
        listObject.add(ItemEffect(ItemNegativeEffect(mainEditorActivity,controllerEffects),R.string.party_negative,16,TypePartyEffect.NEGATIVE.toString()))
        // From here on the integers are no longer rising: 6 follows 16, and 14, 7, 5 and 4 come
        // next.
        listObject.add(ItemEffect(ItemRipplesEffect(mainEditorActivity,controllerEffects),R.string.party_ripples,6,TypePartyEffect.RIPPLES.toString()))
        listObject.add(ItemEffect(ItemShake2Effect(mainEditorActivity,controllerEffects),R.string.party_shake_2,14,TypePartyEffect.SHAKE_2.toString()))
        listObject.add(ItemEffect(ItemPulseEffect(mainEditorActivity,controllerEffects),R.string.party_pulse,7,TypePartyEffect.PULSE.toString()))
        listObject.add(ItemEffect(ItemClubModeEffect(mainEditorActivity,controllerEffects),R.string.party_club_mode,5,TypePartyEffect.CLUB_MODE.toString()))
        listObject.add(ItemEffect(ItemThrobEffect(mainEditorActivity,controllerEffects),R.string.party_throb,4,TypePartyEffect.THROB.toString()))
        // BLUE_LINE has the integer 0 but is added last, so it ends up at index 16.
        listObject.add(ItemEffect(ItemBlueLineBlurEffect(mainEditorActivity,controllerEffects),R.string.party_blue_line,0,TypePartyEffect.BLUE_LINE.toString()))
    }
}
