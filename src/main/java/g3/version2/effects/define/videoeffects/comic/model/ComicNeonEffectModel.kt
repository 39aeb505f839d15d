/*
 * Holds a mutable speed and a mutable range. Speed starts at its maximum of 254, and range starts
 * at 1.5 within limits of 0 and 3.
 */
package g3.version2.effects.define.videoeffects.comic.model

class ComicNeonEffectModel {
    val minRange : Float = 0f
    val minSpeed : Float = 0f
    val defaultSpeed : Float = 254f
    val maxSpeed : Float = 254f
    var speedCurrent : Float = defaultSpeed
    val defaultRange : Float = 1.5f
    val maxRange : Float = 3f
    var rangeCurrent: Float = defaultRange
}
