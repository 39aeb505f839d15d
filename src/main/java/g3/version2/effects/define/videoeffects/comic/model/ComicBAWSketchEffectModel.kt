/*
 * Holds one mutable speed value, starting at 180, with fixed limits 0 and 255.
 */
package g3.version2.effects.define.videoeffects.comic.model

class ComicBAWSketchEffectModel {
    val minSpeed : Float = 0f
    val defaultSpeed : Float = 180f
    val maxSpeed : Float = 255f
    var speedCurrent : Float = defaultSpeed
}
