/*
 * Names the seven split-screen layouts; their toString names serve as type strings.
 */
package g3.version2.effects.define.videoeffects.split

enum class TypeSplitEffect {
    DUAL,
    THREE,
    FOUR,
    ALT_BW,
    SIX,
    NINE,
    CIRCUIT;
}
