/*
 * Holds the limits, defaults and current values for the magnifier's size, scale, position, stroke
 * and blur, plus its colour. The upper limits are read from Video.widthHeightVideo once, when the
 * object is built. Each current value starts from its default. Scale gets its default in the init
 * block.
 */
package g3.version2.effects.define.videoeffects.basic.model

import android.graphics.Color
import g3.videoeditor.Video

class BasicMagnifierEffectModel {

    // data create view

    var sCanvas = 0
    var minSize = 0f
    var minScale = 0f
    var minHorizontal = 0f
    var minVertical = 0f
    var minStrokeSize = 0f
    var minBlur = 0f
    var color = Color.BLACK

    // current value

    var defaultSize = 30f
    var maxSize = Video.widthHeightVideo.width.toFloat()
    var sizeCurrent = defaultSize

    /**
     * The initializer does not run the setter, so defaultScale is computed by its own initializer.
     * A later assignment recomputes defaultScale as a fifth of the new value but leaves
     * scaleCurrent unchanged. Example: 1920x1080 gives (1920 + 1080) / 10 = 300, with a default of
     * 60.
     */
    var maxScale: Float = (Video.widthHeightVideo.width.toFloat() + Video.widthHeightVideo.height) / 10
        set(value) {
            field = value
            defaultScale = field / 5
        }
    var defaultScale = maxScale / 5
    var scaleCurrent = 0f

    var defaultHorizontal = 50f
    var maxHorizontal = Video.widthHeightVideo.width.toFloat()
    var horizontalCurrent = defaultHorizontal

    var defaultVertical = 50f
    var maxVertical = Video.widthHeightVideo.height.toFloat()
    var verticalCurrent = defaultHorizontal

    var defaultStrokeSize = 1f
    var maxStrokeSize: Float = (Video.widthHeightVideo.width
            + Video.widthHeightVideo.height) / 80f
    var strokeSizeCurrent = defaultStrokeSize

    var defaultBlur = 1f
    var maxBlur = 35f
    var blurCurrent = defaultBlur

    init {
        scaleCurrent = defaultScale
    }
}
