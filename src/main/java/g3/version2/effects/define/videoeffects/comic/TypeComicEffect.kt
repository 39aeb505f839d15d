/*
 * Lists the six comic-style video effect kinds as enum constants.
 */
package g3.version2.effects.define.videoeffects.comic

enum class TypeComicEffect {
    PIXEL_ART,
    BAW_COMIC_1,
    BAW_COMIC_2,
    BAW_SKETCH,
    RETRO_CARTOON,
    NEON,
}
