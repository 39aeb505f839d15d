/*
 * Holds a mutable speed starting at 10 with limits 0 and 25, plus a separate lower value of 1.
 */
package g3.version2.effects.define.videoeffects.comic.model

class ComicPixelArtEffectModel {
    val minSpeed : Float = 0f
    val defaultSpeed : Float = 10f
    val defaultMinSpeed : Float = 1f
    val maxSpeed : Float = 25f
    var speedCurrent : Float = defaultSpeed
}
