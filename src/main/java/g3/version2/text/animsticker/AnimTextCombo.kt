/*
 * Picks the drawing routine for a sticker's combined text animation and hands the sticker to it.
 * The selector is the combo type stored on the sticker's animation model. A single when statement
 * maps each listed type to one handler object in the animcombo package, calls that handler's
 * drawAnimText with the same sticker, and returns. Nothing is kept here between calls, so each
 * call depends only on what the sticker holds at that moment.
 */
package g3.version2.text.animsticker

import g3.version2.text.animsticker.define.animcombo.DefineAnimTextComboC006
import g3.version2.text.animsticker.define.animcombo.DefineAnimTextComboDutchField
import g3.version2.text.animsticker.define.animcombo.DefineAnimTextComboFlash
import g3.version2.text.animsticker.define.animcombo.DefineAnimTextComboFlip
import g3.version2.text.animsticker.define.animcombo.DefineAnimTextComboFold
import g3.version2.text.animsticker.define.animcombo.DefineAnimTextComboLoading
import g3.version2.text.animsticker.define.animcombo.DefineAnimTextComboM006
import g3.version2.text.animsticker.define.animcombo.DefineAnimTextComboMap
import g3.version2.text.animsticker.define.animcombo.DefineAnimTextComboProjector1
import g3.version2.text.animsticker.define.animcombo.DefineAnimTextComboProjector2
import g3.version2.text.animsticker.define.animcombo.DefineAnimTextComboProjector3
import g3.version2.text.animsticker.define.animcombo.DefineAnimTextComboPulse
import g3.version2.text.animsticker.define.animcombo.DefineAnimTextComboRainbow
import g3.version2.text.animsticker.define.animcombo.DefineAnimTextComboRainbow1
import g3.version2.text.animsticker.define.animcombo.DefineAnimTextComboRandomBounce
import g3.version2.text.animsticker.define.animcombo.DefineAnimTextComboRetroMetro
import g3.version2.text.animsticker.define.animcombo.DefineAnimTextComboRiverNights
import g3.version2.text.animsticker.define.animcombo.DefineAnimTextComboRotate
import g3.version2.text.animsticker.define.animcombo.DefineAnimTextComboRotateDefault
import g3.version2.text.animsticker.define.animcombo.DefineAnimTextComboScrollBottomToTop
import g3.version2.text.animsticker.define.animcombo.DefineAnimTextComboScrollLeftToRight
import g3.version2.text.animsticker.define.animcombo.DefineAnimTextComboScrollRightToLeft
import g3.version2.text.animsticker.define.animcombo.DefineAnimTextComboScrollTopToBottom
import g3.version2.text.animsticker.define.animcombo.DefineAnimTextComboShake1
import g3.version2.text.animsticker.define.animcombo.DefineAnimTextComboSpooky
import g3.version2.text.animsticker.define.animcombo.DefineAnimTextComboSpringPastels
import g3.version2.text.animsticker.define.animcombo.DefineAnimTextComboSwing
import g3.version2.text.animsticker.define.animcombo.DefineAnimTextComboWave
import g3.videoeditor.sticker.ItemSticker

/**
 * Singleton with no fields, so calls share no state through it and need no instance.
 */
