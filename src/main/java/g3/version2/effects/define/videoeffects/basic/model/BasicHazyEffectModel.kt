/*
 * Holds size, position and blur limits with current values for a hazy effect; the size and
 * position maximums come from Video.widthHeightVideo when the object is built.
 */
package g3.version2.effects.define.videoeffects.basic.model

import g3.videoeditor.Video

class BasicHazyEffectModel {

     var defaultSize = 30f

     var minSize = 0f
     var maxSize = Video.widthHeightVideo.width.toFloat()
    var sizeCurrent = defaultSize

     var defaultHorizontal = 50f
     var minHorizontal = 0f
     var maxHorizontal = Video.widthHeightVideo.width.toFloat()
    var horizontalCurrent = defaultHorizontal

     var defaultVertical = 50f
     var minVertical = 0f
     var maxVertical = Video.widthHeightVideo.height.toFloat()
    var verticalCurrent = defaultHorizontal

    // blur
     var defaultBlur = 1f
     var maxBlur = 25f
     var minBlur = 0f
    var blurCurrent = 1f

}
