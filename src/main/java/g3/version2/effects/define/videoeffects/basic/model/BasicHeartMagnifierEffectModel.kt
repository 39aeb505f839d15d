package g3.version2.effects.define.videoeffects.basic.model

import android.graphics.Color
import g3.videoeditor.Video

class BasicHeartMagnifierEffectModel {
    var defaultSize = 30f
    var maxSize = Video.widthHeightVideo.width.toFloat()
    var minSize = 0f
    var sizeCurrent = defaultSize

    /**
     * Half the summed sides, so 1920x1080 gives 1500 and a default of 300. Setting it resets only
     * defaultScale.
     */
    var maxScale = ((Video.widthHeightVideo.width.toFloat() + Video.widthHeightVideo.height) / 2f)
        set(value) {
            field = value
            defaultScale = value / 5
        }
    var defaultScale = maxScale / 5
    var minScale = 0f
    var scaleCurrent = defaultScale

    var defaultHorizontal = 50f
    var maxHorizontal = Video.widthHeightVideo.width.toFloat()
    var minHorizontal = 0f
    var horizontalCurrent = defaultHorizontal

    var defaultVertical = 50f
    var maxVertical = Video.widthHeightVideo.height.toFloat()
    var minVertical = 0f
    var verticalCurrent = defaultHorizontal


    /* color */
    var color = Color.BLACK
    var maxStrokeSize = (Video.widthHeightVideo.width + Video.widthHeightVideo.height) / 80f
    var minStrokeSize = 0f
    /**
     * The default stroke is zero, unlike the dash magnifier's 1.
     */
    var defaultStrokeSize = 0f
    var strokeSizeCurrent = defaultStrokeSize
    var defaultBlur = 1f
    var maxBlur = 25f
    var minBlur = 0f
    var blurCurrent = 1f
    var sCanvas = 0
}
