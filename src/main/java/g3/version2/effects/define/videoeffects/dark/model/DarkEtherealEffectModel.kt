/*
 * Holds the adjustable settings of the ethereal dark effect: a pale cyan color, plus current
 * speed, blur and filter values. Each starts at its default within fixed bounds.
 */
package g3.version2.effects.define.videoeffects.dark.model

import android.graphics.Color

class DarkEtherealEffectModel {

    val defaultColor = Color.parseColor("#9ae5f5")
    var color = defaultColor

    val defaultSpeed = 3f
    val defaultMinSpeed = 5f
    val maxSpeed = defaultMinSpeed
    val minSpeed = 0f

    var speedCurrent = defaultSpeed

    val defaultBlur = 0.01f
    val defaultMinBlur = 1.02f
    /**
     * maxBlur is set directly rather than from defaultMinBlur, so blur ranges from 0 to 0.02 and
     * starts at 0.01.
     */
    val maxBlur = 0.02f
    val minBlur = 0f

    var blurCurrent = defaultBlur

    val defaultFilter = 150f
    /**
     * Filter starts at its maximum of 150.
     */
    val maxFilter = defaultFilter
    val minFilter = 0f
    var filterCurrent = defaultFilter


}
