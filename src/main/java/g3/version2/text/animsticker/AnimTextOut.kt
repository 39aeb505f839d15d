/*
 * Sends the out phase of a text sticker's animation to a drawing handler chosen by typeAnimTextOut
 * in the sticker's animTextModel. The one method calls drawAnimText on the matching Define object
 * and passes the sticker through unchanged. ManagerAnimText calls it only when the current frame
 * lies inside the out window and the type is not NONE_OUT, so no frame check is repeated here. No
 * frame index is passed and nothing is returned, so each handler gets only the sticker.
 */
package g3.version2.text.animsticker

import g3.version2.text.animsticker.define.animout.DefineAnimTextOutBoing
import g3.version2.text.animsticker.define.animout.DefineAnimTextOutClockWipe
import g3.version2.text.animsticker.define.animout.DefineAnimTextOutExpand
import g3.version2.text.animsticker.define.animout.DefineAnimTextOutFadeOut
import g3.version2.text.animsticker.define.animout.DefineAnimTextOutFadeWipeDown
import g3.version2.text.animsticker.define.animout.DefineAnimTextOutFadeWipeLeft
import g3.version2.text.animsticker.define.animout.DefineAnimTextOutFadeWipeRight
import g3.version2.text.animsticker.define.animout.DefineAnimTextOutFadeWipeUp
import g3.version2.text.animsticker.define.animout.DefineAnimTextOutGrow
import g3.version2.text.animsticker.define.animout.DefineAnimTextOutHorizontalClose
import g3.version2.text.animsticker.define.animout.DefineAnimTextOutRollOut
import g3.version2.text.animsticker.define.animout.DefineAnimTextOutSlideBottom
import g3.version2.text.animsticker.define.animout.DefineAnimTextOutSlideLeft
import g3.version2.text.animsticker.define.animout.DefineAnimTextOutSlideRight
import g3.version2.text.animsticker.define.animout.DefineAnimTextOutSlideTop
import g3.version2.text.animsticker.define.animout.DefineAnimTextOutSpinOut1
import g3.version2.text.animsticker.define.animout.DefineAnimTextOutSpring
import g3.version2.text.animsticker.define.animout.DefineAnimTextOutSunset
import g3.version2.text.animsticker.define.animout.DefineAnimTextOutTurnHorizontal
import g3.version2.text.animsticker.define.animout.DefineAnimTextOutType1
import g3.version2.text.animsticker.define.animout.DefineAnimTextOutType2
import g3.version2.text.animsticker.define.animout.DefineAnimTextOutType3
import g3.version2.text.animsticker.define.animout.DefineAnimTextOutWipeDown
import g3.version2.text.animsticker.define.animout.DefineAnimTextOutWipeLeft
import g3.version2.text.animsticker.define.animout.DefineAnimTextOutWipeRight
import g3.version2.text.animsticker.define.animout.DefineAnimTextOutZoomIn
import g3.version2.text.animsticker.define.animout.DefineAnimTextOutZoomOut
import g3.version2.text.animsticker.define.animout.DefineTextAnimOutWipeUp
import g3.videoeditor.sticker.ItemSticker

