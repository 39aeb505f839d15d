/*
 * Names the four dark effects, and ManagerItemDarkEffect uses these names as each list entry's
 * type string.
 */
package g3.version2.effects.define.videoeffects.dark

enum class TypeDarkEffect {
    COLD_LAB, ETHEREAL,TOON_CURVE,SEPIA
}
