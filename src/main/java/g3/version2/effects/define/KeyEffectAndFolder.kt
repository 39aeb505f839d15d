/*
 * Holds string constants: effect category names in title case, plus upper-case keys LOCAL, NONE,
 * TRENDING and SERVER.
 */
package g3.version2.effects.define

object KeyEffectAndFolder {
    const val BASIC="Basic"
    const val SPLIT="Split"
    const val DARK="Dark"
    const val BLING="Bling"
    const val GLITCH="Glitch"
    const val PARTY="Party"
    const val COMIC="Comic"
    const val VARIETY="Variety"
    const val BODY_EFFECTS_BODY="Body"
    const val LOCAL="LOCAL"
    const val NONE="NONE"

    const val TRENDING="TRENDING"
    const val SERVER="SERVER"
}
