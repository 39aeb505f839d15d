package g3.version2.effects.define.videoeffects.basic.model

class BasicZoomLensEffectModel {

    var mSpeed = 0f
    var mRange = 0f
}