object AnimTextCombo {
    /**
     * Returns nothing; any drawing happens as a side effect inside the chosen handler, which
     * receives the sticker exactly as passed in. At most one handler runs per call.
     */
    fun drawAnimText(itemSticker: ItemSticker) {
        // The type is read once and matched by equality against distinct constants, so the order
        // of the branches below has no effect on which handler is chosen.
        val animTextComboType = itemSticker.itemStickerData.animTextModel.typeAnimTextCombo

        when (animTextComboType) {
            // Each branch names one constant and forwards to the handler with the matching name.
            // For example, a sticker whose model holds RAINBOW_1_COMBO goes to
            // DefineAnimTextComboRainbow1, not to the RAINBOW_COMBO handler on the branch above
            // it.
            TypeAnimTextCombo.PROJECTOR_1_COMBO -> {
                DefineAnimTextComboProjector1.drawAnimText(itemSticker)
            }
            TypeAnimTextCombo.RAINBOW_COMBO -> {
                DefineAnimTextComboRainbow.drawAnimText(itemSticker)
            }
            TypeAnimTextCombo.RAINBOW_1_COMBO -> {
                DefineAnimTextComboRainbow1.drawAnimText(itemSticker)
            }
            TypeAnimTextCombo.PROJECTOR_2_COMBO -> {
                DefineAnimTextComboProjector2.drawAnimText(itemSticker)
            }
            TypeAnimTextCombo.PROJECTOR_3_COMBO -> {
                DefineAnimTextComboProjector3.drawAnimText(itemSticker)
            }
            TypeAnimTextCombo.WAVE_COMBO -> {
                DefineAnimTextComboWave.drawAnimText(itemSticker)
            }
            // ROTATE_COMBO and ROTATE_DEFAULT_COMBO further down are separate constants with
            // separate handlers, so changing the routing of one leaves the other untouched.
            TypeAnimTextCombo.ROTATE_COMBO -> {
                DefineAnimTextComboRotate.drawAnimText(itemSticker)
            }
            TypeAnimTextCombo.FOLD_COMBO -> {
                DefineAnimTextComboFold.drawAnimText(itemSticker)
            }
            TypeAnimTextCombo.RETRO_METRO_COMBO -> {
                DefineAnimTextComboRetroMetro.drawAnimText(itemSticker)
            }
            TypeAnimTextCombo.DUTCH_FIELD_COMBO -> {
                DefineAnimTextComboDutchField.drawAnimText(itemSticker)
            }
            TypeAnimTextCombo.RIVER_NIGHTS_COMBO -> {
                DefineAnimTextComboRiverNights.drawAnimText(itemSticker)
            }
            TypeAnimTextCombo.SPRING_PASTELS_COMBO -> {
                DefineAnimTextComboSpringPastels.drawAnimText(itemSticker)
            }
            // C006_COMBO and M006_COMBO follow the same one-to-one routing as the named styles,
            // and nothing here treats them differently.
            TypeAnimTextCombo.C006_COMBO -> {
                DefineAnimTextComboC006.drawAnimText(itemSticker)
            }
            TypeAnimTextCombo.M006_COMBO -> {
                DefineAnimTextComboM006.drawAnimText(itemSticker)
            }
            TypeAnimTextCombo.MAP_COMBO -> {
                DefineAnimTextComboMap.drawAnimText(itemSticker)
            }
            TypeAnimTextCombo.SPOOKY_COMBO -> {
                DefineAnimTextComboSpooky.drawAnimText(itemSticker)
            }
            TypeAnimTextCombo.RANDOM_BOUNCE_COMBO -> {
                DefineAnimTextComboRandomBounce.drawAnimText(itemSticker)
            }
            TypeAnimTextCombo.LOADING_COMBO -> {
                DefineAnimTextComboLoading.drawAnimText(itemSticker)
            }
            // The four scroll directions are four distinct constants, each routed to its own
            // handler rather than to one shared handler with a direction argument.
            TypeAnimTextCombo.SCROLL_TOP_TO_BOTTOM_COMBO -> {
                DefineAnimTextComboScrollTopToBottom.drawAnimText(itemSticker)
            }
            TypeAnimTextCombo.SCROLL_BOTTOM_TO_TOP_COMBO -> {
                DefineAnimTextComboScrollBottomToTop.drawAnimText(itemSticker)
            }
            TypeAnimTextCombo.SCROLL_RIGHT_TO_LEFT_COMBO -> {
                DefineAnimTextComboScrollRightToLeft.drawAnimText(itemSticker)
            }
            TypeAnimTextCombo.SCROLL_LEFT_TO_RIGHT_COMBO -> {
                DefineAnimTextComboScrollLeftToRight.drawAnimText(itemSticker)
            }
            TypeAnimTextCombo.FLIP_COMBO -> {
                DefineAnimTextComboFlip.drawAnimText(itemSticker)
            }
            TypeAnimTextCombo.ROTATE_DEFAULT_COMBO -> {
                DefineAnimTextComboRotateDefault.drawAnimText(itemSticker)
            }
            TypeAnimTextCombo.FLASH_COMBO -> {
                DefineAnimTextComboFlash.drawAnimText(itemSticker)
            }
            TypeAnimTextCombo.SHAKE_1_COMBO -> {
                DefineAnimTextComboShake1.drawAnimText(itemSticker)
            }
            TypeAnimTextCombo.SWING_COMBO -> {
                DefineAnimTextComboSwing.drawAnimText(itemSticker)
            }
            // PULSE_COMBO is the last routed type. Any value without a branch falls to the empty
            // else, so the sticker draws no combo animation and no error is raised. A new combo
            // type therefore needs its own branch here before it has any effect.
            TypeAnimTextCombo.PULSE_COMBO -> {
                DefineAnimTextComboPulse.drawAnimText(itemSticker)
            }
            else -> {}
        }
    }
}
