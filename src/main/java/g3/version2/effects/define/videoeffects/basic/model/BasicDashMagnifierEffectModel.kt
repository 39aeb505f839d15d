/*
 * Holds min, max, default and current values for a dash magnifier's size, scale, position, color,
 * stroke and blur; the bounds that come from Video.widthHeightVideo are read once, at
 * construction.
 */
package g3.version2.effects.define.videoeffects.basic.model

import android.graphics.Color
import g3.videoeditor.Video

class BasicDashMagnifierEffectModel{
    var defaultSize = 30f
    var maxSize = Video.widthHeightVideo.width.toFloat()
     var minSize = 0f
    var sizeCurrent = defaultSize


     /**
      * For a 1080x1920 video this is 3000/10 = 300, giving defaultScale 60; the setter recomputes
      * defaultScale only and leaves scaleCurrent unchanged.
      */
     var maxScale = ((Video.widthHeightVideo.width.toFloat() + Video.widthHeightVideo.height) / 10f)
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
     /**
      * For a 1080x1920 video this gives 3000/80 = 37.5.
      */
     var maxStrokeSize = (Video.widthHeightVideo.width + Video.widthHeightVideo.height) / 80f
     var minStrokeSize = 0f
     var defaultStrokeSize = 1f
    var strokeSizeCurrent = defaultStrokeSize
     var defaultBlur = 1f
     var maxBlur = 25f
     var minBlur = 0f
    var blurCurrent = 1f
     var sCanvas = 0
}