object AnimTextOut {
    /**
     * The object holds no fields, so which handler runs depends only on the sticker passed in.
     */
    fun drawAnimText(itemSticker: ItemSticker) {
        // typeAnimTextOut is nullable; null, NONE_OUT or any constant without a branch falls into
        // the empty else and draws nothing.
        when (itemSticker.itemStickerData.animTextModel.typeAnimTextOut) {
            // A constant added to TypeAnimTextOut also needs a branch here, or it falls into the
            // else and the sticker gets no out animation.
            TypeAnimTextOut.SLIDE_LEFT_OUT -> {
                DefineAnimTextOutSlideLeft.drawAnimText(itemSticker)
            }
            TypeAnimTextOut.SLIDE_RIGHT_OUT -> {
                DefineAnimTextOutSlideRight.drawAnimText(itemSticker)
            }
            TypeAnimTextOut.SLIDE_TOP_OUT -> {
                DefineAnimTextOutSlideTop.drawAnimText(itemSticker)
            }
            TypeAnimTextOut.SLIDE_BOTTOM_OUT -> {
                DefineAnimTextOutSlideBottom.drawAnimText(itemSticker)
            }

            TypeAnimTextOut.TYPE1_OUT -> {
                DefineAnimTextOutType1.drawAnimText(itemSticker)
            }
            TypeAnimTextOut.TYPE2_OUT -> {
                DefineAnimTextOutType2.drawAnimText(itemSticker)
            }
            TypeAnimTextOut.TYPE3_OUT -> {
                DefineAnimTextOutType3.drawAnimText(itemSticker)
            }
            // Every constant carries the _OUT suffix, so ZOOM_IN_OUT maps to the ZoomIn handler,
            // ZOOM_OUT_OUT to ZoomOut and, further down, FADE_OUT_OUT to FadeOut.
            TypeAnimTextOut.ZOOM_IN_OUT -> {
                DefineAnimTextOutZoomIn.drawAnimText(itemSticker)
            }
            TypeAnimTextOut.ZOOM_OUT_OUT -> {
                DefineAnimTextOutZoomOut.drawAnimText(itemSticker)
            }
            TypeAnimTextOut.SPIN_OUT_1_OUT -> {
                DefineAnimTextOutSpinOut1.drawAnimText(itemSticker)
            }
            TypeAnimTextOut.GROW_OUT -> {
                DefineAnimTextOutGrow.drawAnimText(itemSticker)
            }
            TypeAnimTextOut.EXPAND_OUT -> {
                DefineAnimTextOutExpand.drawAnimText(itemSticker)
            }
            TypeAnimTextOut.SPRING_OUT -> {
                DefineAnimTextOutSpring.drawAnimText(itemSticker)
            }
            TypeAnimTextOut.HORIZONTAL_CLOSE_OUT -> {
                DefineAnimTextOutHorizontalClose.drawAnimText(itemSticker)
            }
            TypeAnimTextOut.ROLL_OUT_OUT -> {
                DefineAnimTextOutRollOut.drawAnimText(itemSticker)
            }
            TypeAnimTextOut.TURN_HORIZONTAL_OUT -> {
                DefineAnimTextOutTurnHorizontal.drawAnimText(itemSticker)
            }
            TypeAnimTextOut.CLOCK_WIPE_OUT -> {
                DefineAnimTextOutClockWipe.drawAnimText(itemSticker)
            }
            TypeAnimTextOut.BOING_OUT -> {
                DefineAnimTextOutBoing.drawAnimText(itemSticker)
            }

            TypeAnimTextOut.FADE_OUT_OUT -> {
                DefineAnimTextOutFadeOut.drawAnimText(itemSticker)
            }
            TypeAnimTextOut.WIPE_DOWN_OUT -> {
                DefineAnimTextOutWipeDown.drawAnimText(itemSticker)
            }
            TypeAnimTextOut.WIPE_UP_OUT -> {
                // This handler's name orders its words as DefineTextAnimOut, not
                // DefineAnimTextOut, so a search on the shared prefix misses it.
                DefineTextAnimOutWipeUp.drawAnimText(itemSticker)
            }
            TypeAnimTextOut.WIPE_RIGHT_OUT -> {
                DefineAnimTextOutWipeRight.drawAnimText(itemSticker)
            }
            TypeAnimTextOut.WIPE_LEFT_OUT -> {
                DefineAnimTextOutWipeLeft.drawAnimText(itemSticker)
            }
            // The fade-wipe handlers are separate from the plain wipe handlers for the same
            // direction, e.g. FADE_WIPE_UP_OUT and WIPE_UP_OUT call different objects.
            TypeAnimTextOut.FADE_WIPE_UP_OUT -> {
                DefineAnimTextOutFadeWipeUp.drawAnimText(itemSticker)
            }
            TypeAnimTextOut.FADE_WIPE_DOWN_OUT -> {
                DefineAnimTextOutFadeWipeDown.drawAnimText(itemSticker)
            }
            TypeAnimTextOut.FADE_WIPE_RIGHT_OUT -> {
                DefineAnimTextOutFadeWipeRight.drawAnimText(itemSticker)
            }
            TypeAnimTextOut.FADE_WIPE_LEFT_OUT -> {
                DefineAnimTextOutFadeWipeLeft.drawAnimText(itemSticker)
            }
            // Branch order does not change the result, because each constant matches at most one
            // branch.
            TypeAnimTextOut.SUNSET_OUT -> {
                DefineAnimTextOutSunset.drawAnimText(itemSticker)
            }
            else -> {}
        }
    }
}
