/*
 * Holds one mutable speed value, starting at 0.5, with fixed limits 0 and 1.25.
 */
package g3.version2.effects.define.videoeffects.comic.model

class ComicBAWComic1EffectModel {
    val minSpeed : Float = 0f
    val defaultSpeed : Float = 0.5f
    val maxSpeed : Float = 1.25f
    var speedCurrent : Float = defaultSpeed
}
