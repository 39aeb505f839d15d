/*
 * Names each theme variant; LoveThemes tags its built presets with these.
 */
package g3.version2.themes.definecate

enum class TypeThemes {
    NONE,
    HEART1,
    HEART2,
    HEART3,
    WEDDING1,
    WEDDING2,
    HEART4,
    HEART5,
}
