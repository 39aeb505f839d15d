/*
 * Holds one mutable speed value, starting at 50, with fixed limits 0 and 100.
 */
package g3.version2.effects.define.videoeffects.comic.model

class ComicRetroCartoonEffectModel {
    val minSpeed : Float = 0f
    val defaultSpeed : Float = 50f
    val maxSpeed : Float = 100f
    var speedCurrent : Float = defaultSpeed
}
