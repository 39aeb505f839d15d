package g3.version2.effects.define.videoeffects.basic.model

class BasicZoomSlowEffectModel {

    var mSpeed = 0f
    var mRange = 0f
    var mHorizontal = 0f
    var mVertical = 0f
}
