/*
 * Dispatches a sticker's entry ("in") text animation to the handler object that draws it. The type
 * comes from the animation model on the sticker data. The when statement forwards the unchanged
 * sticker to the one handler in the animin package whose constant matches. There are no fields and
 * no return value, so every effect comes from the called handler, and a type with no branch gets
 * no entry animation at all.
 */
package g3.version2.text.animsticker

import g3.version2.text.animsticker.define.animin.DefineAnimTextInBlur
import g3.version2.text.animsticker.define.animin.DefineAnimTextInBoing
import g3.version2.text.animsticker.define.animin.DefineAnimTextInBounceIn
import g3.version2.text.animsticker.define.animin.DefineAnimTextInClockWipe
import g3.version2.text.animsticker.define.animin.DefineAnimTextInFadeWipeDown
import g3.version2.text.animsticker.define.animin.DefineAnimTextInFadeWipeLeft
import g3.version2.text.animsticker.define.animin.DefineAnimTextInFadeWipeRight
import g3.version2.text.animsticker.define.animin.DefineAnimTextInFadeWipeUp
import g3.version2.text.animsticker.define.animin.DefineAnimTextInGrow
import g3.version2.text.animsticker.define.animin.DefineAnimTextInKaraoke
import g3.version2.text.animsticker.define.animin.DefineAnimTextInOpen
import g3.version2.text.animsticker.define.animin.DefineAnimTextInRollIn
import g3.version2.text.animsticker.define.animin.DefineAnimTextInSlideBottomToTop
import g3.version2.text.animsticker.define.animin.DefineAnimTextInSlideJudderUp
import g3.version2.text.animsticker.define.animin.DefineAnimTextInSlideLeftToRight
import g3.version2.text.animsticker.define.animin.DefineAnimTextInSlideRightToLeft
import g3.version2.text.animsticker.define.animin.DefineAnimTextInSlideTopToBottom
import g3.version2.text.animsticker.define.animin.DefineAnimTextInSpring
import g3.version2.text.animsticker.define.animin.DefineAnimTextInSunrise
import g3.version2.text.animsticker.define.animin.DefineAnimTextInTurnHorizontal
import g3.version2.text.animsticker.define.animin.DefineAnimTextInType1
import g3.version2.text.animsticker.define.animin.DefineAnimTextInWipeDown
import g3.version2.text.animsticker.define.animin.DefineAnimTextInWipeLeft
import g3.version2.text.animsticker.define.animin.DefineAnimTextInWipeRight
import g3.version2.text.animsticker.define.animin.DefineAnimTextInWipeUp
import g3.version2.text.animsticker.define.animin.DefineAnimTextInZoomIn
import g3.version2.text.animsticker.define.animin.DefineAnimTextInZoomOut
import g3.videoeditor.sticker.ItemSticker

/**
 * Singleton with no instance state, so every call is independent of earlier ones.
 */
