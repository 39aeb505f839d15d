/*
 * Holds the timing of a text sticker's three animation phases (in, out, combo), with each phase's
 * type, ease, start and end frame indexes, and that span as a percentage of a total frame count.
 * Assigning endIndexFrameIn or startIndexFrameOut fires a listener, and both listeners are
 * @Transient so transient-aware serializers skip them.
 */
package g3.version2.text.animsticker

import android.util.Log
import g3.videoeditor.ease.Ease

class AnimTextModel {
    var typeAnimTextIn: TypeAnimTextIn? = TypeAnimTextIn.NONE_IN
    var easeIn = Ease.LINEAR
    var startIndexFrameIn = 0
    @Transient
    var onEndIndexFrameInChangeListener: () -> Unit = {}
    var endIndexFrameIn = 0
        set(value) {
            field=value
            // Runs on every assignment, after the field is written, even when the value is
            // unchanged.
            onEndIndexFrameInChangeListener.invoke()
        }
    var percentIn = 0f

    var typeAnimTextOut: TypeAnimTextOut? = TypeAnimTextOut.NONE_OUT
    var easeOut = Ease.LINEAR
    @Transient
    var onStartIndexFrameOutChangeListener: () -> Unit = {}
    var startIndexFrameOut = 0
        set(value) {
            field = value
            onStartIndexFrameOutChangeListener.invoke()
        }
    var endIndexFrameOut = 0
    var percentOut = 0f

    var typeAnimTextCombo: TypeAnimTextCombo? = TypeAnimTextCombo.NONE
    var percentSpeedCombo = 30f
    var startIndexFrameCombo = 0
    var endIndexFrameCombo = 0
    /**
     * ManagerAnimText skips the combo phase while this is 0.
     */
    var speedFrameCombo = 0
    var easeCombo = Ease.LINEAR

    fun calculatorPercentIn(totalFrame: Int) {
        // Example: start 0, end 30, totalFrame 120 gives 25.0. The division is floating point, so
        // totalFrame 0 gives Infinity or NaN instead of throwing.
        percentIn = (endIndexFrameIn - startIndexFrameIn) * 100f / totalFrame
        Log.d("AnimTextModel", "percentIn = $percentIn")
    }

    fun calculatorPercentOut(totalFrame: Int) {
        percentOut = (endIndexFrameOut - startIndexFrameOut) * 100f / totalFrame
        Log.d("AnimTextModel", "percentOut = $percentOut")
    }

    fun calculatorPercentSpeedCombo(totalFrame: Int) {
        // Replaces the default of 30f with the combo span's share, e.g. frames 10 to 40 of 200
        // give 15.0.
        percentSpeedCombo = (endIndexFrameCombo - startIndexFrameCombo) * 100f / totalFrame
        Log.d("AnimTextModel", "percentSpeedCombo = $percentSpeedCombo")
    }
}
