/*
 * Holds plain mutable settings for a saved video project: per-kind item totals, duration, ratio
 * text and project type, all starting at zero, false or NONE.
 */
package g3.version2.saveproject.objectData

import g3.videoeditor.myenum.TypeProjectVideo

class VideoDataParam {
    var isSaveWidthTheme = false
    var totalTransformIn: Int = 0
    var totalTransformOut: Int = 0
    var totalTransformCombo: Int = 0
    var totalVideo: Int = 0
    var totalPhoto: Int = 0
    var totalMusic: Int = 0
    var totalTransition: Int = 0
    var totalEffect: Int = 0
    var totalSticker: Int = 0
    var totalFrame: Int = 0
    var totalText: Int = 0
    var duration:Int=0

    var ratio:String=""

    var typeProject: TypeProjectVideo = TypeProjectVideo.NONE
}
