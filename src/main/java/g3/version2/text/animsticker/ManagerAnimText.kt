/*
 * Chooses which text animation phase, if any, draws a sticker at a frame. Phases are tried in the
 * order in, out, combo. The first one whose type is set and whose inclusive window holds the index
 * is drawn, so where the in and out windows overlap, in wins.
 */
package g3.version2.text.animsticker

import g3.videoeditor.sticker.ItemSticker

object ManagerAnimText {
    // Draws the first active animation (in, then out, then combo) covering the frame; returns whether one was drawn.
    fun drawAnimText(itemSticker: ItemSticker, indexFrame: Int): Boolean {
        val animTextModel = itemSticker.itemStickerData.animTextModel
        if (animTextModel.typeAnimTextIn != TypeAnimTextIn.NONE_IN) {
            val startIndexFrameIn = animTextModel.startIndexFrameIn
            // Both ends are inclusive: with start 0 and end 30, frames 0 through 30 draw the in
            // phase.
            if (indexFrame <= animTextModel.endIndexFrameIn && startIndexFrameIn <= indexFrame){
                AnimTextIn.drawAnimText(itemSticker)
                return true
            }
        }

        if (animTextModel.typeAnimTextOut != TypeAnimTextOut.NONE_OUT) {
            val startIndexFrameOut = animTextModel.startIndexFrameOut
            if (indexFrame <= animTextModel.endIndexFrameOut && startIndexFrameOut <= indexFrame){
                AnimTextOut.drawAnimText(itemSticker)
                return true
            }
        }

        if (animTextModel.typeAnimTextCombo != TypeAnimTextCombo.NONE) {
            val startIndexFrameCombo = animTextModel.startIndexFrameCombo
            // Combo also needs a non-zero speedFrameCombo; with 0 it is skipped even inside its
            // window.
            if (indexFrame <= animTextModel.endIndexFrameCombo && startIndexFrameCombo <= indexFrame && animTextModel.speedFrameCombo  != 0) {
                AnimTextCombo.drawAnimText(itemSticker)
                return true
            }
        }
        return false
    }

}