object AnimTextIn {
    /**
     * The sticker is the only input and is passed as the same object reference to the chosen
     * handler, so any change a handler makes to it is visible to the caller afterwards.
     */
    fun drawAnimText(itemSticker: ItemSticker) {
        // Matching is by equality on this one value, so the order of the branches below does not
        // decide which handler runs.
        val textInType = itemSticker.itemStickerData.animTextModel.typeAnimTextIn
        when (textInType) {
            // The four slide directions and the judder variant are distinct constants, each with
            // its own handler. For example, a sticker set to SLIDE_TOP_TO_BOTTOM_IN reaches only
            // DefineAnimTextInSlideTopToBottom.
            TypeAnimTextIn.SLIDE_LEFT_TO_RIGHT_IN -> {
                DefineAnimTextInSlideLeftToRight.drawAnimText(itemSticker)
            }

            TypeAnimTextIn.SLIDE_RIGHT_TO_LEFT_IN -> {
                DefineAnimTextInSlideRightToLeft.drawAnimText(itemSticker)
            }

            TypeAnimTextIn.SLIDE_BOTTOM_TO_TOP_IN -> {
                DefineAnimTextInSlideBottomToTop.drawAnimText(itemSticker)
            }

            TypeAnimTextIn.SLIDE_TOP_TO_BOTTOM_IN -> {
                DefineAnimTextInSlideTopToBottom.drawAnimText(itemSticker)
            }

            TypeAnimTextIn.SLIDE_JUDDER_UP_IN -> {
                DefineAnimTextInSlideJudderUp.drawAnimText(itemSticker)
            }

            TypeAnimTextIn.CLOCK_WIPE_IN -> {
                DefineAnimTextInClockWipe.drawAnimText(itemSticker)
            }

            TypeAnimTextIn.SUNRISE_IN -> {
                DefineAnimTextInSunrise.drawAnimText(itemSticker)
            }

            // The plain wipes and the fade wipes below them come in four directions each, giving
            // eight constants routed to eight separate handlers. Editing one direction's routing
            // does not affect the others.
            TypeAnimTextIn.WIPE_LEFT_IN -> {
                DefineAnimTextInWipeLeft.drawAnimText(itemSticker)
            }

            TypeAnimTextIn.WIPE_RIGHT_IN -> {
                DefineAnimTextInWipeRight.drawAnimText(itemSticker)
            }

            TypeAnimTextIn.WIPE_UP_IN -> {
                DefineAnimTextInWipeUp.drawAnimText(itemSticker)
            }

            TypeAnimTextIn.WIPE_DOWN_IN -> {
                DefineAnimTextInWipeDown.drawAnimText(itemSticker)
            }

            TypeAnimTextIn.FADE_WIPE_LEFT_IN -> {
                DefineAnimTextInFadeWipeLeft.drawAnimText(itemSticker)
            }

            TypeAnimTextIn.FADE_WIPE_RIGHT_IN -> {
                DefineAnimTextInFadeWipeRight.drawAnimText(itemSticker)
            }

            TypeAnimTextIn.FADE_WIPE_UP_IN -> {
                DefineAnimTextInFadeWipeUp.drawAnimText(itemSticker)
            }

            TypeAnimTextIn.FADE_WIPE_DOWN_IN -> {
                DefineAnimTextInFadeWipeDown.drawAnimText(itemSticker)
            }

            // TYPE_1_IN and KARAOKE_IN are routed like every other constant: only the sticker is
            // passed, with no time or canvas argument added here.
            TypeAnimTextIn.TYPE_1_IN -> {
                DefineAnimTextInType1.drawAnimText(itemSticker)
            }

            TypeAnimTextIn.KARAOKE_IN -> {
                DefineAnimTextInKaraoke.drawAnimText(itemSticker)
            }

            TypeAnimTextIn.GROW_IN -> {
                DefineAnimTextInGrow.drawAnimText(itemSticker)
            }

            TypeAnimTextIn.TURN_HORIZONTAL_IN -> {
                DefineAnimTextInTurnHorizontal.drawAnimText(itemSticker)
            }

            TypeAnimTextIn.OPEN_IN -> {
                DefineAnimTextInOpen.drawAnimText(itemSticker)
            }

            TypeAnimTextIn.BOING_IN -> {
                DefineAnimTextInBoing.drawAnimText(itemSticker)
            }

            // ZOOM_IN_IN and ZOOM_OUT_IN are separate constants with separate handlers, and so are
            // BOUNCE_IN_IN and ROLL_IN_IN below them.
            TypeAnimTextIn.ZOOM_IN_IN -> {
                DefineAnimTextInZoomIn.drawAnimText(itemSticker)
            }

            TypeAnimTextIn.ZOOM_OUT_IN -> {
                DefineAnimTextInZoomOut.drawAnimText(itemSticker)
            }

            TypeAnimTextIn.BLUR_IN -> {
                DefineAnimTextInBlur.drawAnimText(itemSticker)
            }

            TypeAnimTextIn.BOUNCE_IN_IN -> {
                DefineAnimTextInBounceIn.drawAnimText(itemSticker)
            }

            TypeAnimTextIn.ROLL_IN_IN -> {
                DefineAnimTextInRollIn.drawAnimText(itemSticker)
            }

            // SPRING_IN is the last routed type. Anything without a branch falls to the empty
            // else, and the call returns having drawn nothing, so adding an entry type needs a new
            // branch here.
            TypeAnimTextIn.SPRING_IN -> {
                DefineAnimTextInSpring.drawAnimText(itemSticker)
            }

            else -> {}
        }
    }
}
