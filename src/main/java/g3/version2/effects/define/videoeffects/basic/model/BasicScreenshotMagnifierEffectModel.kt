/*
 * Holds the limits, defaults and current values for the screenshot magnifier's size, scale,
 * position, stroke and blur, plus its colour and circle scale. The upper limits are taken from
 * Video.widthHeightVideo once, at construction. Blur starts at a literal 1 with a cap of 25.
 */
package g3.version2.effects.define.videoeffects.basic.model

import android.graphics.Color
import g3.videoeditor.Video

class BasicScreenshotMagnifierEffectModel {

    // data component view custom

    var sCanvas = 0
    var minSize = 0f
    var minScale = 0f
    var minHorizontal = 0f
    var minVertical = 0f
    var minStrokeSize = 0f
    var minBlur = 0f
    var color = Color.BLACK
    var mScaleCircle = 0f

    // value default

    var defaultSize = 30f
    var maxSize = Video.widthHeightVideo.width.toFloat()
    var sizeCurrent = defaultSize

    /**
     * Reassigning this recomputes defaultScale as a fifth of it, but scaleCurrent keeps the value
     * the init block gave it. Example: 1280x720 gives 200, so the default scale is 40.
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
    /**
     * The integer width and height are summed before dividing by 80f. Example: 1920x1080 gives
     * 3000 / 80 = 37.5.
     */
    var maxStrokeSize: Float = (Video.widthHeightVideo.width
            + Video.widthHeightVideo.height) / 80f
    var strokeSizeCurrent = defaultStrokeSize

    var defaultBlur = 1f
    var maxBlur = 25f
    var blurCurrent = 1f

    init {
        scaleCurrent = defaultScale
    }
}
