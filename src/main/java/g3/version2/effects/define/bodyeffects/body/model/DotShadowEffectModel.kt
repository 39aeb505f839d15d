package g3.version2.effects.define.bodyeffects.body.model

import android.graphics.Color

class DotShadowEffectModel {
    var colorDefault = Color.YELLOW
    var colorCurrent = Color.YELLOW

    var minHorizontalShift: Float = 0f
    /**
     * Current values start equal to their defaults, each inside its min..max range.
     */
    var horizontalShiftDefault = 50f
    var horizontalShiftCurrent = 50f
    var maxHorizontalShift: Float = 400f


    /**
     * Intensity spans only 0.01 to 0.02, so small changes have a large relative effect.
     */
    var intensityDefault = 0.01f
    var minIntensity = 0.01f
    var maxIntensity = 0.02f
    var intensityCurrent = 0.01f

    var rangeDefault = 4f
    var rangeCurrent = 4f
    var minRange = 1f
    var maxRange = 50f

    var filterDefault = 1f
    var filterCurrent = 1f
    var minFilter = 0.5f
    var maxFilter = 1.8f
}
