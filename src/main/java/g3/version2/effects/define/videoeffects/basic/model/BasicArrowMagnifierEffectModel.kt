/*
 * Holds bounds, defaults and current values for color, size, scale, position, stroke width and
 * blur. Most upper bounds are read from Video.widthHeightVideo only once, when an instance is
 * built.
 */
package g3.version2.effects.define.videoeffects.basic.model

import android.graphics.Color
import g3.videoeditor.Video

class BasicArrowMagnifierEffectModel() {
    var color = Color.BLACK

    var sCanvas: Int = 0

    var minSize = 0f
    var defaultSize = 30f
    var maxSize = Video.widthHeightVideo.width.toFloat()
    var sizeCurrent = defaultSize

    var minScale = 0f
    /**
     * For a 1920 by 1080 video this is 300 and defaultScale is 60. Assigning maxScale later resets
     * defaultScale to a fifth of the new value but leaves scaleCurrent unchanged.
     */
    var maxScale = (Video.widthHeightVideo.width.toFloat() + Video.widthHeightVideo.height) / 10
        set(value) {
            field = value
            defaultScale = value / 5
        }
    var defaultScale = maxScale / 5
    var scaleCurrent = defaultScale

    var minHorizontal = 0f
    var defaultHorizontal = 50f
    var maxHorizontal = Video.widthHeightVideo.width.toFloat()
    var horizontalCurrent = defaultHorizontal

    var minVertical = 0f
    var defaultVertical = 50f
    var maxVertical = Video.widthHeightVideo.height.toFloat()
    var verticalCurrent = defaultHorizontal

    var minStrokeSize = 0f
    var defaultStrokeSize = 1f
    var maxStrokeSize = (Video.widthHeightVideo.width + Video.widthHeightVideo.height).toFloat() / 80
    var strokeSizeCurrent = defaultStrokeSize

    var minBlur = 0f
    var defaultBlur = 1f
    var maxBlur = 25f
    var blurCurrent = defaultBlur

}
