/*
 * Holds a sticker's chosen in, out and combo transforms with their durations, and lets callers
 * pick each one at random or set all three back to NONE. Each random pick draws an index from 0 up
 * to, but not including, the constant count of the matching TypeTransform enum, then reads that
 * position from the sticker enum's values().
 */
package g3.version2.sticker.transfrom

import g3.videoeditor.myenum.TypeTransformCombo
import g3.videoeditor.myenum.TypeTransformIn
import g3.videoeditor.myenum.TypeTransformOut

import kotlin.random.Random

class BaseTransformSticker {
    var stickerTypeTransformIn = StickerTypeTransformIn.NONE
    var timeTransformIn = 300
    var stickerTypeTransformOut = StickerTypeTransformOut.NONE
    var timeTransformOut = 300
    var stickerTypeTransformCombo = StickerTypeTransformCombo.NONE
    var timeTransformCombo = 300

    var isFirstFillDataTransformCombo = true

    fun randomTransformCombo() {
        val maxValue = TypeTransformCombo.values().size
        val random = Random.nextInt(0, maxValue)
        stickerTypeTransformCombo = StickerTypeTransformCombo.values()[random]
    }

    fun randomTransformIn() {
        val maxValue = TypeTransformIn.values().size
        val random = Random.nextInt(0, maxValue)
        stickerTypeTransformIn = StickerTypeTransformIn.values()[random]
    }

    fun randomTransformOut() {
        val maxValue = TypeTransformOut.values().size
        val random = Random.nextInt(0, maxValue)
        stickerTypeTransformOut = StickerTypeTransformOut.values()[random]
    }

    /**
     * Only the three types go back to NONE; the three durations and isFirstFillDataTransformCombo
     * keep their current values.
     */
    fun resetAllTransform() {
        stickerTypeTransformIn = StickerTypeTransformIn.NONE
        stickerTypeTransformOut = StickerTypeTransformOut.NONE
        stickerTypeTransformCombo = StickerTypeTransformCombo.NONE
    }


}
